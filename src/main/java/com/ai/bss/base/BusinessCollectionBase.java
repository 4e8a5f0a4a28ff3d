package com.ai.bss.base;

import java.util.ArrayList;

/**
 * List base of the business collections.
 */
public class BusinessCollectionBase<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;
}
