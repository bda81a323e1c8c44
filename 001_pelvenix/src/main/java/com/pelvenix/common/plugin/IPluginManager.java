/*
 * Declares the plugin manager's operations over installed plugins and the apps they can be applied
 * to. Plugins are found by target string, by target and type, or by main and optional sub theme
 * style. Defaults per target can be read, set and reset, targets listed whole or by package, and
 * the system style changed. Nothing here fixes an order of calls.
 */
package com.pelvenix.common.plugin;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * The plugin manager ("JzsPluginManagerServ").
 */
public interface IPluginManager {
    int getPluginCount();

    IPlugin getPlugin(String target);

    String getCurrentApplyedPluginKey(String pluginfor, int type);

    IPlugin getCurrentApplyedPlugin(String pluginfor, int type);

    IPlugin getDefaultPlugin(String pluginfor);

    IPlugin getDefaultPlugin(String pluginfor, int type);

    /**
     * These overloads take the target object, while
     * IPluginServiceCallback.resetDefaultPluginInternal takes a target key and plugin type as
     * plain values.
     */
    void resetDefaultPlugin(IPluginTarget target);

    void resetDefaultPlugin(IPluginTarget target, int type);

    /**
     * Only this overload takes an SQLiteStatement from the caller.
     */
    void setDefaultPlugin(SQLiteStatement stmt, String pluginfor, String pluginPkg, String pluginClz, int type);

    void setDefaultPlugin(String pluginfor, String pluginPkg, String pluginClz, int type);

    void setDefaultPlugin(IPlugin plugin);

    IPlugin getPluginForThemeStyle(String pluginfor, int mainStyle, int type);

    IPlugin getPluginForThemeStyle(String pluginfor, int mainStyle, int subStyle, int type);

    List<IPlugin> getPluginListForThemeStyle(String pluginfor, int mainStyle, int type);

    List<IPlugin> getPluginListForThemeStyle(String pluginfor, int mainStyle, int subStyle, int type);

    List<IPlugin> getAllPlugins();

    void dumpPlugins();

    IPluginTarget getPluginTarget(String targetkey);

    List<IPluginTarget> getPluginTargetList();

    List<IPluginTarget> getPluginTargetListByPackage(String packageName);

    void changeSystemStyle(int nMainStyle, int nSubStyle);

    void changeSystemStyle(int nMainStyle, int nSubStyle, boolean bFreshAll);
}
