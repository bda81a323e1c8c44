/*
 * Stand-in for the Android 4.x host keyguard's KeyguardViewManager: show() adds the host frame to
 * the window manager with parameters passed through the Jzs hooks, and inflates the keyguard view
 * the hooks name (or a plain KeyguardViewBase) into it.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.internal.widget.LockPatternUtils;

public class KeyguardViewManager {
    protected final Context mContext;
    protected final ViewManager mViewManager;
    protected final KeyguardViewMediator.ViewMediatorCallback mViewMediatorCallback;
    protected final LockPatternUtils mLockPatternUtils;
    protected FrameLayout mKeyguardHost;
    protected KeyguardViewBase mKeyguardView;
    protected WindowManager.LayoutParams mWindowLayoutParams;

    public static class ViewManagerHost extends FrameLayout {
        public ViewManagerHost(Context context) {
            super(context);
        }
    }

    public KeyguardViewManager(Context context, ViewManager viewManager,
            KeyguardViewMediator.ViewMediatorCallback callback, LockPatternUtils lockPatternUtils) {
        mContext = context;
        mViewManager = viewManager;
        mViewMediatorCallback = callback;
        mLockPatternUtils = lockPatternUtils;
    }

    public synchronized void show(Bundle options) {
        boolean force = checkJzsIsForceCreateKeyguardLocked();
        if (mKeyguardHost == null) {
            mKeyguardHost = createJzsViewManagerHost(mContext);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | getJzsStatusBarVisiableFlag(),
                    PixelFormat.TRANSLUCENT);
            mWindowLayoutParams = lp;
            mViewManager.addView(mKeyguardHost, lp);
        }
        if (force || mKeyguardView == null) {
            inflateKeyguardView(options);
        }
        maybeJzsEnableScreenRotation(false, mWindowLayoutParams);
        updateJzsKeyguardHostLayoutParams(mWindowLayoutParams);
        mViewManager.updateViewLayout(mKeyguardHost, mWindowLayoutParams);
        mKeyguardHost.setVisibility(View.VISIBLE);
        mKeyguardView.show();
    }

    protected void inflateKeyguardView(Bundle options) {
        if (mKeyguardView != null) {
            mKeyguardHost.removeView(mKeyguardView);
        }
        int[] resource = new int[2];
        if (getJzsInflateKeyguardView(resource)) {
            View root = LayoutInflater.from(mContext).inflate(resource[1], mKeyguardHost, true);
            mKeyguardView = (KeyguardViewBase) root.findViewById(resource[0]);
        } else {
            mKeyguardView = new KeyguardViewBase(mContext);
            mKeyguardHost.addView(mKeyguardView);
        }
        mKeyguardView.setViewMediatorCallback(mViewMediatorCallback);
    }

    public KeyguardViewBase getJzsKeyguardViewBase() {
        return mKeyguardView;
    }

    public Context getJzsContext() {
        return mContext;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mWindowLayoutParams;
    }

    protected void maybeJzsEnableScreenRotation(boolean enableScreenRotation, WindowManager.LayoutParams wp) {
        wp.screenOrientation = enableScreenRotation ? ActivityInfo.SCREEN_ORIENTATION_USER
                : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    }

    protected boolean checkJzsIsForceCreateKeyguardLocked() {
        return false;
    }

    protected void updateJzsKeyguardHostLayoutParams(WindowManager.LayoutParams layoutParams) {
    }

    protected boolean getJzsInflateKeyguardView(int[] resource) {
        return false;
    }

    protected int getJzsStatusBarVisiableFlag() {
        return 0;
    }

    protected FrameLayout createJzsViewManagerHost(Context context) {
        return new ViewManagerHost(context);
    }
}
