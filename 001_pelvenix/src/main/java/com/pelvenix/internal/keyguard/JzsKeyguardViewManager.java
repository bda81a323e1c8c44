/*
 * Drives the keyguard's look from its security mode and lockscreen theme. It chooses between a
 * custom host layout and the default one, and gives a default-style view the lock wallpaper as its
 * background. It also adjusts the keyguard window's layout params. Methods that read the callback
 * or security model need initKeyguardViewManager called first. checkIsForceCreateKeyguardLocked
 * records the last security selection and updateKeyguardHostLayoutParams reads it, so the order of
 * these two calls decides the soft input mode.
 */
package com.pelvenix.internal.keyguard;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.pelvenix.common.keyguard.IKeyguardViewManagerCallback;
import com.pelvenix.common.keyguard.JzsKeyguardSecurityModel;
import com.pelvenix.common.keyguard.JzsKeyguardSecurityModel.JzsSecurityMode;
import com.pelvenix.common.keyguard.JzsKeyguardViewBase;
import com.pelvenix.common.manager.IKeyguardViewManager;
import com.pelvenix.common.os.Build;
import com.pelvenix.common.theme.ThemeManager;
import com.pelvenix.internal.R;

public class JzsKeyguardViewManager implements IKeyguardViewManager {
    private final Context mContext;
    private View mKeyguardHost;

    private IKeyguardViewManagerCallback mCallback;
    private JzsKeyguardSecurityModel mQsSecurityModel;

    private boolean mIsDefautLockScreenStyle;

    public JzsKeyguardViewManager(Context context) {
        mContext = context;
    }

    @Override
    public void initKeyguardViewManager(JzsKeyguardSecurityModel securitymodel, IKeyguardViewManagerCallback callback) {
        mCallback = callback;
        mQsSecurityModel = securitymodel;
    }

    @Override
    public void show(Bundle options) {
    }

    @Override
    public void onShowed(Bundle options) {
    }

    protected Context getContext() {
        return mContext;
    }

    private boolean isFullScreenStyle() {
        if (mCallback.getJzsKeyguardViewBase() != null) {
            return mCallback.getJzsKeyguardViewBase().isJzsFullScreenStyle();
        }
        return false;
    }

    private boolean isDefaultStyle() {
        return isDefaultStyle(mQsSecurityModel.getJzsAlternateFor(mQsSecurityModel.getJzsSecurityMode()));
    }

    /**
     * The only non-default case is mode None, outside an alarm boot, with a lockscreen style of 2
     * or more. For example, None with style 1 stays default, and so does any other mode.
     */
    private boolean isDefaultStyle(JzsSecurityMode secMode) {
        if(secMode == JzsSecurityMode.None && !mCallback.isAlarmBoot()){
            if(ThemeManager.getLockscreenStyle() >= 2)
                return false;
        }
        return true;
    }

    @Override
    public void inflateKeyguardView(Bundle options) {
    }

    @Override
    public void onKeyguardViewInflated(Bundle options, JzsKeyguardViewBase view) {
        if (view == null) {
            return;
        }

        // A non-default view receives the security model and update monitor instead, and keeps its
        // own background.
        if(!view.isDefaultStyle()){
            view.setJzsKeyguardSecurityModel(mQsSecurityModel, mCallback.getKeyguardUpdateMonitor());
            return;
        }

        if (Build.isSupportLockscreenWallpaper()) {
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(getContext());
            if (wallpaperManager != null) {
                // The lock-screen wallpaper is tried first. If it is null, getFastDrawable
                // supplies the system wallpaper, and if that is also null the background is left
                // unchanged.
                Drawable lslockWallpaper = wallpaperManager.getDrawable(WallpaperManager.FLAG_LOCK);
                if(lslockWallpaper != null){
                    view.setCustomBackground(lslockWallpaper);
                } else {
                    lslockWallpaper = wallpaperManager.getFastDrawable();
                    if(lslockWallpaper != null) {
                        view.setCustomBackground(lslockWallpaper);
                    }
                }
            }
        }
    }

    @Override
    public boolean getInflateKeyguardView(int[] args) {
        // args needs at least two slots. Index 0 gets the host view id and index 1 the layout id,
        // written only when true is returned; on false args is untouched.
        if(!isDefaultStyle()){
            args[0] = R.id.aa_keyguard_host_view;
            args[1] = R.layout.aa_keyguard_host_view;
            return true;
        }
        return false;
    }

    @Override
    public int getStatusBarVisiableFlag() {
        return LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_TURN_SCREEN_ON;
    }

    @Override
    public boolean checkIsForceCreateKeyguardLocked() {
        // The stored selection starts as Invalid, so the first call returns true unless the mode
        // itself is Invalid. A repeat call with an unchanged mode returns false.
        JzsSecurityMode secMode = mQsSecurityModel.getJzsAlternateFor();
        if (secMode != mQsCurrentSecuritySelection) {
            mQsCurrentSecuritySelection = secMode;
            return true;
        }

        return false;
    }

    /**
     * The last security mode seen by checkIsForceCreateKeyguardLocked, which
     * updateKeyguardHostLayoutParams reads.
     */
    private JzsSecurityMode mQsCurrentSecuritySelection = JzsSecurityMode.Invalid;

    @Override
    public void maybeEnableScreenRotation(boolean enableScreenRotation, LayoutParams params) {
        if (mCallback.getJzsKeyguardViewBase() != null) {
            // This only ever forces portrait. When rotation is enabled or there is no view base,
            // screenOrientation keeps the caller's value.
            if (!mCallback.getJzsKeyguardViewBase().isJzsEnableScreenRotation()) {
                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }

    @Override
    public void updateKeyguardHostLayoutParams(LayoutParams params) {
        // Before checkIsForceCreateKeyguardLocked has run, the selection is Invalid, so this falls
        // to adjust-resize.
        if (mQsCurrentSecuritySelection == JzsSecurityMode.None) {
            params.softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        } else {
            params.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
        if (mCallback.getJzsKeyguardViewBase() != null) {
            if (mCallback.getJzsKeyguardViewBase().isJzsEnableSystemWallpaper()) {
                params.flags |= LayoutParams.FLAG_SHOW_WALLPAPER;
            } else {
                // Without lockscreen wallpaper support, the FLAG_SHOW_WALLPAPER bit is left as the
                // caller set it.
                if (Build.isSupportLockscreenWallpaper()) {
                    params.flags &= ~LayoutParams.FLAG_SHOW_WALLPAPER;
                }
            }
        }
    }
}
