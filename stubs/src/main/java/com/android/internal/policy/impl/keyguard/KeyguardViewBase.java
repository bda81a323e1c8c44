/*
 * Stand-in for the Android 4.x host keyguard's KeyguardViewBase: the view that the keyguard
 * window hosts, with the mediator callback that it reports to.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvenix.common.keyguard.JzsKeyguardSecurityModel;
import com.pelvenix.common.keyguard.JzsKeyguardViewBase;

public class KeyguardViewBase extends FrameLayout implements JzsKeyguardViewBase {
    protected KeyguardViewMediator.ViewMediatorCallback mViewMediatorCallback;
    protected JzsKeyguardSecurityModel mJzsSecurityModel;
    protected Object mUpdateMonitor;

    public KeyguardViewBase(Context context) {
        this(context, null);
    }

    public KeyguardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMediatorCallback(KeyguardViewMediator.ViewMediatorCallback callback) {
        mViewMediatorCallback = callback;
    }

    /**
     * Clears the background in this stub, whereas Android's KeyguardViewBase puts back its own
     * translucent dark drawable.
     */
    public void resetBackground() {
        setBackground(null);
    }

    /**
     * These four do nothing in this stub, while Android's KeyguardViewBase is abstract and leaves
     * them to its subclasses.
     */
    public void show() {
    }

    public void reset() {
    }

    public void verifyUnlock() {
    }

    public void cleanUp() {
    }

    public boolean isJzsFullScreenStyle() {
        return false;
    }

    public boolean isJzsEnableScreenRotation() {
        return false;
    }

    public int getJzsLockWindowAnimations() {
        return 0;
    }

    public boolean isDefaultStyle() {
        return true;
    }

    public void setJzsKeyguardSecurityModel(JzsKeyguardSecurityModel model, Object updateMonitor) {
        mJzsSecurityModel = model;
        mUpdateMonitor = updateMonitor;
    }

    public void setCustomBackground(Drawable background) {
        setBackground(background);
    }

    public boolean isJzsEnableSystemWallpaper() {
        return true;
    }
}
