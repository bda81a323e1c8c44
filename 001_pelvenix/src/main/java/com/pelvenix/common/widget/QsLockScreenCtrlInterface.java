/*
 * One setter through which QsLockScreen hands the control its host callback after inflating.
 */
package com.pelvenix.common.widget;

/**
 * The control of a lock screen layout that unlocks through the keyguard host when used.
 */
public interface QsLockScreenCtrlInterface {
    void setJzsLockScreenCallback(JzsLockScreenCallback callback);
}
