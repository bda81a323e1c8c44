/*
 * Hosts the keyguard and hands its visible lock screen, key handling and look to a QsLockScreen
 * object. That object comes from the plugin manager's default "lockscreen" plugin, or from
 * QsLockScreenDefault when none is available. The lock screen is created lazily on the first
 * showLockScreen call (normally from onFinishInflate) and then reused. Screen on/off, show and
 * cleanUp calls are passed on to it as pause and resume events. While the view is attached,
 * KeyguardUpdateMonitor events fan out to the lock screen and to carrier, message and emergency
 * child views found by tag. Unlock requests from the lock screen become keyguardDone or
 * keyguardDonePending calls on the mediator callback.
 */
package com.pelvenix.internal.policy.impl.keyguard;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.internal.policy.impl.keyguard.KeyguardHostView;
import com.android.internal.policy.impl.keyguard.KeyguardSecurityCallback;
import com.android.internal.policy.impl.keyguard.KeyguardSecurityModel;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitorCallback;
import com.android.internal.policy.impl.keyguard.KeyguardViewBase;
import com.android.internal.telephony.IccCardConstants;
import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.plugin.IPlugin;
import com.pelvenix.common.plugin.IPluginManager;
import com.pelvenix.common.widget.JzsLockScreenCallback;
import com.pelvenix.common.widget.QsLockScreen;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.internal.widget.EmergencyButton;
import com.pelvenix.internal.widget.KeyguardMessageArea;
import com.pelvenix.internal.widget.MediatekCarrierText;

/**
 * Also serves as the JzsLockScreenCallback handed to the lock screen when its view is inflated, so
 * the lock screen calls back into gotoUnlock, launchCamera and the telephony getters below.
 */
public class JzsKeyguardHostView extends KeyguardViewBase implements JzsLockScreenCallback{
    protected static final boolean DEBUG = false;
    protected static final String TAG = "Jzs.QsKeyguardHostView";

    public JzsKeyguardHostView(Context context) {
        this(context, null);
    }

    /**
     * Only sets up collaborators and creates no UI; the lock screen is built later by
     * showLockScreen. A null plugin manager is tolerated because createJzsLockScreen then uses the
     * default lock screen.
     */
    public JzsKeyguardHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLockPatternUtils = new LockPatternUtils(context);
        mSafeModeEnabled = context.getPackageManager().isSafeMode();
        mSecurityModel = new KeyguardSecurityModel(context);
        mPluginManager = (IPluginManager) new ComplexManager(context).getSystemService("JzsPluginManagerServ");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach keeps update events from reaching child
        // views while the host is off-window. The lock screen only gets its own attach call if it
        // already exists.
        KeyguardUpdateMonitor.getInstance(mContext).registerCallback(mUpdateMonitorCallbacks);
        if (mQsLockScreen != null) {
            mQsLockScreen.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance(mContext).removeCallback(mUpdateMonitorCallbacks);
        if (mQsLockScreen != null) {
            mQsLockScreen.onDetachedFromWindow();
        }
    }

    public void setLockPatternUtils(LockPatternUtils utils) {
        mLockPatternUtils = utils;
    }

    /**
     * Does nothing at all while no lock screen exists: neither the wallpaper fallback nor the
     * superclass runs. If the lock screen returns true, it has handled the background. If it
     * returns false, the lock wallpaper is used, and only when that drawable is null does the
     * superclass reset run.
     */
    @Override
    public void resetBackground() {
        if (DEBUG) Log.d(TAG, "resetBackground");

        // Fall back to the lockscreen wallpaper when the lockscreen does not set its own background.
        if (mQsLockScreen != null && !mQsLockScreen.resetBackground(this)) {
            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            if (wm != null) {
                Drawable dr = wm.getDrawable(WallpaperManager.FLAG_LOCK);
                if (dr != null) {
                    this.setBackground(dr);
                    return;
                }
            }
            
            super.resetBackground();
        }
    }

