/*
 * A subclass gives the layout id and may return a control from getQsLockScreenCtrlInterface.
 * inflateLockscreenView stores the host callback, inflates the layout, asks for that control and
 * passes it the same callback. The root view is kept for getRootView and key dispatch, and the
 * other members are defaults the host reads or calls.
 */
package com.pelvenix.common.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of lock-screen plugins: inflates its layout into the keyguard host and hands the host to
 * the layout's control. The hooks below do nothing unless a plugin overrides them.
 */
public abstract class QsLockScreen {
    public interface OnDismissAction {
        /** @return true if the action finishes the unlock itself. */
        boolean onDismiss();
    }

    protected final Context mContext;
    /**
     * Set on each inflate and null before then, so subclasses can only use it after
     * inflateLockscreenView.
     */
    protected JzsLockScreenCallback mCallback;
    private View mRootView;
    private QsLockScreenCtrlInterface mCtrl;

    public QsLockScreen(Context context) {
        mContext = context;
    }

    public abstract int getLayoutResource();

    protected QsLockScreenCtrlInterface getQsLockScreenCtrlInterface(View parent) {
        return null;
    }

    public View inflateLockscreenView(ViewGroup host, JzsLockScreenCallback callback) {
        mCallback = callback;
        // attachToRoot is false: the host only supplies layout params, and the caller adds the
        // returned view itself.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutResource(), host, false);
        // Called after inflation so a subclass can find its control inside the new root; the
        // default null means no control gets the callback.
        mCtrl = getQsLockScreenCtrlInterface(mRootView);
        if (mCtrl != null) {
            mCtrl.setJzsLockScreenCallback(callback);
        }
        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }

    /** @return true if the lock screen set the host's background itself. */
    public boolean resetBackground(View host) {
        return false;
    }

    /**
     * Defaults are: no input, system wallpaper on, full screen, no rotation and animation id 0.
     */
    public boolean needsInput() {
        return false;
    }

    public boolean isEnableSystemWallpaper() {
        return true;
    }

    public boolean isFullScreenStyle() {
        return true;
    }

    public boolean isEnableScreenRotation() {
        return false;
    }

    public int getLockWindowAnimations() {
        return 0;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Before inflation there is no root view, so keys are reported as not handled.
        return mRootView != null && mRootView.dispatchKeyEvent(event);
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void onPause() {
    }

    public void onResume(int reason) {
    }

    public void cleanUp() {
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    public void onRefreshCarrierInfoGemini(CharSequence plmn, CharSequence spn, int simId) {
    }

    public void onPhoneStateChanged(int phoneState) {
    }

    public void onSimStateChanged(String simState) {
    }

    public void onSimStateChangedGemini(String simState, int simId) {
    }

    public void onSearchNetworkUpdate(int simId, boolean switchOn) {
    }

    public void refreshDateTime() {
    }

    public void refresh() {
    }

    public void refreshBatteryStringAndIcon(boolean pluggedIn, boolean charged, boolean batteryLow, int level) {
    }

    public void onRingerModeChanged(int state) {
    }
}
