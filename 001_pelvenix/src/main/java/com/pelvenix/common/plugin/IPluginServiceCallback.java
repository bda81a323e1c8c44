package com.pelvenix.common.plugin;

/**
 * What a plugin target's service may ask of the plugin manager service.
 */
public interface IPluginServiceCallback {
    void setDefaultPluginInternal(String pluginKey);

    void resetDefaultPluginInternal(String targetKey, int pluginType);
}