    /**
     * The turningOff flag that showLockScreen receives is used only in its debug log, so screen
     * state does not change what is shown here. Clearing mIsVerifyUnlockOnly undoes the flag that
     * verifyUnlock sets for pattern, PIN or password modes.
     */
    public void reset() {
        if (DEBUG) Log.d(TAG, "reset()");
        showLockScreen(!mScreenOn);
        mIsVerifyUnlockOnly = false; // reset
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Creating the lock screen at inflation means setNeedsInput is reported only if the
        // mediator callback is already set now. That report happens once, inside the creation
        // branch, and later showLockScreen calls never repeat it.
        showLockScreen(false);
    }

    public void onScreenTurnedOff() {
        if (DEBUG) Log.d(TAG, "screen off");
        mScreenOn = false;
        KeyguardUpdateMonitor.getInstance(mContext).setAlternateUnlockEnabled(true);
        // The lock screen is made visible before it is paused, so it is already in place when the
        // screen comes back on.
        showLockScreen(true);
        
        if (mQsLockScreen != null) {
            mQsLockScreen.onPause();
        }
    }
    
    public void onScreenTurnedOn() {
        if (DEBUG) Log.d(TAG, "screen on");
        mScreenOn = true;
        showLockScreen(false);
        
        if (mQsLockScreen != null) {
            // The screen-on path and show() pass different values to onResume, and both resume
            // only after showLockScreen has ensured the lock screen exists.
            mQsLockScreen.onResume(1);
        }
        
        requestLayout();
    }
    
    public void show() {
        if (DEBUG) Log.d(TAG, "show()");
        showLockScreen(false);
        if (mQsLockScreen != null) {
            mQsLockScreen.onResume(2);
        }
    }
    
