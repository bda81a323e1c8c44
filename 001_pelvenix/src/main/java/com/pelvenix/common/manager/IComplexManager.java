/*
 * One lookup by string key that returns an Object, which callers cast.
 */
package com.pelvenix.common.manager;

/**
 * Hands out the Jzs managers by key.
 */
public interface IComplexManager {
    Object getSystemService(String key);
}
