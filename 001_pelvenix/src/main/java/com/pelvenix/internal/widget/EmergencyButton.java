/*
 * Keeps the latest call state and SIM state pushed in by the lock screen's update callbacks and
 * recomputes visibility after every change, so each callback only stores its input and then calls
 * updateVisibility. Carrier-info callbacks change neither state but still trigger the
 * recomputation. The click listener set in the constructor is the only path to the dialer.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.internal.telephony.IccCardConstants;
import com.pelvenix.common.widget.QsLockScreen;
import com.pelvenix.internal.R;

/**
 * The lock screen's emergency call button: shown while a call is up or the SIM is missing or
 * locked; a tap starts the emergency dialer.
 */
public class EmergencyButton extends Button {
    private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";

    private QsLockScreen mQsLockScreen;
    /**
     * These start as idle and READY, so the updateVisibility call at the end of the constructor
     * hides the button until a callback reports a call or a SIM problem.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    private IccCardConstants.State mSimState = IccCardConstants.State.READY;

    public EmergencyButton(Context context) {
        this(context, null);
    }

    public EmergencyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.ic_emergency_button_bg);
        // A tap starts the emergency dialer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
                // NEW_TASK lets the start succeed from a context that is not an activity, and
                // EXCLUDE_FROM_RECENTS keeps the dialer out of the recent tasks list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                getContext().startActivity(intent);
            }
        });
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

    /**
     * The SIM id is dropped, so whichever SIM reports last sets the single stored state.
     */
    public void onSimStateChangedGemini(IccCardConstants.State simState, int simId) {
        onSimStateChanged(simState);
    }

    private void updateVisibility() {
        // The button shows if any one of these holds: a call is off hook, or the SIM is absent,
        // needs a PIN or needs a PUK. Any other SIM state, such as NETWORK_LOCKED, hides it while
        // the phone is idle. GONE rather than INVISIBLE frees the button's layout space.
        boolean show = mPhoneState == TelephonyManager.CALL_STATE_OFFHOOK
                || mSimState == IccCardConstants.State.ABSENT
                || mSimState == IccCardConstants.State.PIN_REQUIRED
                || mSimState == IccCardConstants.State.PUK_REQUIRED;
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
