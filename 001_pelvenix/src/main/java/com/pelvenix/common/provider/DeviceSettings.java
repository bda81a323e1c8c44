/*
 * Booleans are stored as the system settings' ints, 1 for on and 0 for off, through the int getter
 * and setter. The three named switches are read with a default of false, and each has a register
 * method that watches that one key's URI. Values are read fresh on every call, so nothing is
 * cached here.
 */
package com.pelvenix.common.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * Device values and switches, kept in the system settings; each change notifies the observers of
 * its key.
 */
public final class DeviceSettings {
    /**
     * These strings are the system-setting keys, used for reads, writes and observer URIs alike.
     */
    public static final String FLOAT_SHORTCUT_KEY_ENABLE = "dui_float_shortcut_key_enable";
    public static final String PHONE_COVER_ENABLE = "dui_phone_cover_enable";
    public static final String RGB_LED_LIGHTS_ENABLE = "dui_rgb_led_lights_enable";

    private DeviceSettings() {
    }

    public static int getProviderSettingsIntValue(ContentResolver cr, String key, int def) {
        return Settings.System.getInt(cr, key, def);
    }

    public static void setProviderSettingsIntValue(ContentResolver cr, String key, int value) {
        // Writes to the system settings table; without permission to write it the platform throws
        // SecurityException to the caller.
        Settings.System.putInt(cr, key, value);
    }

    public static boolean getProviderSettingsBooleanValue(ContentResolver cr, String key, boolean def) {
        // Any non-zero stored int reads true, so a stored 2 is on; an unset key gives def as 1 or
        // 0, which maps straight back to def.
        return getProviderSettingsIntValue(cr, key, def ? 1 : 0) != 0;
    }

    public static void setProviderSettingsBooleanValue(ContentResolver cr, String key, boolean value) {
        setProviderSettingsIntValue(cr, key, value ? 1 : 0);
    }

    public static boolean isPhoneCoverEnable(ContentResolver cr) {
        return getProviderSettingsBooleanValue(cr, PHONE_COVER_ENABLE, false);
    }

    public static boolean isFloatShortcutKeyEnable(ContentResolver cr) {
        return getProviderSettingsBooleanValue(cr, FLOAT_SHORTCUT_KEY_ENABLE, false);
    }

    public static boolean isRgbLedLightsEnable(ContentResolver cr) {
        return getProviderSettingsBooleanValue(cr, RGB_LED_LIGHTS_ENABLE, false);
    }

    public static void registerFloatShortcutKeyContentObserver(ContentResolver cr, ContentObserver observer) {
        // notifyForDescendants is false, so only this exact key's URI fires the observer;
        // unregister it on the same ContentResolver when done.
        cr.registerContentObserver(Settings.System.getUriFor(FLOAT_SHORTCUT_KEY_ENABLE), false, observer);
    }

    public static void registerPhoneCoverContentObserver(ContentResolver cr, ContentObserver observer) {
        cr.registerContentObserver(Settings.System.getUriFor(PHONE_COVER_ENABLE), false, observer);
    }

    public static void registerRgbLedLightsContentObserver(ContentResolver cr, ContentObserver observer) {
        cr.registerContentObserver(Settings.System.getUriFor(RGB_LED_LIGHTS_ENABLE), false, observer);
    }
}
