/*
 * Stand-in for the Android 4.x host's PhoneWindowManager: it keeps what init() hands it, and
 * offers the hooks that the project's JzsPhoneWindowManager overrides. Its screenshot stands in
 * for the host's renderer: it records each request.
 */
package com.android.internal.policy.impl;

import android.content.Context;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.keyguard.KeyguardViewMediator;
import com.android.internal.widget.LockPatternUtils;

/**
 * In this stub systemReady() does nothing and doesForceHide() always gives false, whereas
 * Android's PhoneWindowManager readies its keyguard mediator there and reports keyguard windows as
 * hiding the windows behind them.
 */
public class PhoneWindowManager implements WindowManagerPolicy {
    protected Context mContext;
    protected IWindowManager mWindowManager;
    protected WindowManagerFuncs mWindowManagerFuncs;
    protected KeyguardViewMediator mKeyguardMediator;
    /** How many screenshots the host was asked for. */
    public int mScreenshotCount;

    public void init(Context context, IWindowManager windowManager,
            WindowManagerFuncs windowManagerFuncs) {
        mContext = context;
        mWindowManager = windowManager;
        mWindowManagerFuncs = windowManagerFuncs;
        mKeyguardMediator = createJzsKeyguardViewMediator(context, new LockPatternUtils(context));
    }

    public void systemReady() {
    }

    public KeyguardViewMediator getKeyguardMediator() {
        return mKeyguardMediator;
    }

    public void jzsTakeScreenshot() {
        mScreenshotCount++;
    }

    public boolean doesForceHide(WindowState win, WindowManager.LayoutParams attrs) {
        return false;
    }

    protected boolean isJzsLockscreenFullScreen() {
        return false;
    }

    public KeyguardViewMediator createJzsKeyguardViewMediator(Context context,
            LockPatternUtils lockPatternUtils) {
        return new KeyguardViewMediator(context, lockPatternUtils);
    }

    protected boolean isJzsEnablePhoneCoverStatus() {
        return false;
    }
}
