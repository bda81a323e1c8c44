package com.pelvenix.internal.plugin;

import com.pelvenix.internal.plugin.Plugin;
import com.pelvenix.internal.plugin.PluginTarget;

/** The plugin manager service ("JzsPluginManagerServ"); out lists are filled by the service. */
interface IPluginMgr {
    int getPluginCount();
    Plugin getCurrentApplyedPlugin(String pluginfor, int pluginType);
    Plugin getPlugin(String key, String pluginFor);
    void getAllPlugins(out List<Plugin> list);
    Plugin getPluginForThemeStyle(String pluginfor, int mainStyle, int subStyle, int pluginType);
    void getPluginListByTargetPackage(String pkg, int pluginType, out List<Plugin> list);
    void getPluginsByTargetType(String pluginfor, int pluginType, out List<Plugin> list);
    void getPluginListForThemeStyle(String pluginfor, int mainStyle, int subStyle, int pluginType, out List<Plugin> list);
    void getPluginTargetListByPackage(out List<PluginTarget> list, String pkg);
    void getPluginTargetList(out List<PluginTarget> list);
    PluginTarget getPluginTarget(String key);
    void dumpPlugins();
    void setDefaultPlugin(String key);
    void resetDefaultPlugin(String targetKey, int pluginType);
    void changeSystemStyle(int nMainStyle, int nSubStyle, boolean resetAllTarget);
}
