/*
 * Stand-in for the Android 4.x host keyguard's KeyguardUpdateMonitor: one per process, it keeps
 * the SIM state, carrier info and call state it is told and dispatches them, and battery changes,
 * to the registered callbacks. This machine has no phone: until told, the call state is idle and
 * there is no network name.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.os.BatteryManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IccCardConstants;

import java.util.ArrayList;

public class KeyguardUpdateMonitor {
    private static KeyguardUpdateMonitor sInstance;

    private final ArrayList<KeyguardUpdateMonitorCallback> mCallbacks =
            new ArrayList<KeyguardUpdateMonitorCallback>();
    private IccCardConstants.State mSimState = IccCardConstants.State.READY;
    private CharSequence mTelephonyPlmn;
    private CharSequence mTelephonySpn;
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    private int mFailedAttempts;

    public static class BatteryStatus {
        public final int status;
        public final int level;
        public final int plugged;

        public BatteryStatus(int status, int level, int plugged) {
            this.status = status;
            this.level = level;
            this.plugged = plugged;
        }

        public boolean isPluggedIn() {
            return plugged != 0;
        }

        public boolean isCharged() {
            return status == BatteryManager.BATTERY_STATUS_FULL || level >= 100;
        }

        public boolean isBatteryLow() {
            return level < 20;
        }
    }

    /**
     * The context is ignored in this stub, while Android's KeyguardUpdateMonitor keeps it and
     * registers its broadcast receivers when the instance is first made.
     */
    public static synchronized KeyguardUpdateMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeyguardUpdateMonitor();
        }
        return sInstance;
    }

    /** An alarm boot (power-off alarm) is reported by the boot reason property. */
    public static boolean isAlarmBoot() {
        return "1".equals(SystemProperties.get("sys.boot.reason"));
    }

    /**
     * Only adds the callback here; Android's monitor also sends a newly registered callback the
     * current battery, time, phone and SIM state at once.
     */
    public void registerCallback(KeyguardUpdateMonitorCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(KeyguardUpdateMonitorCallback callback) {
        mCallbacks.remove(callback);
    }

    /** A copy, so that a callback may remove itself while it is called. */
    private ArrayList<KeyguardUpdateMonitorCallback> callbacks() {
        return new ArrayList<KeyguardUpdateMonitorCallback>(mCallbacks);
    }

    /**
     * The dispatch methods call each callback at once on the caller's thread, while Android's
     * monitor learns of these changes from broadcasts and calls back through its handler.
     */
    public void dispatchBatteryStatus(BatteryStatus status) {
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onRefreshBatteryInfo(status);
        }
    }

    public void dispatchSimState(IccCardConstants.State state) {
        mSimState = state;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onSimStateChanged(state);
        }
    }

    public void dispatchCarrierInfo(CharSequence plmn, CharSequence spn) {
        mTelephonyPlmn = plmn;
        mTelephonySpn = spn;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onRefreshCarrierInfo(plmn, spn);
        }
    }

    public void dispatchPhoneState(int phoneState) {
        mPhoneState = phoneState;
        for (KeyguardUpdateMonitorCallback cb : callbacks()) {
            cb.onPhoneStateChanged(phoneState);
        }
    }

    public void setAlternateUnlockEnabled(boolean enabled) {
    }

    public int getPhoneState() {
        return mPhoneState;
    }

    public IccCardConstants.State getSimState() {
        return mSimState;
    }

    public IccCardConstants.State getSimState(int simId) {
        return mSimState;
    }

    public CharSequence getTelephonyPlmn() {
        return mTelephonyPlmn;
    }

    public CharSequence getTelephonySpn() {
        return mTelephonySpn;
    }

    public CharSequence getTelephonyPlmn(int simId) {
        return mTelephonyPlmn;
    }

    public CharSequence getTelephonySpn(int simId) {
        return mTelephonySpn;
    }

    public boolean isSimLocked() {
        return mSimState == IccCardConstants.State.PIN_REQUIRED
                || mSimState == IccCardConstants.State.PUK_REQUIRED;
    }

    public boolean dmIsLocked() {
        return false;
    }

    public void clearFailedUnlockAttempts() {
        mFailedAttempts = 0;
    }

    public void reportFailedUnlockAttempt() {
        mFailedAttempts++;
    }

    public int getFailedUnlockAttempts() {
        return mFailedAttempts;
    }
}
