/*
 * Each public switch passes its feature name to isSupport, which reads the property anew on every
 * call. The two identity getters fall back to the platform's own build values.
 */
package com.pelvenix.common.os;

import android.os.SystemProperties;

/**
 * This device build's feature switches and identity, read from system properties. Every switch is
 * on unless its property says otherwise.
 */
public final class Build {
    private Build() {
    }

    private static boolean isSupport(String feature) {
        // For example isSupportGesture reads ro.jzs.support.gesture; an unset or unrecognised
        // value gives true.
        return SystemProperties.getBoolean("ro.jzs.support." + feature, true);
    }

    public static boolean isSupportCustomJar() {
        return isSupport("custom_jar");
    }

    public static boolean isSupportCustomAppIcons() {
        return isSupport("custom_app_icons");
    }

    public static boolean isSupportGesture() {
        return isSupport("gesture");
    }

    public static boolean isSupportPhoneCover() {
        return isSupport("phone_cover");
    }

    public static boolean isSupportFloatShortcutKey() {
        return isSupport("float_shortcut_key");
    }

    public static boolean isSupportRgbLedLights() {
        return isSupport("rgb_led_lights");
    }

    public static boolean isSupportLockscreenWallpaper() {
        return isSupport("lockscreen_wallpaper");
    }

    public static String getProjectName() {
        // An unset or empty property gives android.os.Build.PRODUCT; getVersionName does the same
        // with DISPLAY.
        return SystemProperties.get("ro.jzs.project.name", android.os.Build.PRODUCT);
    }

    public static String getVersionName() {
        return SystemProperties.get("ro.jzs.version.name", android.os.Build.DISPLAY);
    }
}
