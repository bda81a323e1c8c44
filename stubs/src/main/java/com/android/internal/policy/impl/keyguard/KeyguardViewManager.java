/*
 * Stand-in for the Android 4.x host keyguard's KeyguardViewManager: show() adds the host frame to
 * the window manager with parameters passed through the Jzs hooks, and inflates the keyguard view
 * the hooks name (or a plain KeyguardViewBase) into it. Its hooks drive the Jzs keyguard view
 * manager ("JzsKeyguardViewMgr"), handing it this host as its callback.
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
import com.pelvenix.common.keyguard.IKeyguardViewManagerCallback;
import com.pelvenix.common.manager.IKeyguardViewManager;
import com.pelvenix.internal.manager.ComplexManager;

public class KeyguardViewManager implements IKeyguardViewManagerCallback {
    protected final Context mContext;
    protected final ViewManager mViewManager;
    protected final KeyguardViewMediator.ViewMediatorCallback mViewMediatorCallback;
    protected final LockPatternUtils mLockPatternUtils;
    protected FrameLayout mKeyguardHost;
    protected KeyguardViewBase mKeyguardView;
    protected WindowManager.LayoutParams mWindowLayoutParams;
    private final IKeyguardViewManager mJzsManager;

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
        mJzsManager = (IKeyguardViewManager) new ComplexManager(context).getSystemService("JzsKeyguardViewMgr");
        if (mJzsManager != null) {
            mJzsManager.initKeyguardViewManager(new KeyguardSecurityModel(context), this);
        }
    }

    public synchronized void show(Bundle options) {
        if (mJzsManager != null) {
            mJzsManager.show(options);
        }
        boolean force = checkJzsIsForceCreateKeyguardLocked();
        if (mKeyguardHost == null) {
            mKeyguardHost = createJzsViewManagerHost(mContext);
            // The host window is TYPE_APPLICATION in this stub, whereas Android's
            // KeyguardViewManager adds it as a TYPE_KEYGUARD window.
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
        // Rotation is always off here; Android's manager passes whether the device's configuration
        // allows the lock screen to rotate.
        maybeJzsEnableScreenRotation(false, mWindowLayoutParams);
        updateJzsKeyguardHostLayoutParams(mWindowLayoutParams);
        mViewManager.updateViewLayout(mKeyguardHost, mWindowLayoutParams);
        mKeyguardHost.setVisibility(View.VISIBLE);
        mKeyguardView.show();
        if (mJzsManager != null) {
            mJzsManager.onShowed(options);
        }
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
            // When the hooks name no layout, a bare KeyguardViewBase that shows nothing goes in;
            // Android's manager always inflates its keyguard host layout.
            mKeyguardView = new KeyguardViewBase(mContext);
            mKeyguardHost.addView(mKeyguardView);
        }
        mKeyguardView.setViewMediatorCallback(mViewMediatorCallback);
        if (mJzsManager != null) {
            mJzsManager.onKeyguardViewInflated(options, mKeyguardView);
        }
    }

    public KeyguardViewBase getJzsKeyguardViewBase() {
        return mKeyguardView;
    }

    public Context getJzsContext() {
        return mContext;
    }

    protected void maybeJzsEnableScreenRotation(boolean enableScreenRotation, WindowManager.LayoutParams wp) {
        wp.screenOrientation = enableScreenRotation ? ActivityInfo.SCREEN_ORIENTATION_USER
                : ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        if (mJzsManager != null) {
            mJzsManager.maybeEnableScreenRotation(enableScreenRotation, wp);
        }
    }

    protected boolean checkJzsIsForceCreateKeyguardLocked() {
        return mJzsManager != null && mJzsManager.checkIsForceCreateKeyguardLocked();
    }

    protected void updateJzsKeyguardHostLayoutParams(WindowManager.LayoutParams layoutParams) {
        if (mJzsManager != null) {
            mJzsManager.updateKeyguardHostLayoutParams(layoutParams);
        }
    }

    protected boolean getJzsInflateKeyguardView(int[] resource) {
        return mJzsManager != null && mJzsManager.getInflateKeyguardView(resource);
    }

    protected int getJzsStatusBarVisiableFlag() {
        return mJzsManager != null ? mJzsManager.getStatusBarVisiableFlag() : 0;
    }

    public boolean isAlarmBoot() {
        return KeyguardUpdateMonitor.isAlarmBoot();
    }

    public Object getKeyguardUpdateMonitor() {
        return KeyguardUpdateMonitor.getInstance(mContext);
    }

    protected FrameLayout createJzsViewManagerHost(Context context) {
        return new ViewManagerHost(context);
    }
}
