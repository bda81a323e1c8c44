/*
 * The host hands in a security model and a callback through initKeyguardViewManager, and passes
 * Bundle options to the show and inflate steps. It also passes its WindowManager.LayoutParams to
 * the two layout methods, which can change the same object in place. The remaining calls are
 * queries that return a flag, a status-bar visibility int or a result in the given int array.
 */
package com.pelvenix.common.manager;

import android.os.Bundle;
import android.view.WindowManager;

import com.pelvenix.common.keyguard.IKeyguardViewManagerCallback;
import com.pelvenix.common.keyguard.JzsKeyguardSecurityModel;
import com.pelvenix.common.keyguard.JzsKeyguardViewBase;

/**
 * What the host keyguard asks of the Jzs keyguard view manager ("JzsKeyguardViewMgr").
 */
public interface IKeyguardViewManager {
    void initKeyguardViewManager(JzsKeyguardSecurityModel securitymodel, IKeyguardViewManagerCallback callback);

    void show(Bundle options);

    void onShowed(Bundle options);

    void inflateKeyguardView(Bundle options);

    void onKeyguardViewInflated(Bundle options, JzsKeyguardViewBase view);

    boolean getInflateKeyguardView(int[] args);

    int getStatusBarVisiableFlag();

    boolean checkIsForceCreateKeyguardLocked();

    void maybeEnableScreenRotation(boolean enableScreenRotation, WindowManager.LayoutParams params);

    void updateKeyguardHostLayoutParams(WindowManager.LayoutParams params);
}
