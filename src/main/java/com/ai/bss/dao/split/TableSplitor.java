/*
 * Maps a Long key to table suffix "1" when it is even and "2" otherwise, so -3 gives "2". The
 * value must be a Long or the cast throws.
 */
package com.ai.bss.dao.split;

import com.ai.appframe2.complex.tab.split.function.IFunction;

public class TableSplitor implements IFunction {

	private static final long serialVersionUID = 7769030228337304534L;
	
	public String convert(Object value) throws Exception {
		// 这里只进行余数分表，大家可以根据自己的需求分库分表
		long v = (Long) value % 2;
		return v == 0 ? "1" : "2";
	}
}
