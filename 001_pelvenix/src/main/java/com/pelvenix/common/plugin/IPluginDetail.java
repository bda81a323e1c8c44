package com.pelvenix.common.plugin;

/**
 * One entry of a plugin's detail list.
 */
public interface IPluginDetail {
    String getTitle();

    String getDescription();
}
