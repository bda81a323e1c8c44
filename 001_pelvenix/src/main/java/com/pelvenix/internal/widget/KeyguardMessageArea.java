/*
 * Chooses one battery line from the plug and charge flags, where the first match wins: charged
 * while plugged in, then plugged in with the level filled into the string, then low battery. In
 * every other case the text is cleared.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvenix.internal.R;

/**
 * The lock screen's battery message: charged, plugged in with its level, or low battery.
 */
public class KeyguardMessageArea extends TextView {
    public KeyguardMessageArea(Context context) {
        this(context, null);
    }

    public KeyguardMessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshBatteryStringAndIcon(boolean pluggedIn, boolean charged, boolean batteryLow,
            int level, int status) {
        if (pluggedIn && charged) {
            setText(R.string.lockscreen_charged);
        } else if (pluggedIn) {
            setText(getContext().getString(R.string.lockscreen_plugged_in, level));
        } else if (batteryLow) {
            setText(R.string.lockscreen_low_battery);
        } else {
            setText(null);
        }
    }
}
