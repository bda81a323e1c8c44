/*
 * Gives the Jzs keyguard the host's view, the alarm-boot flag and the update monitor as a plain
 * Object.
 */
package com.pelvenix.common.keyguard;

/**
 * What the host keyguard hands the Jzs keyguard view manager.
 */
public interface IKeyguardViewManagerCallback {
    JzsKeyguardViewBase getJzsKeyguardViewBase();

    boolean isAlarmBoot();

    /** The host keyguard's update monitor, handed on to the keyguard view. */
    Object getKeyguardUpdateMonitor();
}
