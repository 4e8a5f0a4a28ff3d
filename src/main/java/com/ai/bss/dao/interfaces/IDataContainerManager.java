/*
 * Converts appframe DataContainer records, singly or as an array, into objects of type T.
 */
package com.ai.bss.dao.interfaces;

import com.ai.appframe2.bo.DataContainer;

import java.util.List;

public interface IDataContainerManager<T> {
	public List<T> parse(DataContainer[] dcDatas) throws Exception;
	
	public T parse(DataContainer dcData) throws Exception;	
}
