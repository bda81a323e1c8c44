/*
 * Stand-in for the Android 4.x host keyguard's KeyguardViewMediator: it builds the keyguard view
 * manager through its hook, shows the keyguard through it and records what the keyguard view
 * reports back.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.internal.widget.LockPatternUtils;

public class KeyguardViewMediator {
    public interface ViewMediatorCallback {
        void userActivity(long holdMs);

        void keyguardDone(boolean authenticated);

        void keyguardDonePending();

        void setNeedsInput(boolean needsInput);

        void onUserActivityTimeoutChanged();

        void wakeUp();
    }

    protected final Context mContext;
    protected final LockPatternUtils mLockPatternUtils;
    private KeyguardViewManager mKeyguardViewManager;
    /** What the keyguard view last reported. */
    public boolean mShowing;
    public boolean mDonePending;
    public boolean mAuthenticated;

    private final ViewMediatorCallback mViewMediatorCallback = new ViewMediatorCallback() {
        public void userActivity(long holdMs) {
        }

        // Only records the result in this stub; Android's mediator goes on to hide the keyguard
        // and finish its unlock work.
        public void keyguardDone(boolean authenticated) {
            mAuthenticated = authenticated;
            mShowing = false;
        }

        public void keyguardDonePending() {
            mDonePending = true;
        }

        public void setNeedsInput(boolean needsInput) {
        }

        public void onUserActivityTimeoutChanged() {
        }

        public void wakeUp() {
        }
    };

    public KeyguardViewMediator(Context context, LockPatternUtils lockPatternUtils) {
        mContext = context;
        mLockPatternUtils = lockPatternUtils;
    }

    public KeyguardViewManager createJzsKeyguardViewManager(Context context, WindowManager viewManager,
            ViewMediatorCallback callback, LockPatternUtils lockPatternUtils) {
        return new KeyguardViewManager(context, viewManager, callback, lockPatternUtils);
    }

    /**
     * Made on first use here, while Android's mediator builds its view manager in its constructor.
     */
    public KeyguardViewManager getKeyguardViewManager() {
        if (mKeyguardViewManager == null) {
            mKeyguardViewManager = createJzsKeyguardViewManager(mContext,
                    (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE),
                    mViewMediatorCallback, mLockPatternUtils);
        }
        return mKeyguardViewManager;
    }

    /**
     * Shows at once on the caller's thread in this stub, whereas Android's mediator posts the show
     * to its handler.
     */
    public void showLocked(Bundle options) {
        mShowing = true;
        getKeyguardViewManager().show(options);
    }
}
