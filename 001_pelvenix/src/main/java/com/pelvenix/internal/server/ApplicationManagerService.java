/*
 * Stores per-app custom icons and titles and serves lookups with fallbacks to defaults. Titles
 * live in JzsSettings.Title rows keyed by resource identifier. Icons are PNG files in one
 * directory per package under the data icon root: a plain name for a user-set icon, a .jzdef
 * suffix for a generated one, and a .jzorg suffix for the untouched original. Generated icons are
 * masked with static paint, mask and background state that systemReady loads and
 * changeAppIconStyle replaces. Writes are serialized on mLock, and every change is announced by
 * posting setApplicationEnabledSetting calls to mHandler.
 */
package com.pelvenix.internal.server;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;
import com.pelvenix.common.JzsServiceInterface;
import com.pelvenix.common.os.Build;
import com.pelvenix.internal.R;
import com.pelvenix.internal.content.AppResourceName;
import com.pelvenix.internal.content.DefIconInfo;
import com.pelvenix.internal.content.IconResourceName;
import com.pelvenix.internal.content.ResourceName;
import com.pelvenix.internal.manager.ApplicationManager;
import com.pelvenix.internal.manager.StaticIconUtilities;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.provider.JzsSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Binder stub whose public methods can run on several binder threads at once, which is why
 * settings and icon file writes are wrapped in mLock.
 */
