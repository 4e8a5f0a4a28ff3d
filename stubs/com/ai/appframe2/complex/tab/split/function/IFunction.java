package com.ai.appframe2.complex.tab.split.function;

import java.io.Serializable;

/**
 * Stand-in for the host framework's table split function (stubs/, not the real framework).
 */
public interface IFunction extends Serializable {
    String convert(Object value) throws Exception;
}
