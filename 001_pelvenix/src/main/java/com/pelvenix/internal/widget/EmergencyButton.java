package com.pelvenix.internal.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.internal.telephony.IccCardConstants;
import com.pelvenix.common.widget.QsLockScreen;
import com.pelvenix.internal.R;

/**
 * The lock screen's emergency call button: shown while a call is up or the SIM is missing or
 * locked.
 */
public class EmergencyButton extends Button {
    private QsLockScreen mQsLockScreen;
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    private IccCardConstants.State mSimState = IccCardConstants.State.READY;

    public EmergencyButton(Context context) {
        this(context, null);
    }

    public EmergencyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ic_emergency_button_bg);
        updateVisibility();
    }

    public void setQsLockScreen(QsLockScreen lockScreen) {
        mQsLockScreen = lockScreen;
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
        updateVisibility();
    }

    public void onRefreshCarrierInfoGemini(CharSequence plmn, CharSequence spn, int simId) {
        updateVisibility();
    }

    public void onPhoneStateChanged(int phoneState) {
        mPhoneState = phoneState;
        updateVisibility();
    }

    public void onSimStateChanged(IccCardConstants.State simState) {
        mSimState = simState;
        updateVisibility();
    }

    public void onSimStateChangedGemini(IccCardConstants.State simState, int simId) {
        onSimStateChanged(simState);
    }

    private void updateVisibility() {
        boolean show = mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK
                || mSimState == IccCardConstants.State.ABSENT
                || mSimState == IccCardConstants.State.PIN_REQUIRED
                || mSimState == IccCardConstants.State.PUK_REQUIRED;
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