    /**
     * The first call creates the lock screen, inflates and adds its view, looks up the tagged
     * child views, resets the background and reports needsInput. Every call, including that first
     * one, then makes the lock screen's root view visible. Nothing in this class hides it again.
     */
    private void showLockScreen(boolean turningOff) {
        if (DEBUG) Log.d(TAG, "showLockScreen " + turningOff);

        if (mQsLockScreen == null) {
            createJzsLockScreen();
            if (mQsLockScreen != null) {
                View v = mQsLockScreen.inflateLockscreenView(this, this);
                if (v != null) {
                    addView(v);

                    // findViewWithTag yields null when a layout lacks the tag. The field then
                    // stays null, and each update callback skips that view.
                    mMediatekCarrierText = (MediatekCarrierText) v.findViewWithTag("keyguard_carrier_view_ctrl");
                    mKeyguardMessageArea = (KeyguardMessageArea) v.findViewWithTag("keyguard_message_view_ctrl");
                    mEmergencyButton = (EmergencyButton) v.findViewWithTag("keyguard_emergencybutton_ctrl");
                    if (mEmergencyButton != null) {
                        mEmergencyButton.setQsLockScreen(mQsLockScreen);
                    }
                }

                // Runs after the lock screen exists, because resetBackground does nothing while
                // mQsLockScreen is null.
                resetBackground();

                boolean needsInput = mQsLockScreen.needsInput();
                if (mViewMediatorCallback != null) {
                    mViewMediatorCallback.setNeedsInput(needsInput);
                }
            }
        }
        
        if (mQsLockScreen != null) {
            View v = mQsLockScreen.getRootView();
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * With no lock screen yet, the system wallpaper is reported as enabled.
     */
    public boolean isJzsEnableSystemWallpaper() {
        if (mQsLockScreen != null) {
            return mQsLockScreen.isEnableSystemWallpaper();
        }
        return true;
    }
    
    @Override
    public boolean isJzsFullScreenStyle() {
        if (mQsLockScreen != null) {
            return mQsLockScreen.isFullScreenStyle();
        }
        
        return super.isJzsFullScreenStyle();
    }
    
    @Override
    public boolean isJzsEnableScreenRotation() {
        if (mQsLockScreen != null) {
            return mQsLockScreen.isEnableScreenRotation();
        }
        
        return super.isJzsEnableScreenRotation();
    }
    
    /**
     * 0 when no lock screen exists; otherwise the lock screen's own animation value is returned.
     */
    @Override
    public int getJzsLockWindowAnimations() {
        if (mQsLockScreen != null) {
            return mQsLockScreen.getLockWindowAnimations();
        }
        
        return 0;
    }
    
    /**
     * The key code is only logged; any key simply asks the mediator to wake up.
     */
    public void wakeWhenReadyTq(int keyCode) {
        if (DEBUG) Log.d(TAG, "wakeWhenReadyTq(" + keyCode + ")");
        if (mViewMediatorCallback != null) {
            mViewMediatorCallback.wakeUp();
        }
    }
    
    /**
     * Three outcomes. No security finishes the keyguard as authenticated. Pattern, PIN or password
     * only sets mIsVerifyUnlockOnly, which mCallback reports back and reset() clears. Any other
     * mode finishes the keyguard with false.
     */
    public void verifyUnlock() {
        KeyguardSecurityModel.SecurityMode mode = mSecurityModel.getSecurityMode();
        if (mode == KeyguardSecurityModel.SecurityMode.None) {
            if (mViewMediatorCallback != null) {
                if (DEBUG) Log.d(TAG, "KeyguardHostView.verifyUnlock : SecurityMode.None");
                mViewMediatorCallback.keyguardDone(true);
            }
        } else if (mode == KeyguardSecurityModel.SecurityMode.Pattern
                || mode == KeyguardSecurityModel.SecurityMode.PIN
                || mode == KeyguardSecurityModel.SecurityMode.Password) {
            mIsVerifyUnlockOnly = true;
        } else {
            if (mViewMediatorCallback != null) {
                if (DEBUG) Log.d(TAG, "KeyguardHostView.verifyUnlock : " + mode);
                mViewMediatorCallback.keyguardDone(false);
            }
        }
    }
    
    /**
     * mQsLockScreen is not nulled, so a later showLockScreen reuses the cleaned-up instance rather
     * than creating a new one. With mLockPatternUtils null, launchCamera does nothing and the
     * attempt reports skip LockPatternUtils.
     */
    public void cleanUp() {
        if (mQsLockScreen != null) {
            mQsLockScreen.onPause();
            mQsLockScreen.cleanUp();
        }
        mLockPatternUtils = null;
    }
    
    /**
     * -1 until gotoUnlock takes its no-action path, which sets it to 30000.
     */
    public long getUserActivityTimeout() {
        return mUserActivityTimeout;
    }
    
    public boolean isAlarmUnlockScreen() {
        return false;
    }

    /**
     * A null drawable falls back to the lockscreen drawable, then to the fast drawable only when
     * backupWallpaper is set. If the result is still null, the current background is left
     * unchanged.
     */
    public void setLockScreenWallpaper(Drawable drawable, boolean backupWallpaper) {
        if (drawable == null) {
            if (DEBUG) Log.d(TAG, "revert to default wallpaper");
            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            drawable = wm.getDrawable(WallpaperManager.FLAG_LOCK);
            if (drawable == null) {
                if (backupWallpaper) {
                    drawable = wm.getFastDrawable();
                }
            }
        }
        
        if (drawable != null) {
            // When attached, the parent receives the drawable rather than this view. The
            // background is then drawn behind the whole host, and this view's own background is
            // left as is.
            View hostView = (View) super.getParent();
            if (hostView != null) {
                hostView.setBackgroundDrawable(drawable);
            } else {
                super.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Every key event goes to the lock screen and the superclass is never consulted. With no lock
     * screen, false reports the event as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mQsLockScreen != null) {
            return mQsLockScreen.dispatchKeyEvent(event);
        }
        
        return false;
    }
    
    /**
     * Null until the first showLockScreen call; afterwards only createJzsLockScreen replaces it.
     */
    private QsLockScreen mQsLockScreen;
    private Context mContext;
    private IPluginManager mPluginManager;
    /**
     * showLockScreen calls this only when mQsLockScreen is null, so on that path the pause branch
     * below has nothing to do. A plugin whose createInstance returns null is logged, and the
     * default lock screen is used instead. As a result, mQsLockScreen is non-null whenever this
     * returns.
     */
    private void createJzsLockScreen() {
        // Clean up old lockscreen instance.
        if (mQsLockScreen != null) {
            mQsLockScreen.onPause();
            mQsLockScreen = null;
        }

        if (mPluginManager != null) {
            IPlugin plugin = mPluginManager.getDefaultPlugin("lockscreen", 2);
            if (DEBUG) Log.d(TAG, "plugin/lockscreen=" + plugin);
            if (plugin != null) {
                mQsLockScreen = plugin.createInstance(mContext);
                if (mQsLockScreen == null) {
                    Log.e(TAG, "create lockscreen object fail: " + plugin);
                }
            }
        }
        
        // create default plugin if none lockscreen plugin defined.
        if (mQsLockScreen == null) {
            mQsLockScreen = new QsLockScreenDefault(mContext);
        }
    }
    
    // OnDismissAction: keyguard unlock action
    private QsLockScreen.OnDismissAction mDismissAction;
    /**
     * Refers to the host's own action set through setOnDismissAction, not the
     * KeyguardSecurityCallback one, which mCallback ignores.
     */
    private boolean hasOnDismissAction() {
        return mDismissAction != null;
    }
    
    public void setOnDismissAction(QsLockScreen.OnDismissAction action) {
        mDismissAction = action;
    }
    
    /**
     * The dismiss action runs at most once, because it is cleared after use. If it returns true,
     * the mediator gets keyguardDonePending and the timeout is unchanged. If there is no action or
     * it returns false, the timeout becomes 30000 ms before the change is announced, so
     * getUserActivityTimeout already returns 30000 at that point; then keyguardDone(true) follows.
     */
    public void gotoUnlock() {
        if (DEBUG) Log.d(TAG, "gotoUnlock hasAction=" + hasOnDismissAction());
        boolean hasAction = false;
        if (hasOnDismissAction()) {
            hasAction = mDismissAction.onDismiss();
            mDismissAction = null;
        }
        
        if (mViewMediatorCallback != null) {
            if (hasAction) {
                mViewMediatorCallback.keyguardDonePending();
            } else {
                mUserActivityTimeout = 30000;
                mViewMediatorCallback.onUserActivityTimeoutChanged();
                mViewMediatorCallback.keyguardDone(true);
            }
        }
    }
    
    /**
     * Pokes user activity with a 1 ms value through the mediator; nothing happens when no mediator
     * callback is set.
     */
    public void dismissTimeOut() {
        if (mViewMediatorCallback != null) {
            mViewMediatorCallback.userActivity(1L);
        }
    }
    
    /**
     * Launches the secure camera intent when the lock is secure, the normal one otherwise.
     */
    public void launchCamera() {
        // Both intents are rebuilt on each call, and only the secure one is excluded from recents.
        // If cleanUp has already nulled mLockPatternUtils, no camera is launched.
        int flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        Intent SECURE_CAMERA_INTENT =
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE).addFlags(flags);
        Intent INSECURE_CAMERA_INTENT =
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        if (mLockPatternUtils != null) {
            if (mLockPatternUtils.isSecure(UserHandle.myUserId())) {
                launchActivity(SECURE_CAMERA_INTENT);
            } else {
                launchActivity(INSECURE_CAMERA_INTENT);
            }
        }
    }
    
    /**
     * Launches the activity for the given intent and dismisses the keyguard
     * once the activity is shown.
     * @param intent The intent to launch.
     */
    public void launchActivity(Intent intent) {
        // Adds the flags to the caller's own Intent object, so the caller sees the change.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The keyguard dismissal is requested before the activity starts. A RemoteException is
        // only logged, and the activity is still started while the keyguard stays up.
        dismissKeyguardOnNextActivity();
        mContext.startActivity(intent);
    }
    
    private void dismissKeyguardOnNextActivity() {
        if (DEBUG) Log.d(TAG, "Dismissing keyguard on next activity");
        try {
            WindowManagerGlobal.getWindowManagerService().dismissKeyguard(null, null);
        } catch (RemoteException e) {
            Log.w(TAG, "can't dismiss keyguard on launch");
        }
    }
    
    public int getPhoneState() {
        return KeyguardUpdateMonitor.getInstance(mContext).getPhoneState();
    }
    
    public String getSimState() {
        // The SIM state is handed over as its String.valueOf text, matching the strings the update
        // callbacks send to the lock screen.
        return String.valueOf(KeyguardUpdateMonitor.getInstance(mContext).getSimState());
    }
    
    public String getSimState(int simId) {
        return String.valueOf(KeyguardUpdateMonitor.getInstance(mContext).getSimState(simId));
    }
    
    public CharSequence getTelephonyPlmn(int simId) {
        return KeyguardUpdateMonitor.getInstance(mContext).getTelephonyPlmn(simId);
    }
    
    public CharSequence getTelephonySpn(int simId) {
        return KeyguardUpdateMonitor.getInstance(mContext).getTelephonySpn(simId);
    }
    
    //-------------------------------------------------
    // private fields
    //-------------------------------------------------
    private int mUserActivityTimeout = -1;
    private LockPatternUtils mLockPatternUtils;
    private KeyguardSecurityModel mSecurityModel;
    private boolean mSafeModeEnabled;
    /**
     * Starts false until onScreenTurnedOn, so a reset before the first screen-on passes true to
     * showLockScreen.
     */
    private boolean mScreenOn;
    
    /**
     * Set only by verifyUnlock and cleared only by reset().
     */
    private boolean mIsVerifyUnlockOnly;

    private MediatekCarrierText mMediatekCarrierText;
    private KeyguardMessageArea mKeyguardMessageArea;
    private EmergencyButton mEmergencyButton;

    /**
     * Each event goes to whichever of the carrier text, emergency button, message area and lock
     * screen exist and accept it. Null checks are needed because tagged views may be absent and
     * events can arrive before the lock screen is created. The carrier and emergency views get
     * IccCardConstants.State objects, while the lock screen gets their String.valueOf text.
     */
    private KeyguardUpdateMonitorCallback mUpdateMonitorCallbacks = new KeyguardUpdateMonitorCallback() {
        public void onBootCompleted() {
        }
        
        public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
            if (mMediatekCarrierText != null) {
               mMediatekCarrierText.onRefreshCarrierInfo(plmn, spn);
            }
            if (mEmergencyButton != null) {
               mEmergencyButton.onRefreshCarrierInfo(plmn, spn);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onRefreshCarrierInfo(plmn, spn);
            }
        }
        
        public void onRefreshCarrierInfoGemini(CharSequence plmn, CharSequence spn, int simId) {
            if (mMediatekCarrierText != null) {
               mMediatekCarrierText.onRefreshCarrierInfoGemini(plmn, spn, simId);
            }
            if (mEmergencyButton != null) {
               mEmergencyButton.onRefreshCarrierInfoGemini(plmn, spn, simId);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onRefreshCarrierInfoGemini(plmn, spn, simId);
            }
        }
        
        public void onPhoneStateChanged(int phoneState) {
            if (mMediatekCarrierText != null) {
                mMediatekCarrierText.onPhoneStateChanged(phoneState);
            }
            if (mEmergencyButton != null) {
                mEmergencyButton.onPhoneStateChanged(phoneState);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onPhoneStateChanged(phoneState);
            }
        }
        
        public void onSimStateChanged(IccCardConstants.State simState) {
            if (mMediatekCarrierText != null) {
                mMediatekCarrierText.onSimStateChanged(simState);
            }
            if (mEmergencyButton != null) {
                mEmergencyButton.onSimStateChanged(simState);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onSimStateChanged(String.valueOf(simState));
            }
        }
        
        public void onSimStateChangedGemini(IccCardConstants.State simState, int simId) {
            if (mMediatekCarrierText != null) {
                mMediatekCarrierText.onSimStateChangedGemini(simState, simId);
            }
            if (mEmergencyButton != null) {
                mEmergencyButton.onSimStateChangedGemini(simState, simId);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onSimStateChangedGemini(String.valueOf(simState), simId);
            }
        }
        
        // The emergency button does not receive network search updates.
        public void onSearchNetworkUpdate(int simId, boolean switchOn) {
            if (mMediatekCarrierText != null) {
                mMediatekCarrierText.onSearchNetworkUpdate(simId,switchOn);
            }
            if (mQsLockScreen != null) {
                mQsLockScreen.onSearchNetworkUpdate(simId, switchOn);
            }
        }
        
        public void onTimeChanged() {
            if (mQsLockScreen != null) {
                mQsLockScreen.refreshDateTime();
            }
        }
        
        // The lock screen is refreshed only when the keyguard becomes visible; hiding triggers
        // nothing.
        public void onKeyguardVisibilityChanged(boolean showing) {
            if (DEBUG) Log.d(TAG, "onKeyguardVisibilityChanged: showing = " + showing);
            if (mQsLockScreen != null) {
                // Note: Only show status on lockscreen showing.
                if (showing) {
                    mQsLockScreen.refresh();
                }
            }
        }
        
        public void onRefreshBatteryInfo(KeyguardUpdateMonitor.BatteryStatus status) {
            if (mQsLockScreen != null) {
                // The lock screen receives plugged, charged, low and level, and the message area
                // also receives the raw status value.
                mQsLockScreen.refreshBatteryStringAndIcon(status.isPluggedIn(), status.isCharged(), status.isBatteryLow(), status.level);
            }
            if (mKeyguardMessageArea != null) {
                mKeyguardMessageArea.refreshBatteryStringAndIcon(status.isPluggedIn(), status.isCharged(), status.isBatteryLow(), status.level, status.status);
            }
        }
        
        public void onRingerModeChanged(int state) {
            if (mQsLockScreen != null) {
                mQsLockScreen.onRingerModeChanged(state);
            }
        }        
    };

    public boolean isSimLocked() {
        return KeyguardUpdateMonitor.getInstance(mContext).isSimLocked();
    }

    public CharSequence getTelephonyPlmn() {
        return KeyguardUpdateMonitor.getInstance(mContext).getTelephonyPlmn();
    }
    
    public CharSequence getTelephonySpn() {
        return KeyguardUpdateMonitor.getInstance(mContext).getTelephonySpn();
    }
    
    public boolean dmIsLocked() {
        return KeyguardUpdateMonitor.getInstance(mContext).dmIsLocked();
    }

    //--------------------------------------------------------------------------
    // KeyguardSecurityCallback
    //--------------------------------------------------------------------------
    private KeyguardSecurityCallback mCallback = new KeyguardSecurityCallback() {
        // Relays security view events to the mediator callback and to the failed-attempt counters.
        public void userActivity(long timeout) {
            if (mViewMediatorCallback != null) {
                mViewMediatorCallback.userActivity(timeout);
            }
        }

        // An unauthenticated dismiss is ignored unless the current security mode is None. Either
        // accepted case goes through gotoUnlock, so the host's dismiss action still runs first.
        public void dismiss(boolean authenticated) {
            if (authenticated
                    || mSecurityModel.getSecurityMode() == KeyguardSecurityModel.SecurityMode.None) {
                gotoUnlock();
            }
        }

        public boolean isVerifyUnlockOnly() {
            return mIsVerifyUnlockOnly;
        }
        
        // The update monitor's counter is always cleared. LockPatternUtils is told of the success
        // only while it has not been nulled by cleanUp.
        public void reportSuccessfulUnlockAttempt() {
            KeyguardUpdateMonitor.getInstance(mContext).clearFailedUnlockAttempts();
            if (mLockPatternUtils != null) {
                mLockPatternUtils.reportSuccessfulPasswordAttempt(UserHandle.myUserId());
            }
        }
        
        public void reportFailedUnlockAttempt() {
            KeyguardUpdateMonitor.getInstance(mContext).reportFailedUnlockAttempt();
            if (mLockPatternUtils != null) {
                mLockPatternUtils.reportFailedPasswordAttempt(UserHandle.myUserId());
            }
        }

        // Read from the update monitor's count, which the two report methods above keep up to
        // date.
        public int getFailedAttempts() {
            return KeyguardUpdateMonitor.getInstance(mContext).getFailedUnlockAttempts();
        }
        
        public void showBackupSecurity() {
        }

        // The security callback's dismiss action is ignored and hasOnDismissAction reports none.
        // Only the action set on the host through setOnDismissAction ever runs.
        public void setOnDismissAction(KeyguardHostView.OnDismissAction action) {
        }
        
        public boolean hasOnDismissAction() {
            return false;
        }

        public void updateKeyguardLayerVisibility(boolean visible) {
        }

        public void updateClipChildren(boolean clipChildren) {
        }
    };
}
