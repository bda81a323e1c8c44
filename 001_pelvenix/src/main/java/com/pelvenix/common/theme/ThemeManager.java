/*
 * The packing helpers are pure bit operations. The two public style fields are read once when the
 * class loads, so they keep those values, while getLockscreenStyle reads its property on every
 * call.
 */
package com.pelvenix.common.theme;

import android.os.SystemProperties;

/**
 * Theme styles: a main and a sub style packed into one identifier, and the device's current
 * styles from system properties.
 */
public final class ThemeManager {
    public static int GET_MAIN_STYLE = SystemProperties.getInt("persist.sys.jzs.theme.main", 0);
    public static int GET_SUB_STYLE = SystemProperties.getInt("persist.sys.jzs.theme.sub", 0);

    private ThemeManager() {
    }

    public static int getLockscreenStyle() {
        return SystemProperties.getInt("persist.sys.jzs.lockscreen.style", 0);
    }

    /** The main style in the high 16 bits (sign kept, so -1 means any), the sub style below. */
    public static int getThemeStyleIdentify(int mainStyle, int subStyle) {
        // Main 2 with sub 3 gives 131075. Main -1 with sub 3 gives -65533, which decodes back to
        // -1 and 3. Sub styles keep only 16 bits and decode as non-negative, so sub -1 comes back
        // as 65535.
        return (mainStyle << 16) | (subStyle & 0xFFFF);
    }

    public static int getMainStyleByIdentify(int identify) {
        return identify >> 16;
    }

    public static int getSubStyleByIdentify(int identify) {
        return identify & 0xFFFF;
    }
}
