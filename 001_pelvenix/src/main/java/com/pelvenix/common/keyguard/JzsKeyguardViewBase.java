/*
 * Style and feature queries on the host's keyguard view, plus setters that hand it a security
 * model with the update monitor, and a custom background drawable.
 */
package com.pelvenix.common.keyguard;

import android.graphics.drawable.Drawable;

/**
 * The host keyguard's view, as the Jzs keyguard sees it.
 */
public interface JzsKeyguardViewBase {
    boolean isJzsFullScreenStyle();

    boolean isDefaultStyle();

    void setJzsKeyguardSecurityModel(JzsKeyguardSecurityModel model, Object updateMonitor);

    void setCustomBackground(Drawable background);

    boolean isJzsEnableScreenRotation();

    boolean isJzsEnableSystemWallpaper();
}