public class ApplicationManagerService extends IApplicationManagerService.Stub implements
        JzsServiceInterface {

    private static final String TAG = "Jzs.AMS";

    private final Context mContext;

    private final ContentResolver mContentResolver;

    /**
     * Guards title rows, icon files and the rebuild of the static mask and background state in
     * changeAppIconStyle; it is per instance, while that static state is shared.
     */
    private final Object mLock = new Object();

    private final PackageManager mPackageManager;

    /**
     * Parent of the per-package icon directories; the constructor only resolves the path, and
     * systemReady creates it.
     */
    private File mRootIconDir;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; posted
     * notifications run there after the calling method has returned.
     */
    private final Handler mHandler = new Handler();

    /**
     * Suffix for icons generated by the system (sysAuto); getIcon falls back to this file when no
     * user icon exists.
     */
    private static final String DEFAULT_ICON_EXT_NAME = ".jzdef";

    /**
     * Suffix for the original bitmap saved next to a user icon; changeAppIconStyle rebuilds the
     * user icon from it.
     */
    private static final String ORGINAL_ICON_EXT_NAME = ".jzorg";

    /**
     * Static fields shared by all instances; the first systemReady sets them, and only
     * changeAppIconStyle replaces the mask and backgrounds afterwards.
     */
    private static Paint sMargeMaskPaint = null;

    private static Bitmap sMaskBitmap;

    /**
     * Filled by StaticIconUtilities.getDefaultIconFrameBackgroundArrayAndMask; installPackage
     * generates nothing while this list is empty.
     */
    private static final List<Drawable> sBackgroundList = new ArrayList<Drawable>();
    
    private boolean mIsLockIconModify = false;
    
    @SuppressWarnings("static-access")
    public ApplicationManagerService(Context context) {
        super();
        mContext = context;
        mPackageManager = context.getPackageManager();
        mContentResolver = mContext.getContentResolver();
        mRootIconDir = JzsEnvironment.getDataIconsDirectory();
    }

    @Override
    public void systemReady() {
        // The returned directory is ignored, so mRootIconDir keeps the path resolved in the
        // constructor even if mkdirs fails.
        checkAndCreateIconsRootDirectory();
        // Only the first call loads the paint and mask, so a later systemReady keeps any style set
        // by changeAppIconStyle.
        if (sMargeMaskPaint == null) {
            sMargeMaskPaint = StaticIconUtilities.getDefaultMargeMaskPaint();
            sMaskBitmap = StaticIconUtilities.drawable2Bitmap(StaticIconUtilities
                    .getDefaultIconFrameBackgroundArrayAndMask(mContext, sBackgroundList));
        }
    }

    @Override
    public int getIconSize() {
        // A stored value of 0 or less means unset. For example, 0 falls through to this package's
        // app_icon_size dimension, and if that is missing, to the framework's app_icon_size.
        int size = Settings.System.getInt(mContentResolver, "system_app_icon_size", 0);
        if (size <= 0) {
            Resources res = mContext.getResources();
            try {
                size = res.getDimensionPixelSize(R.dimen.app_icon_size);
            } catch (Resources.NotFoundException ex) {
                size = res.getDimensionPixelSize(com.android.internal.R.dimen.app_icon_size);
            }
        }
        return size;
    }

    @Override
    public void setIconSize(int size) {
        synchronized (mLock) {
            // The size is not validated, and a value of 0 or less makes getIconSize use the
            // resource default again; existing icon files are not regenerated.
            Settings.System.putInt(mContentResolver, "system_app_icon_size", size);
        }
    }

    @Override
    public void deleteTitle(ResourceName resName, boolean isKillApp) {
        // Public deletes always notify; the private overload lets batch callers suppress the
        // notification and send one themselves.
        deleteTitle(resName.getPackageName(), resName.getIdentifier(), true, isKillApp);
    }

    private boolean deleteTitle(String packageName, String resIdentifier, boolean notify, boolean isKillApp) {
        synchronized (mLock) {
            // A notification is posted only when a row was actually removed; false means nothing
            // changed and nothing was posted.
            if (JzsSettings.Title.deleteTitle(mContentResolver, resIdentifier)) {
                if (notify) {
                    notifiApplicationInfoChanged(packageName, isKillApp);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setTitle(ResourceName resName, String title, boolean isKillApp) {
        return setTitle(resName.getPackageName(), resName.getIdentifier(), title, true, isKillApp);
    }

    private boolean setTitle(String packageName, String resIdentifier, String title, boolean notify, boolean isKillApp) {
        synchronized (mLock) {
            if (JzsSettings.Title.putTitle(mContentResolver, resIdentifier, title)) {
                if (notify) {
                    notifiApplicationInfoChanged(packageName, isKillApp);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String getTitle(ResourceName resName) {
        String result;
        synchronized (mLock) {
            // Only the primary identifier is looked up here; an empty or absent custom title falls
            // back to the default title, which may also be null.
            result = JzsSettings.Title.getTitle(mContentResolver, resName
                    .getIdentifier());
            if (TextUtils.isEmpty(result)) {
                result = getDefaultTitleResource(resName);
            }
        }
        return result;
    }

    @Override
    public boolean deleteIcon(ResourceName resName, boolean isKillApp) {
        return deleteIcon(resName.getPackageName(), resName.getIdentifier(), true, isKillApp);
    }

    private boolean deleteIcon(String packageName, String resIdentifier, boolean notify, boolean isKillApp) {
        boolean result = false;
        synchronized (mLock) {
            // Looks only at the user icon file (sysAuto false), so the generated .jzdef file and
            // the .jzorg original stay on disk.
            File file = getIconFile(packageName, resIdentifier, false);
            if (file != null && file.exists()) {
                result = file.delete();
                if (result && notify) {
                    notifiApplicationInfoChanged(packageName, isKillApp);
                }
            } else {
                // A missing user icon counts as a successful delete but sends no notification.
                result = true;
            }
        }
        return result;

    }

    @Override
    public String getOriginalIcon(ResourceName resName) {
        if (resName == null) {
            return null;
        }
        // Returns a path only when a .jzorg original was saved by a non-automatic setIcon.
        File file = getOriginalIconFile(resName.getPackageName(), resName.getIdentifier());
        if (file != null && file.exists()) {
            return file.getPath();
        }
        return null;
    }

    @Override
    public String getIcon(ResourceName resName) {
        if (resName == null) {
            return null;
        }

        // The user icon wins. For package com.a and identifier com.a.Main, this is
        // root/com.a/.Main, and only if that is missing is root/com.a/.Main.jzdef tried.
        File file = getIconFile(resName, false);
        if (file != null) {
            if (file.exists()) {
                // only find exists
                return file.getPath();
            } else {
                file = getDefaultIconFile(file);
                if (file != null && file.exists()) {
                    return file.getPath();
                }
            }
        }
        return null;
    }
    
    /**
     * The second identifier is preferred over the primary one when present; 0 means no default
     * entry, which installPackage treats as "generate an icon".
     */
    private int getDefaultIconResource(ResourceName resName) {
        if (resName != null) {
            String key = resName.getSecondIdentifier();
            if (key == null) {
                key = resName.getIdentifier();
            }
            DefIconInfo ret = JzsSettings.Icon.getDefIconInfo(mContentResolver, key);
            if (ret != null) {
                return ret.mIconRes;
            }
        }
        return 0;
    }

    /**
     * Same key choice as getDefaultIconResource; null when no default entry exists.
     */
    private String getDefaultTitleResource(ResourceName resName) {
        if (resName != null) {
            String key = resName.getSecondIdentifier();
            if (key == null) {
                key = resName.getIdentifier();
            }
            DefIconInfo ret = JzsSettings.Icon.getDefIconInfo(mContentResolver, key);
            if (ret != null) {
                return ret.getTitle(mContext);
            }
        }
        return null;
    }
    
    /**
     * Unlike the two helpers above, this falls back to the primary identifier when a second
     * identifier exists but has no entry.
     */
    @Override
    public DefIconInfo getDefaultIconAndTitle(ResourceName resName) {
        if (resName != null) {
            String key = resName.getSecondIdentifier();
            if (key == null) {
                key = resName.getIdentifier();
            }

            DefIconInfo ret = null;
            if (resName.getSecondIdentifier() != null) {
                ret = JzsSettings.Icon.getDefIconInfo(mContentResolver, resName.getSecondIdentifier());
            }
            if (ret == null && resName.getIdentifier() != null) {
                ret = JzsSettings.Icon.getDefIconInfo(mContentResolver, resName.getIdentifier());
            }
            return ret;
        }
        return null;
    }

    @Override
    public boolean setIcon(ResourceName resName, Bitmap icon, Bitmap orgicon, boolean sysAuto, boolean isKillApp) {
        // sysAuto decides the file and the notification: true writes the .jzdef file silently,
        // false writes the user icon and notifies.
        return setIcon(resName.getPackageName(), resName.getIdentifier(), icon, orgicon, sysAuto, !sysAuto, isKillApp);
    }

    private boolean setIcon(String packageName, String resIdentifier, Bitmap icon, Bitmap orgicon,
            boolean sysAuto, boolean notify, boolean isKillApp) {
        boolean result = false;
        synchronized (mLock) {
            // Writing and notifying both happen under mLock, so concurrent setIcon calls for the
            // same identifier cannot interleave their file writes.
            result = saveBitmapToFile(icon, orgicon, packageName, resIdentifier, sysAuto);
            if (result && notify) {
                notifiApplicationInfoChanged(packageName, isKillApp);
            }
        }
        return result;
    }

    @Override
    public void removeAllExistingIcons(boolean sendNotify) {
        // Collects the names of the root's children, which are package directories, so they can
        // serve directly as package names for the notification.
        List<String> list = new ArrayList<String>();
        if (mRootIconDir != null) {
            synchronized (mLock) {
                // Each package directory is removed recursively; a directory that fails to delete
                // is left out of the notification list.
                for (File file : mRootIconDir.listFiles()) {
                    if (removeFile(file) && sendNotify) {
                        list.add(file.getName());
                    }
                }
            }
        }
        if (list.size() > 0) {
            // The single-argument notification always passes isKillApp as true.
            notifiApplicationInfoChanged(list);
        }
    }
    
    @Override
    public void changeAppIconStyle(String bgAndMaskResourceName, String defIconXmlResourceName,
            boolean resetOldIcon) {
        boolean changed = false;
        List<String> list = new ArrayList<String>();
        synchronized (mLock) {
            // False means the named style could not be applied, so no icon is touched and changed
            // stays false for this part.
            if (StaticIconUtilities.setDefaultIconFrameBackgroundArrayAndMask(mContext,
                    bgAndMaskResourceName)) {
                changed = true;
                // The mask is rebuilt right after the style switch so that regenerated icons use
                // the new mask and backgrounds.
                sMaskBitmap = StaticIconUtilities.drawable2Bitmap(StaticIconUtilities
                        .getDefaultIconFrameBackgroundArrayAndMask(mContext, sBackgroundList));

                if (mRootIconDir != null) {
                    int iconSize = getIconSize();
                    Bitmap orgbmp = null;
                    Bitmap icon = null;
                    File orgIconFile = null;
                    String filePath = null;
                    boolean isfind = false;
                    // For each package directory, every file except .jzorg originals is deleted,
                    // which removes both user icons and .jzdef icons before the user icons are
                    // rebuilt.
                    for (File file : mRootIconDir.listFiles()) {
                        isfind = false;
                        orgIconFile = null;
                        for (File icon_file : file.listFiles()) {
                            if (icon_file.getName().endsWith(ORGINAL_ICON_EXT_NAME)) {
                                isfind = true;
                                orgIconFile = icon_file;
                            } else {
                                icon_file.delete();
                            }
                        }
                        if (isfind) {
                            orgbmp = decodeBitmapFile(orgIconFile);
                            if (orgbmp != null) {
                                icon = StaticIconUtilities.createIconBitmapWithMask(iconSize,
                                        sMargeMaskPaint, orgbmp, sMaskBitmap,
                                        StaticIconUtilities.getIconFrameBackground(sBackgroundList));
                                orgbmp.recycle();
                                orgbmp = null;

                                if (icon != null) {
                                    // Stripping the suffix gives the user icon path:
                                    // ".../.Main.jzorg" becomes ".../.Main", which is written with
                                    // replace true.
                                    filePath = orgIconFile.getPath();
                                    if (!saveBitmapToFile(
                                            new File(filePath.substring(0, filePath.length()
                                                    - ORGINAL_ICON_EXT_NAME.length())),
                                            icon)) {
                                        // On a failed save, the original is dropped too; the
                                        // directory delete succeeds only if nothing else is left
                                        // in it.
                                        orgIconFile.delete();
                                        file.delete();
                                    }
                                    icon.recycle();
                                    icon = null;
                                }
                            }
                        } else {
                            // orginal not find, delete
                            file.delete();
                        }
                    }
                }
            }
        }

        // Default icon definitions are reloaded outside mLock, after the icon files have been
        // regenerated.
        if (!TextUtils.isEmpty(defIconXmlResourceName)) {
            if (loadDefaultBuildingIcons(defIconXmlResourceName, list)) {
                changed = true;
            }
        }
        if (changed) {
            // One broadcast covers either kind of change: a new mask style or new default
            // definitions.
            Intent intent = new Intent("com.android.jzs.action.APP_STYLE_CHANGED");
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void removePackage(String packageName, boolean notify) {
        // Does nothing unless custom app icons are supported on this build.
        if (!Build.isSupportCustomAppIcons()) {
            return;
        }

        // Identifier prefix with an empty component; every title row that begins with it is
        // removed. Titles are cleared only when the package's icon directory exists.
        String prefix = ResourceName.flattenToIdentifier(packageName, "");
        synchronized (mLock) {
            File dir = getIconFileDir(packageName);
            if (dir != null && dir.exists()) {
                // The files are deleted first because File.delete fails on a non-empty directory.
                for (File file : dir.listFiles()) {
                    file.delete();
                }
                JzsSettings.Title.deleteTitleBeginWith(mContentResolver, prefix);
                dir.delete();
            }
        }
    }

    @Override
    public void installPackage(String packageName, ApplicationInfo appInfo, List<ActivityInfo> listActInfo) {
        if (!Build.isSupportCustomAppIcons()) {
            return;
        }
        
        // Generation is skipped entirely until the background list has been loaded by systemReady
        // or a style change.
        if (sBackgroundList.size() != 0) {
            
            Resources resource = null;
            try {
                resource = mPackageManager.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "installPackage()==get package name:" + packageName + ", fail", ex);
                return;
            }
            try {
                // Maps a drawable resource id to the identifier that receives the generated icon.
                // Two activities sharing one drawable keep only the identifier put last.
                HashMap<Integer, String> iconList = new HashMap<Integer, String>();
                // The application icon is skipped when it is unset (0) or the framework's default
                // icon.
                if (appInfo.icon != 0
                        && appInfo.icon != com.android.internal.R.drawable.sym_def_app_icon
                        ) {
                    ResourceName appResName = new IconResourceName(appInfo);
                    String key = appResName.getSecondIdentifier();
                    // If a default entry exists under the second identifier, it is copied onto the
                    // primary identifier, and no bitmap is generated.
                    DefIconInfo definfo = (key != null) ? JzsSettings.Icon.getDefIconInfo(mContentResolver, key) : null;
                    if (definfo != null && definfo.mIconRes != 0) {
                        JzsSettings.Icon.putData(mContentResolver, appResName.getIdentifier(), definfo.mPackageName, definfo.mIconRes, definfo.mTitleRes);
                    } else {
                        iconList.put(appInfo.icon, appResName.getIdentifier());
                    }
                }

                Bitmap bmp = null;
                ResourceName resName = null;
                if (listActInfo != null) {
                    for (ActivityInfo info : listActInfo) {
                        // An activity counts only if it resolves as a launcher, has its own icon
                        // that is not the framework default, and differs from the app icon already
                        // queued.
                        if (hasLauncher(info)
                                && info.icon != 0
                                && info.icon != com.android.internal.R.drawable.sym_def_app_icon
                                && appInfo.icon != info.icon) {
                            resName = new IconResourceName(info);
                            // Activities that already have a default icon entry are skipped.
                            if (getDefaultIconResource(resName) == 0) {
                                iconList.put(info.icon, resName.getIdentifier());
                            }
                        }
                    }
                }
                
                Drawable orgIcon = null;
                for (Integer icon : iconList.keySet()) {
                    try {
                        // Loaded from the installed package's Resources; a NotFoundException is
                        // caught per icon so the remaining icons are still processed.
                        orgIcon = resource.getDrawable(icon);
                        if (orgIcon == null) {
                            continue;
                        }
                        // Held while composing because changeAppIconStyle can swap sMaskBitmap and
                        // sBackgroundList concurrently.
                        synchronized (mLock) {
                            bmp = StaticIconUtilities.createIconBitmapWithMask(mContext, getIconSize(),
                                    sMargeMaskPaint,
                                    orgIcon, sMaskBitmap, StaticIconUtilities.getIconFrameBackground(sBackgroundList));
                        }
                        if (bmp != null) {
                            // Writes the .jzdef file without notifying; since sysAuto disables
                            // replace, an existing .jzdef file is kept and the call still reports
                            // success. mLock is reentrant, so calling back into setIcon does not
                            // block.
                            setIcon(packageName, iconList.get(icon), bmp, null, true, false, false);
                            bmp.recycle();
                            bmp = null;
                        }
                    } catch (Resources.NotFoundException ex) {
                        Log.e(TAG, "installPackage()==get icon:" + Integer.toHexString(icon) + ", fail", ex);
                    }
                }
            } catch (RuntimeException ex) {
                Log.e(TAG, "installPackage()==make icons of package:" + packageName + ", fail", ex);
            }
        }
    }

    /**
     * True when PackageManager resolves an explicit MAIN/LAUNCHER intent to this exact activity.
     */
    private boolean hasLauncher(ActivityInfo info) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(info.packageName, info.name);
        return !mPackageManager.queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Returns true only if something was actually removed; modification is checked first so
     * untouched entries neither count nor trigger deletes.
     */
    private boolean deleteIconAndTitleInternal(AppResourceName resName,
            boolean icons, boolean titles) {
        boolean notify = false;
        if (titles) {
            // Deleted with notify off so that the caller can send a single combined notification.
            notify = checkTitleModified(resName.getTitleIdentifier())
                    && deleteTitle(resName.getPackageName(), resName.getTitleIdentifier(), false, false);
        }
        if (icons) {
            if (checkIconModified(resName.getPackageName(), resName.getIconIdentifier())
                    && deleteIcon(resName.getPackageName(), resName.getIconIdentifier(), false, false)) {
                notify = true;
            }
        }
        return notify;
    }
    
    @Override
    public void deleteIconAndTitle(AppResourceName resName, boolean icons, boolean titles, boolean sendNotify, boolean isKillApp) {
        // Requesting neither icons nor titles returns early, before any lookup.
        if (!icons && !titles) {
            return;
        }
        if (deleteIconAndTitleInternal(resName, icons, titles)) {
            if (sendNotify) {
                notifiApplicationInfoChanged(resName.getPackageName(), isKillApp);
            }
        }
    }
    
    @Override
    public void deleteIconAndTitles(List<AppResourceName> resNames, boolean icons, boolean titles) {
        List<String> packages = new ArrayList<String>();
        
        if (!icons && !titles) {
            return;
        }
        // Each package name is added once, however many of its resources changed, and all of them
        // go out in one notification.
        for (AppResourceName res : resNames) {
            if (deleteIconAndTitleInternal(res, icons, titles)) {
                if (!packages.contains(res.getPackageName())) {
                    packages.add(res.getPackageName());
                }
            }
        }
        if (packages.size() > 0) {
            notifiApplicationInfoChanged(packages);
        }
    }
    
    @Override
    public boolean setIconAndTitle(AppResourceName resName, Bitmap icon, Bitmap orgicon, String title, boolean isKillApp) {
        boolean notify = false;
        // An empty title leaves the stored title untouched, and a null icon leaves the icon files
        // untouched.
        if (!TextUtils.isEmpty(title)) {
            notify = setTitle(resName.getPackageName(), resName.getTitleIdentifier(), title, false, isKillApp);
        }
        // sysAuto false writes the user icon and also saves orgicon as .jzorg when present; one
        // notification below covers both changes.
        if (icon != null && setIcon(resName.getPackageName(), resName.getIconIdentifier(), icon, orgicon, false, false, isKillApp)) {
            notify = true;
        }
        if (notify) {
            notifiApplicationInfoChanged(resName.getPackageName(), isKillApp);
        }
        return notify;
    }
    
    @Override
    public boolean checkIconOrTitleModified(AppResourceName resName) {
        // Titles are checked first, and a title change alone is enough to return true.
        return checkIconOrTitleModified(resName.getPackageName(),
                resName.getTitleIdentifier(), resName.getIconIdentifier(), resName.getSecondIdentifier());
    }
    
    public boolean checkIconModified(ResourceName resName) {
        return checkIconModified(resName.getPackageName(), resName.getIdentifier(), resName.getSecondIdentifier());
    }
    
    public boolean checkTitleModified(ResourceName resName) {
        return checkTitleModified(resName.getIdentifier(), resName.getSecondIdentifier());
    }

    private boolean checkIconOrTitleModified(String pkg, String titleIdentifier, String iconIdentifier, String secondIdentifier) {
        if (checkTitleModified(titleIdentifier, secondIdentifier)) {
            return true;
        }
        if (checkIconModified(pkg, iconIdentifier, secondIdentifier)) {
            return true;
        }
        return false;
    }

    private boolean checkTitleModified(String resIdentifier, String secondIdentifier) {
        // Either identifier having a stored title counts as modified.
        if (checkTitleModified(resIdentifier) || checkTitleModified(secondIdentifier)) {
            return true;
        }
        return false;
    }

    private boolean checkTitleModified(String resIdentifier) {
        // An empty identifier is treated as unmodified, and no lookup is done for it.
        if (!TextUtils.isEmpty(resIdentifier)) {
            if (!TextUtils.isEmpty(JzsSettings.Title.getTitle(mContentResolver, resIdentifier))) {
                return true;
            }
        }
        return false;
    }

    private boolean checkIconModified(String pkg, String resIdentifier, String secondIdentifier) {
        if (checkIconModified(pkg, resIdentifier) || checkIconModified(pkg, secondIdentifier)) {
            return true;
        }
        return false;
    }

    /**
     * Only a user icon file counts; a generated .jzdef file does not make an entry modified.
     */
    private boolean checkIconModified(String pkg, String resIdentifier) {
        File file;
        if (!TextUtils.isEmpty(resIdentifier)) {
            file = getIconFile(pkg, resIdentifier, false);
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the component is not found.
     */
    private ComponentInfo getComponentInfo(ComponentName componentName) {
        try {
            return mPackageManager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ex) {

        }
        return null;
    }
    
    @Override
    public void sendNotifyIconOrTitleChanged(List<String> packageNames, boolean isKillApp) {
        notifiApplicationInfoChanged(packageNames, isKillApp);
    }

    private void notifiApplicationInfoChanged(final List<String> packageNames) {
        notifiApplicationInfoChanged(packageNames, true);
    }

    /**
     * With exactly one name, isKillApp is passed through. With several, isKillApp is not
     * consulted: all but the last get DONT_KILL_APP, and the last gets its own flags.
     */
    private void notifiApplicationInfoChanged(final List<String> packageNames, boolean isKillApp) {
        if (packageNames == null || packageNames.size() == 0) {
            return;
        } else if (packageNames.size() == 1) {
            notifiApplicationInfoChanged(packageNames.get(0), isKillApp);
        } else {
            // The list is read when the runnable runs, so callers must not change it after this
            // call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // state 10 and the extra flag bits are non-standard PackageManager values
                    final int size = packageNames.size() - 1;
                    for (int i = 0; i < size; ++i) {
                        mPackageManager.setApplicationEnabledSetting(packageNames.get(i),
                                10,
                                PackageManager.DONT_KILL_APP);
                    }
                    mPackageManager.setApplicationEnabledSetting(packageNames.get(size),
                            10,
                            2097153);
                }
            });
        }
    }

    private void notifiApplicationInfoChanged(ResourceName resName, boolean isKillApp) {
        notifiApplicationInfoChanged(resName.getPackageName(), isKillApp);
    }

    /**
     * The flags depend on isKillApp: 0 when the app may be killed, otherwise the other value.
     */
    private void notifiApplicationInfoChanged(final String packageName, final boolean isKillApp) {
        if (mPackageManager != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPackageManager.setApplicationEnabledSetting(packageName,
                            10,
                            (isKillApp ? 0 : 1048577));
                }
            });
            
        }

    }

    /**
     * Permissions are set only when the directory is created: readable and searchable by everyone,
     * writable by the owner only. Returns null if mkdirs fails.
     */
    private File checkAndCreateIconsRootDirectory() {
        File rootDir = JzsEnvironment.getDataIconsDirectory();
        if (!rootDir.exists()) {
            if (!rootDir.mkdirs()) {
                return null;
            }
            rootDir.setReadable(true, false);
            rootDir.setWritable(true);
            rootDir.setExecutable(true, false);
        }
        return rootDir;
    }

    /**
     * Depth-first removal that stops at the first child that fails, returning false and leaving
     * the rest. A null file counts as removed.
     */
    private boolean removeFile(File file) {
        boolean result = true;
        if (file != null) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    if (!removeFile(f)) {
                        return false;
                    }
                }
            }
            result = file.delete();
        }
        return result;
    }

    /**
     * Appends the suffix to the full path, so ".../.Main" becomes ".../.Main.jzdef".
     */
    private File getDefaultIconFile(File editorIcon) {
        return new File(editorIcon.getPath() + DEFAULT_ICON_EXT_NAME);
    }

    private File getIconFile(ResourceName resName, boolean sysAuto) {
        return getIconFile(resName.getPackageName(), resName.getIdentifier(), sysAuto);
    }

    /**
     * The identifier must begin with the package name. The characters after the first pkg.length()
     * characters become the file name, and a shorter identifier throws
     * StringIndexOutOfBoundsException.
     */
    private File getIconFile(String pkg, String iconIdentifier, boolean sysAuto) {
        File file;
        if (sysAuto) {
            file = new File(getIconFileDir(pkg), iconIdentifier.substring(pkg.length())
                    + DEFAULT_ICON_EXT_NAME);
        } else {
            file = new File(getIconFileDir(pkg), iconIdentifier.substring(pkg.length()));
        }
        return file;
    }

    private File getOriginalIconFile(String pkg, String iconIdentifier) {
        return new File(getIconFileDir(pkg), iconIdentifier.substring(pkg.length())
                + ORGINAL_ICON_EXT_NAME);
    }

    /**
     * The name must map to a direct child of the root. For example, "a/b" or "../x" gives a
     * different parent, and ".x" fails the prefix check; all of these throw
     * IllegalArgumentException.
     */
    private File getIconFileDir(String pkg) {
        File dir = new File(mRootIconDir, pkg);
        // A package name is one directory right under the icon root.
        if (!dir.getParentFile().equals(mRootIconDir) || pkg.startsWith(".")) {
            throw new IllegalArgumentException("Not a package name: " + pkg);
        }
        return dir;
    }

    /**
     * Null when the file is missing or BitmapFactory cannot decode it.
     */
    private Bitmap decodeBitmapFile(File file) {
        Bitmap result = null;
        if (file != null && file.exists()) {
            result = BitmapFactory.decodeFile(file.getPath());
        }
        return result;
    }

    private boolean saveBitmapToFile(Bitmap bitmap, String packageName, String resIdentifier,
            boolean sysAuto) {
        return saveBitmapToFile(bitmap, null, packageName, resIdentifier, sysAuto);
    }

    /**
     * Any of the bitmap, package or identifier being null returns false. An
     * IllegalArgumentException from getIconFileDir is not caught and reaches the caller.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, Bitmap orgBitmap, String packageName,
            String resIdentifier, boolean sysAuto) {
        boolean bRet = false;
        if (bitmap != null && packageName != null && resIdentifier != null) {
            try {
                File file = null;
                File dir = getIconFileDir(packageName);
                if (dir != null && !dir.exists()) {
                    // Uses mkdir, not mkdirs, so this fails when the icon root itself does not
                    // exist.
                    if (!dir.mkdir()) {
                        return false;
                    }
                    dir.setReadable(true, false);
                    dir.setWritable(true);
                    dir.setExecutable(true, false);
                }

                if (sysAuto) {
                    file = new File(dir, resIdentifier.substring(packageName.length())
                            + DEFAULT_ICON_EXT_NAME);
                } else {
                    file = new File(dir, resIdentifier.substring(packageName.length()));
                }
                // replace is the inverse of sysAuto: user icons overwrite the old file, while an
                // existing generated icon is kept.
                bRet = saveBitmapToFile(file, bitmap, !sysAuto);
                if (!sysAuto && orgBitmap != null) {
                    // The original always overwrites any older copy. Its result is ignored, so the
                    // return value reflects only the main icon.
                    saveBitmapToFile(new File(file.getPath() + ORGINAL_ICON_EXT_NAME), orgBitmap);
                }
            } catch (NullPointerException ex) {

            }
        }
        return bRet;
    }

    private boolean saveBitmapToFile(File file, Bitmap bitmap) {
        return saveBitmapToFile(file, bitmap, true);
    }

    /**
     * When the file exists and replace is false, returns true without writing. Write and compress
     * failures return false; the quality argument has no effect because PNG is lossless.
     */
    private boolean saveBitmapToFile(File file, Bitmap bitmap, boolean replace) {
        boolean bRet = false;

        if (file != null && bitmap != null) {
            if (file.exists()) {
                if (!replace) {
                    return true;
                }
                file.delete();
            }
            FileOutputStream os = null;
            try {
                file.createNewFile();
                file.setReadable(true, false);
                file.setWritable(true);
                file.setExecutable(true, false);
                os = new FileOutputStream(file);
                bRet = bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            } catch (FileNotFoundException p) {
                Log.w(TAG, "ApplicationManager save Bitmap File fail:", p);
            } catch (IOException e) {

            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {

                }
            }
        }

        return bRet;
    }

    /**
     * Reads the default icon XML resource and stores its entries in the database,
     * replacing the existing default icon data.
     */
    private final static String TAG_FAVORITES = "icons";

    /**
     * The name is expected in "package:type/name" form, and the text before the first colon
     * selects whose Resources to use. For example, "com.foo:xml/icons" uses com.foo, while a
     * missing colon or one at index 0 gives an empty package and the method returns false.
     */
    private final boolean loadDefaultBuildingIcons(String defIconXmlResourceName, List<String> list) {
        boolean bRet = false;
        do {
            if (defIconXmlResourceName == null) {
                break;
            }
            String pkgName = "";
            int index = defIconXmlResourceName.indexOf(":");
            if (index > 0) {
                pkgName = defIconXmlResourceName.substring(0, index);
            }
            if ((!TextUtils.isEmpty(pkgName))) {
                try {
                    boolean isSystem = false;
                    Resources res = null;
                    // These names resolve against this service's own resources, and the rows store
                    // an empty package so that the ids refer to those resources.
                    if (pkgName.equals("com.pelvenix")
                            || pkgName.equals("com.pelvenix.internal")
                            || pkgName.equals("com.android.internal") 
                            || pkgName.equals("android")
                            ) {
                        res = mContext.getResources();
                        isSystem = true;
                    } else {
                        res = mContext.getPackageManager().getResourcesForApplication(pkgName);
                    }
                    if (res == null) {
                        break;
                    }
                    // The full name is resolved with null type and package; getIdentifier returns
                    // 0 when it is not found, and the next method then returns false without
                    // clearing anything.
                    bRet = loadDefaultBuildingIcons(
                            res,
                            res.getIdentifier(defIconXmlResourceName, null, null),
                            list, isSystem ? "" : pkgName);
                } catch (PackageManager.NameNotFoundException ex) {
                    bRet = false;
                }

            }
            break;
        } while (true);
        return bRet;
    }

    /**
     * All default rows are cleared once the resource id is valid, so a parse error partway through
     * leaves a partial table and returns false.
     */
    private final boolean loadDefaultBuildingIcons(Resources res, int xmlRes, List<String> list, String xmlPkg) {
        boolean bRet = false;
        do {
            if (xmlRes == 0 || res == null) {
                break;
            }
            bRet = true;
            JzsSettings.Icon.cleanAllData(mContentResolver);
            XmlResourceParser parser = null;
            try {
                parser = res.getXml(xmlRes);

                AttributeSet attrs = Xml.asAttributeSet(parser);
                XmlUtils.beginDocument(parser, TAG_FAVORITES);
                final int depth = parser.getDepth();
                String pkg;
                int type = -1;
                int icon;
                int title;
                TypedArray a;
                // Stops at the end tag matching the root depth or at the end of the document; a
                // start tag at any nested depth is read as an entry.
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // Attributes are resolved through mContext against this parser's attributes;
                    // the stored resource ids belong to the package given by xmlPkg.
                    a = mContext.obtainStyledAttributes(attrs, R.styleable.FavoriteIcons);

                    pkg = a.getString(R.styleable.FavoriteIcons_packageName);
                    // Entries without a package are skipped, and so are entries with neither an
                    // icon nor a title resource.
                    if (TextUtils.isEmpty(pkg)) {
                        a.recycle();
                        continue;
                    }

                    icon = a.getResourceId(R.styleable.FavoriteIcons_icon, 0);
                    title = a.getResourceId(R.styleable.FavoriteIcons_title, 0);
                    if (icon == 0 && title == 0) {
                        a.recycle();
                        continue;
                    }
                    String className = a.getString(R.styleable.FavoriteIcons_className);
                    // The key combines the package and the class, which may be null; the package
                    // is added to list only when the row was stored.
                    if (JzsSettings.Icon.putData(mContentResolver, ApplicationManager
                            .flattenApplicationToIdentifierInternal(pkg, className), xmlPkg, icon, title)) {
                        if (list != null) {
                            list.add(pkg);
                        }
                    }
                    a.recycle();
                }
            } catch (XmlPullParserException ex) {
                Log.e(TAG, "loadDefaultBuildingIcons()==parse fail", ex);
                bRet = false;
            } catch (IOException ex) {
                Log.e(TAG, "loadDefaultBuildingIcons()==read fail", ex);
                bRet = false;
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
            break;
        } while (true);
        return bRet;
    }
    
    
    public int sendCommand(String cmd) {
        // A caller without the permission gets a SecurityException before anything runs.
        mContext.enforceCallingOrSelfPermission(ComplexManagerService.DEVICE_CONTROL_PERMISSION, "sendCommand");
        try {
            // Returns 0 when the service is absent or the remote call fails, so those cases cannot
            // be told apart from a command that returns 0.
            if (JzsServerManagerService.getLingYinFmService() == null) {
                return 0;
            }
            return JzsServerManagerService.getLingYinFmService().exec_cmd(cmd);
        } catch (RemoteException e) {
            Log.e("Jzs.Ams", "sendCommand() fail:" + e);
        }
        return 0;
    }
}
