/*
 * Three no-argument requests from the lock screen, none returning a result.
 */
package com.pelvenix.common.widget;

/**
 * What a lock screen calls on the keyguard host that shows it.
 */
public interface JzsLockScreenCallback {
    void gotoUnlock();

    void launchCamera();

    void dismissTimeOut();
}
