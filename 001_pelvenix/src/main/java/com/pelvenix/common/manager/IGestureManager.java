package com.pelvenix.common.manager;

/**
 * The gesture manager ("JzsGestuMgrSer").
 */
public interface IGestureManager {
}
