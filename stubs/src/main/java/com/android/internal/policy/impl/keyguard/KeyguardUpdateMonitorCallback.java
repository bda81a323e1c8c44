/*
 * Stand-in for the Android 4.x host keyguard's KeyguardUpdateMonitorCallback.
 */
package com.android.internal.policy.impl.keyguard;

import com.android.internal.telephony.IccCardConstants;

public class KeyguardUpdateMonitorCallback {
    public void onRefreshBatteryInfo(KeyguardUpdateMonitor.BatteryStatus status) {
    }

    public void onTimeChanged() {
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
    }

    public void onRefreshCarrierInfoGemini(CharSequence plmn, CharSequence spn, int simId) {
    }

    public void onRingerModeChanged(int state) {
    }

    public void onPhoneStateChanged(int phoneState) {
    }

    public void onKeyguardVisibilityChanged(boolean showing) {
    }

    public void onSimStateChanged(IccCardConstants.State simState) {
    }

    public void onSimStateChangedGemini(IccCardConstants.State simState, int simId) {
    }

    public void onSearchNetworkUpdate(int simId, boolean switchOn) {
    }

    public void onBootCompleted() {
    }
}
