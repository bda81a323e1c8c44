/*
 * Stores the latest PLMN, SPN and SIM state from the lock screen callbacks and rebuilds the text
 * from them on each change. A SIM problem message takes precedence over the network names.
 * Otherwise the two names are joined, or whichever one exists is shown. A network search that is
 * switched on overrides the text until it is switched off or another update arrives.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.internal.telephony.IccCardConstants;
import com.pelvenix.internal.R;

/**
 * The lock screen's carrier line: the network name from PLMN and SPN, or the SIM state's message.
 */
public class MediatekCarrierText extends TextView {
    /**
     * Both names may be null until the first carrier refresh; TextUtils treats null as empty.
     */
    private CharSequence mPlmn;
    private CharSequence mSpn;
    private IccCardConstants.State mSimState = IccCardConstants.State.READY;

    public MediatekCarrierText(Context context) {
        this(context, null);
    }

    public MediatekCarrierText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshCarrierInfo(CharSequence plmn, CharSequence spn) {
        mPlmn = plmn;
        mSpn = spn;
        updateCarrierText();
    }

    /**
     * simId is dropped, so whichever SIM reports last fills the single pair of names.
     */
    public void onRefreshCarrierInfoGemini(CharSequence plmn, CharSequence spn, int simId) {
        onRefreshCarrierInfo(plmn, spn);
    }

    /**
     * The phone state is not stored; the call only re-renders the text.
     */
    public void onPhoneStateChanged(int phoneState) {
        updateCarrierText();
    }

    public void onSimStateChanged(IccCardConstants.State simState) {
        mSimState = simState;
        updateCarrierText();
    }

    public void onSimStateChangedGemini(IccCardConstants.State simState, int simId) {
        onSimStateChanged(simState);
    }

    public void onSearchNetworkUpdate(int simId, boolean switchOn) {
        if (switchOn) {
            setText(R.string.network_searching);
        } else {
            updateCarrierText();
        }
    }

    private void updateCarrierText() {
        // Zero marks the case with no SIM message, because Android resource ids are nonzero.
        int message = 0;
        switch (mSimState) {
            case ABSENT:
                message = R.string.lockscreen_missing_sim_message_short;
                break;
            case PIN_REQUIRED:
                message = R.string.lockscreen_sim_locked_message;
                break;
            case PUK_REQUIRED:
                message = R.string.lockscreen_sim_puk_locked_message;
                break;
            case NETWORK_LOCKED:
                message = R.string.lockscreen_network_locked_message;
                break;
            case PERM_DISABLED:
                message = R.string.lockscreen_permanent_disabled_sim_message_short;
                break;
            // READY and the other states leave message at 0, so the text falls through to the
            // network names.
            default:
                break;
        }
        if (message != 0) {
            setText(message);
        } else if (!TextUtils.isEmpty(mPlmn) && !TextUtils.isEmpty(mSpn) && !TextUtils.equals(mPlmn, mSpn)) {
            setText(mPlmn + " | " + mSpn);
        } else {
            setText(TextUtils.isEmpty(mPlmn) ? mSpn : mPlmn);
        }
    }
}
