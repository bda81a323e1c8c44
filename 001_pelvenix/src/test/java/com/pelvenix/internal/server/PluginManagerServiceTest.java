/*
 * Tests PluginManagerService through PluginManager. It covers plugin services found among
 * installed packages, plugin targets, package add and remove broadcasts, the choice of plugin by
 * theme style, applying a default plugin to its target, and Plugin's meta-data parsing and
 * parcelling. setUp installs every package into Robolectric's package manager before booting the
 * host, because the service finds plugins and targets when it starts. Plugins and targets answer
 * the same action and differ by intent category, and a plugin package must also request the plugin
 * permission. The lock screen target lives in the test's own package so the test can see what the
 * service sends it.
 */
package com.pelvenix.internal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.pelvenix.common.plugin.IPluginDetail;
import com.pelvenix.common.plugin.IPluginService;
import com.pelvenix.common.plugin.IPluginServiceCallback;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.internal.manager.PluginManager;
import com.pelvenix.internal.plugin.Plugin;
import com.pelvenix.stubs.JzsTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plugins found among installed packages, chosen by theme style and applied to their target. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerServiceTest {
    /**
     * Prefix shared by every meta-data key that Plugin and the service read.
     */
    private static final String META = "com.pelvenix.plugin.meta.";
    private static final String PLUGIN_ACTION = "android.intent.jzs.action.ACTION_JZS_PLUGIN";

    /** The lock screen target's service, in the test's own package; it records what it is told. */
    public static class LockScreenTarget implements IPluginService {
        /**
         * Static so the test can read what was recorded without holding the instance the service
         * talks to. sApplied is cleared in setUp; sCallback is not.
         */
        static IPluginServiceCallback sCallback;
        static Plugin sApplied;

        public void setPluginCallback(IPluginServiceCallback callback) {
            sCallback = callback;
        }

        /**
         * Records only the new plugin; oldPlugin is ignored.
         */
        public void applyAssignPlugin(Plugin plugin, Plugin oldPlugin) {
            sApplied = plugin;
        }
    }

    private Context mContext;
    private PluginManager mPlugins;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        LockScreenTarget.sApplied = null;
        // Blue and green share main style 3, with substyles 1 and 2. Gold has main style 4,
        // substyle 0 and the highest priority, 20.
        installPlugin("com.theme.blue", 3, 1, 5);
        installPlugin("com.theme.green", 3, 2, 9);
        installPlugin("com.theme.gold", 4, 0, 20);
        // Declares a plugin service but does not ask for the permission: not a plugin.
        installPlugin("com.theme.gray", 3, 1, 50);
        // With no requested permissions the gray package is left out, so the plugin count stays at
        // three.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo("com.theme.gray").requestedPermissions = null;
        Bundle targetMeta = new Bundle();
        targetMeta.putString(META + "META_TARGET_IDENTIFY_KEY", "lockscreen");
        // Marks this service as the lockscreen target, to be reached as a remote service, with
        // type 2 like the plugins.
        targetMeta.putBoolean(META + "META_PLUGIN_LAUNCHE_REMOTE_KEY", true);
        targetMeta.putInt(META + "PLUGIN_TYPE_META_KEY", 2);
        install(mContext.getPackageName(), LockScreenTarget.class.getName(),
                "com.pelvenix.permission.SUPPORT_THEME_PLUGIN_PERMISSION",
                "android.intent.jzs.category.CATEGORY_JZS_SUPPORT_PLUGIN", targetMeta);
        // Boot comes last, after every package is in place.
        JzsTestHost.boot(mContext);
        mPlugins = (PluginManager) new ComplexManager(mContext).getSystemService("JzsPluginManagerServ");
    }

    /**
     * Installs a lock screen plugin whose service class is pkg + ".LockPlugin", so its key is
     * pkg/.LockPlugin.
     */
    private void installPlugin(String pkg, int mainStyle, int subStyle, int priority) {
        install(pkg, pkg + ".LockPlugin", "com.pelvenix.permission.THEME_PLUGIN_PERMISSION",
                "android.intent.jzs.category.CATEGORY_JZS_PLUGIN",
                pluginMeta(mainStyle, subStyle, priority));
    }

    private static Bundle pluginMeta(int mainStyle, int subStyle, int priority) {
        Bundle meta = new Bundle();
        meta.putString(META + "PLUGIN_FOR_TARGET_META_KEY", "lockscreen");
        meta.putInt(META + "PLUGIN_PRIORITY_META_KEY", priority);
        meta.putInt(META + "PLUGIN_TYPE_META_KEY", 2);
        meta.putInt(META + "PLUGIN_FOR_THEME_STYLE_META_KEY", mainStyle);
        meta.putInt(META + "PLUGIN_FOR_THEME_SUBSTYLE_META_KEY", subStyle);
        return meta;
    }

    /**
     * Registers one service with its permission, meta-data and an intent filter for the plugin
     * action and the given category. A package the package manager already knows, such as the
     * test's own or a reinstalled plugin, is not installed again. Only its requested permissions
     * are replaced, while the service entry is added or updated.
     */
    private void install(String pkg, String cls, String permission, String category, Bundle meta) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = cls;
        service.permission = permission;
        service.exported = true;
        service.metaData = meta;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = pkg;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = service.applicationInfo;
        info.requestedPermissions = new String[] {permission};
        PackageInfo installed = shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(pkg);
        if (installed == null) {
            shadowOf(mContext.getPackageManager()).installPackage(info);
        } else {
            installed.requestedPermissions = info.requestedPermissions;
        }
        shadowOf(mContext.getPackageManager()).addOrUpdateService(service);
        IntentFilter filter = new IntentFilter(PLUGIN_ACTION);
        filter.addCategory(category);
        shadowOf(mContext.getPackageManager()).addIntentFilterForService(new ComponentName(pkg, cls), filter);
    }

    @Test
    public void serviceFindsPluginsAndTargetsAtStart() {
        // There are three plugins because gray is left out. All target lockscreen, whose target
        // lives in this package, so both the per-type and per-package lists hold all three.
        assertEquals(3, mPlugins.getPluginCount());
        assertEquals("com.theme.blue", mPlugins.getPlugin("com.theme.blue/.LockPlugin").getTargetPackageName());
        assertEquals(3, mPlugins.getPluginListByTargetType("lockscreen").size());
        assertEquals(3, mPlugins.getPluginListByTargetPackage(mContext.getPackageName()).size());
        assertEquals("lockscreen", mPlugins.getPluginTarget("lockscreen").getKey());
        assertEquals(1, mPlugins.getPluginTargetList().size());
        assertEquals(1, mPlugins.getPluginTargetListByPackage(mContext.getPackageName()).size());
        // A target type with no plugins gives null, not an empty list.
        assertNull(mPlugins.getPluginListByTargetType("launcher"));
    }

    @Test
    public void packageBroadcastsAddAndDropPlugins() {
        installPlugin("com.theme.red", 5, 0, 1);
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.theme.red")));
        // Broadcast receivers run on the main looper, so it must be idled before the counts
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, mPlugins.getPluginCount());
        assertEquals(1, mPlugins.getPlugin("com.theme.red/.LockPlugin").getPriority());

        // An update is read again.
        installPlugin("com.theme.red", 5, 0, 4);
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.theme.red"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, mPlugins.getPlugin("com.theme.red/.LockPlugin").getPriority());

        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.theme.red")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mPlugins.getPluginCount());
        assertNull(mPlugins.getPlugin("com.theme.red/.LockPlugin"));

        // A package with two targets loses both.
        for (String target : new String[] {"home", "dock"}) {
            Bundle meta = new Bundle();
            meta.putString(META + "META_TARGET_IDENTIFY_KEY", target);
            install("com.shell", "com.shell." + target, "com.pelvenix.permission.SUPPORT_THEME_PLUGIN_PERMISSION",
                    "android.intent.jzs.category.CATEGORY_JZS_SUPPORT_PLUGIN", meta);
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.shell")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mPlugins.getPluginTargetList().size());
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.shell")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mPlugins.getPluginTargetList().size());
    }

    @Test
    public void themeStylePicksSubStyleThenPriority() {
        // For main style 3, substyle 1 picks blue and substyle 2 picks green.
        assertEquals("com.theme.blue", mPlugins.getPluginForThemeStyle("lockscreen", 3, 1, 2).getTargetPackageName());
        assertEquals("com.theme.green", mPlugins.getPluginForThemeStyle("lockscreen", 3, 2).getTargetPackageName());
        // With main style -1 the pick is gold, which has substyle 0 and the highest priority of
        // the three, 20.
        assertEquals("com.theme.gold", mPlugins.getPluginForThemeStyle("lockscreen", -1, 0, 2).getTargetPackageName());
        // The list for main style 3 holds both blue and green, whatever substyle each declares.
        assertEquals(2, mPlugins.getPluginListForThemeStyle("lockscreen", 3, 2).size());
    }

    @Test
    public void defaultPluginIsAppliedToItsTargetAndReset() {
        // Setting the default makes blue the current plugin for the lockscreen target and type 2.
        // The service tells the target through applyAssignPlugin and hands it a callback.
        mPlugins.setDefaultPlugin(mPlugins.getPlugin("com.theme.blue/.LockPlugin"));
        assertEquals("com.theme.blue/.LockPlugin", mPlugins.getCurrentApplyedPluginKey("lockscreen", 2));
        assertEquals("com.theme.blue", mPlugins.getCurrentApplyedPlugin("lockscreen", 2).getTargetPackageName());
        assertEquals("com.theme.blue", mPlugins.getDefaultPlugin("lockscreen").getTargetPackageName());
        assertEquals("com.theme.blue", LockScreenTarget.sApplied.getTargetPackageName());
        assertTrue(LockScreenTarget.sCallback != null);

        // resetDefaultPlugin clears the target's current plugin, so the lookup returns null.
        mPlugins.resetDefaultPlugin(mPlugins.getPluginTarget("lockscreen"));
        assertNull(mPlugins.getCurrentApplyedPlugin("lockscreen", 2));
    }

    @Test
    public void pluginParsesMetaDataAndSurvivesParcel() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.theme.blue";
        service.name = "com.theme.blue.Skin";
        // No installed package holds these resource ids, so the detail below cannot resolve a
        // description from them.
        service.descriptionRes = 0x7f010001;
        service.logo = 0x7f020001;
        // Starts from main style -1, substyle 0 and priority 7, then sets type 3, class parameter
        // 1 and the clear-cache flag.
        Bundle meta = pluginMeta(-1, 0, 7);
        meta.putInt(META + "PLUGIN_TYPE_META_KEY", 3);
        meta.putInt(META + "PLUGIN_CLASS_PARAMETER_META_KEY", 1);
        meta.putBoolean(META + "PLUGIN_IS_CLEAR_DATA_CACHE_META_KEY", true);
        service.metaData = meta;

        Plugin plugin = Plugin.valueOf(service);
        assertEquals(3, plugin.getType());
        assertEquals(1, plugin.getPluginClassParameter());
        assertTrue(plugin.getIsClearDataCache());
        assertEquals(-1, plugin.getPluginForThemeMainStyle());
        assertEquals(7, plugin.getPriority());
        // No title, and a description the package does not hold: the preview detail has neither.
        IPluginDetail detail = plugin.getDetailList(mContext.getPackageManager()).get(0);
        assertNull(detail.getTitle());
        assertNull(detail.getDescription());

        Parcel parcel = Parcel.obtain();
        plugin.writeToParcel(parcel, 0);
        // Rewinds so the read starts where the write began.
        parcel.setDataPosition(0);
        Plugin copy = Plugin.CREATOR.createFromParcel(parcel);
        assertEquals(plugin.getKey(), copy.getKey());
        assertEquals(plugin.getPluginForThemeStyle(), copy.getPluginForThemeStyle());
        assertEquals(7, copy.getPriority());
        // assertSame boxes both sides, and Integer caches small values, so the two boxed 3s are
        // the same object.
        assertSame(3, copy.getType());
    }
}
