/*
 * Exercises the JzsSettings tables for titles, plugins and default icons, plus the common
 * ShortcutBookmarks table, all through the test application's content resolver.
 * JzsTestHost.reset() runs in setUp and again between writes and reads. Values still come back
 * after it, which shows they are read from the provider's stored rows and not from anything reset
 * clears. Deletes by exact name and by prefix are checked against rows that must survive.
 */
package com.pelvenix.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;

import com.pelvenix.common.provider.Settings;
import com.pelvenix.internal.content.DefIconInfo;
import com.pelvenix.stubs.JzsTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** The Jzs settings tables as the services use them, through the provider. */
@RunWith(RobolectricTestRunner.class)
public class JzsSettingsTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        JzsTestHost.reset();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void titleIsReadBackFromProviderAndDeletedByNameAndPrefix() {
        // Titles are keyed by package@class strings. The two com.a rows share the prefix deleted
        // below, and the com.b row must outlive it.
        JzsSettings.Title.putTitle(mResolver, "com.a@Main", "Mail");
        JzsSettings.Title.putTitle(mResolver, "com.a@Other", "Other");
        JzsSettings.Title.putTitle(mResolver, "com.b@Main", "B");
        JzsTestHost.reset();
        assertEquals("Mail", JzsSettings.Title.getTitle(mResolver, "com.a@Main"));

        JzsSettings.Title.deleteTitle(mResolver, "com.a@Main");
        // The exact delete removes com.a@Main, then the "com.a@" prefix takes com.a@Other, leaving
        // com.b@Main.
        JzsSettings.Title.deleteTitleBeginWith(mResolver, "com.a@");
        JzsTestHost.reset();
        assertNull(JzsSettings.Title.getTitle(mResolver, "com.a@Main"));
        assertNull(JzsSettings.Title.getTitle(mResolver, "com.a@Other"));
        assertEquals("B", JzsSettings.Title.getTitle(mResolver, "com.b@Main"));
    }

    @Test
    public void pluginsUnderPrefixAndDeletion() {
        JzsSettings.Plugin.setPlugin(mResolver, "jzs_cur_plg_for_launcher_", "p/.A");
        JzsSettings.Plugin.setPlugin(mResolver, "jzs_cur_plg_for_launcher_skin", "p/.B");
        // getPlugins matches every key that starts with the prefix, so the key equal to the prefix
        // and the one ending in "skin" both come back. Their order is not checked.
        assertEquals(new HashSet<String>(Arrays.asList("p/.A", "p/.B")),
                new HashSet<String>(JzsSettings.Plugin.getPlugins(mResolver, "jzs_cur_plg_for_launcher_")));
        // When no key starts with the prefix, the result is null, not an empty list.
        assertNull(JzsSettings.Plugin.getPlugins(mResolver, "jzs_cur_plg_for_nothing_"));

        JzsSettings.Plugin.deletePlugin(mResolver, "jzs_cur_plg_for_launcher_skin");
        JzsTestHost.reset();
        assertEquals("p/.A", JzsSettings.Plugin.getPlugin(mResolver, "jzs_cur_plg_for_launcher_"));
        assertNull(JzsSettings.Plugin.getPlugin(mResolver, "jzs_cur_plg_for_launcher_skin"));
        // The prefix without the trailing underscore still covers both keys.
        JzsSettings.Plugin.deletePluginBeginWith(mResolver, "jzs_cur_plg_for_launcher");
        assertNull(JzsSettings.Plugin.getPlugins(mResolver, "jzs_cur_plg_for_launcher"));
    }

    @Test
    public void iconRowKeepsResourcesAndCleanAllEmptiesTable() {
        // An empty package name is kept as "", and both resource ids come back unchanged.
        JzsSettings.Icon.putData(mResolver, "com.a@Main", "", 0x03020001, 0x03030002);
        DefIconInfo info = JzsSettings.Icon.getDefIconInfo(mResolver, "com.a@Main");
        assertEquals(0x03020001, info.mIconRes);
        assertEquals(0x03030002, info.mTitleRes);
        assertEquals("", info.mPackageName);

        // cleanAllData returns true once the table is emptied, and a later lookup returns null.
        assertTrue(JzsSettings.Icon.cleanAllData(mResolver));
        assertNull(JzsSettings.Icon.getDefIconInfo(mResolver, "com.a@Main"));
    }

    @Test
    public void defaultPluginsAreLoadedWhenDatabaseIsCreated() {
        // Nothing was written in this test: the lock screen plugin comes from the defaults loaded
        // when the database was created.
        assertEquals("com.pelvenix.theme.classic/.LockScreenPlugin",
                JzsSettings.Plugin.getPlugin(mResolver, "jzs_cur_plg_for_lockscreen_"));
    }

    @Test
    public void gestureBookmarkComesBackAsItsIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.a", "com.a.Main"));
        Settings.ShortcutBookmarks.update(mResolver, 3, intent, null);
        assertEquals(intent.getComponent(), Settings.ShortcutBookmarks.getIntentForShortcut(mResolver, 3).getComponent());
        // Updating with a null intent removes shortcut 3, so the lookup then returns null.
        Settings.ShortcutBookmarks.update(mResolver, 3, null, null);
        assertNull(Settings.ShortcutBookmarks.getIntentForShortcut(mResolver, 3));
    }
}
