package com.pelvenix.common.manager;

/**
 * The app icon and title manager ("JzsAppsManagerSer").
 */
public interface IAppsManager {
}
