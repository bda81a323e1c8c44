package com.pelvenix.common.plugin;

/**
 * An app that plugins can be applied to.
 */
public interface IPluginTarget extends IPluginBase {
}
