package com.pelvenix.common.plugin;

/**
 * A theme or lock-screen plugin.
 */
public interface IPlugin extends IPluginBase {
    String getPluginFor();

    int getPriority();
}
