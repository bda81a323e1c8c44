/*
 * One switch, read from a system property on each call, true when the property is unset.
 */
package com.pelvenix.common.os;

import android.os.SystemProperties;

public final class JzsSystemProperties {
    private JzsSystemProperties() {
    }

    /** Whether this build runs the permission-checked Jzs services (plugins, app icons). */
    public static boolean jzs_check_permission() {
        return SystemProperties.getBoolean("ro.jzs.check_permission", true);
    }
}
