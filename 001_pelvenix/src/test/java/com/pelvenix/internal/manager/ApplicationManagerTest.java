/*
 * Exercises ApplicationManager, which is reached through ComplexManager as JzsAppsManagerSer after
 * JzsTestHost.boot, against a fixture activity of a mail package. setUp deletes the icon data
 * directory first, so stored icon files never carry over from one test to the next. The tests
 * cover title and icon storage with read-back and deletion, a style change that re-masks stored
 * originals, the package install and remove hooks, and the mask size from IconUtilities.
 */
package com.pelvenix.internal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;

import com.pelvenix.internal.R;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.server.PackageManagerService;
import com.pelvenix.stubs.JzsTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

/** App titles and icons from ApplicationManager through the registered service, and the package hooks. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {
    private Application mContext;
    private ApplicationManager mApps;
    private ActivityInfo mActivity;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Deleting before boot means the service starts with no stored icon files.
        deleteTree(JzsEnvironment.getDataIconsDirectory());
        JzsTestHost.boot(mContext);
        mApps = (ApplicationManager) new ComplexManager(mContext).getSystemService("JzsAppsManagerSer");
        mActivity = new ActivityInfo();
        mActivity.packageName = "com.example.mail";
        mActivity.name = "com.example.mail.Inbox";
        mActivity.icon = 0x7f020001;
        mActivity.applicationInfo = new ApplicationInfo();
        mActivity.applicationInfo.packageName = "com.example.mail";
    }

    /**
     * The walk is depth-first: children are deleted before their directory because File.delete
     * fails on a non-empty directory. A missing path just has null children and a failed delete.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Solid 48 by 48 squares put the checked pixel (24, 24) at the center, far from any mask edge.
     */
    private static Bitmap square(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void titleIsSetReadBackAndDeleted() {
        assertTrue(mApps.setTitle(mActivity, "My mail"));
        assertEquals("My mail", mApps.getTitle(mActivity));
        // checkIconOrTitleModified turns false after only the title is deleted, because no icon
        // was set in this test.
        assertTrue(mApps.checkTitleModified(mActivity));

        mApps.deleteTitle(mActivity);
        assertNull(mApps.getTitle(mActivity));
        assertFalse(mApps.checkIconOrTitleModified(mActivity));
    }

    @Test
    public void iconWithOriginalComesBackAndIsDeleted() throws Exception {
        assertTrue(mApps.setIcon(mActivity, square(Color.RED), square(Color.BLUE)));
        // Draining the main looper lets work queued by setIcon finish before the files and bitmaps
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap icon = mApps.getIconBitmap(mActivity);
        assertEquals(Color.RED, icon.getPixel(24, 24));
        // Only the system writes the stored icons.
        File stored = new File(JzsEnvironment.getDataIconsDirectory(), "com.example.mail");
        // This checks the icons directory, the package directory and the first file inside it, so
        // the package must already hold a stored file.
        for (File file : new File[] {stored.getParentFile(), stored, stored.listFiles()[0]}) {
            assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        assertTrue(mApps.getIconDrawable(mActivity) instanceof BitmapDrawable);
        // The original is kept separately, so the red icon and the blue original read back as
        // different bitmaps.
        assertEquals(Color.BLUE, ((BitmapDrawable) mApps.getOriginalIconDrawable(mActivity)).getBitmap().getPixel(24, 24));
        assertTrue(mApps.checkIconModified(mActivity));

        assertTrue(mApps.deleteIcon(mActivity));
        assertFalse(mApps.checkIconModified(mActivity));
    }

    @Test
    public void styleChangeRemasksStoredOriginalsAndLoadsDefaultIcons() {
        mApps.setIcon(mActivity, square(Color.RED), square(Color.BLUE));
        // Style 1 is recorded as a settings value naming the square frame array. The stored blue
        // original is re-masked to icon size, and a style-changed broadcast goes out.
        mApps.changeAppIconStyle(1, false);

        assertEquals("com.pelvenix:array/config_appIconFrameBackground_square",
                Settings.System.getString(mContext.getContentResolver(), "jzs_system_icon_style_key"));
        // The stored icon is the original re-masked: blue inside the square mask.
        Bitmap remasked = mApps.getIconBitmap(mActivity);
        assertEquals(mApps.getIconSize(), remasked.getWidth());
        // OR-ing in full alpha compares only the color, since masking may leave the center partly
        // transparent.
        assertEquals(Color.BLUE, remasked.getPixel(24, 24) | 0xFF000000);
        // The contacts title "Social" appears even though this test never set it, so the style
        // change supplies it.
        assertEquals("Social", mApps.getTitle(
                new ComponentName("com.android.contacts", "com.android.contacts.activities.PeopleActivity")));
        Intent broadcast = shadowOf(mContext).getBroadcastIntents().get(0);
        assertEquals("com.android.jzs.action.APP_STYLE_CHANGED", broadcast.getAction());
    }

    @Test
    public void installHookStoresMaskedIconAndRemoveClearsIt() {
        PackageManagerService hooks = new PackageManagerService(mContext);
        hooks.initializeShareLibraries(null, null);
        hooks.systemReady();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = mContext.getPackageName();
        app.icon = R.drawable.ic_folder_game;

        // A launcher activity with an icon of its own gets a masked icon too.
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = app.packageName;
        launcher.name = app.packageName + ".Launcher";
        launcher.icon = R.drawable.ic_folder_media;
        launcher.applicationInfo = app;
        ActivityInfo settings = new ActivityInfo();
        settings.packageName = app.packageName;
        settings.name = app.packageName + ".Settings";
        settings.icon = R.drawable.ic_folder_social;
        settings.applicationInfo = app;
        shadowOf(mContext.getPackageManager()).addOrUpdateActivity(launcher);
        // Of two activities with their own icons, only the one with a MAIN and LAUNCHER filter
        // gets a .jzdef file; the settings activity does not.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(app.packageName, launcher.name), filter);

        hooks.installPackage(app.packageName, app, Arrays.asList(launcher, settings));
        File dir = new File(JzsEnvironment.getDataIconsDirectory(), app.packageName);
        // A stored icon is named "@" plus the resource id with the .jzdef suffix, inside a
        // directory named after the package.
        File icon = new File(dir, "@" + R.drawable.ic_folder_game + ".jzdef");
        assertTrue(icon.exists());
        assertTrue(new File(dir, "@" + R.drawable.ic_folder_media + ".jzdef").exists());
        assertFalse(new File(dir, "@" + R.drawable.ic_folder_social + ".jzdef").exists());
        assertNotNull(mApps.getIconBitmap(app.packageName, "application", R.drawable.ic_folder_game));

        // Removing the package deletes its whole icon directory.
        hooks.removePackage(app.packageName, 0, true);
        assertFalse(dir.exists());
    }

    @Test
    public void iconUtilitiesMaskToConfiguredSize() {
        IconUtilities utilities = (IconUtilities) mApps.getIconUtilities();
        Bitmap icon = utilities.createIconBitmapWithMask(square(Color.GREEN));
        // The expected size comes from the app_icon_size dimension, so the width and height follow
        // resources rather than the 48-pixel input.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        assertEquals(size, icon.getWidth());
        assertEquals(size, icon.getHeight());
        assertEquals(Color.GREEN, icon.getPixel(size / 2, size / 2) | 0xFF000000);
        // The round mask leaves the corners out.
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(Arrays.asList(size, size), Arrays.asList(mApps.getIconSize(), utilities.getIconSize()));
    }
}
