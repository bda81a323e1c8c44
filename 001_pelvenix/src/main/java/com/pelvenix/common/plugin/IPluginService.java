package com.pelvenix.common.plugin;

import com.pelvenix.internal.plugin.Plugin;

/**
 * The service of a plugin target that asks to be launched when a plugin is applied to it.
 */
public interface IPluginService {
    void setPluginCallback(IPluginServiceCallback callback);

    void applyAssignPlugin(Plugin plugin, Plugin oldPlugin);
}
