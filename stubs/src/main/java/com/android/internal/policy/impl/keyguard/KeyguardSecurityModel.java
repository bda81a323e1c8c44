/*
 * Stand-in for the Android 4.x host keyguard's KeyguardSecurityModel: the security mode comes
 * from the credential that LockPatternUtils holds for the current user. It is also the security
 * model that the host hands the Jzs keyguard view manager.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.Context;
import android.os.UserHandle;

import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.keyguard.JzsKeyguardSecurityModel;

public class KeyguardSecurityModel implements JzsKeyguardSecurityModel {
    public enum SecurityMode {
        Invalid, None, Pattern, PIN, Password, SimPin, SimPuk
    }

    private final LockPatternUtils mLockPatternUtils;

    public KeyguardSecurityModel(Context context) {
        mLockPatternUtils = new LockPatternUtils(context);
    }

    /**
     * Never gives SimPin or SimPuk in this stub, while Android's KeyguardSecurityModel returns
     * them ahead of the user's credential when the SIM needs its PIN or PUK.
     */
    public SecurityMode getSecurityMode() {
        switch (mLockPatternUtils.getCredentialTypeForUser(UserHandle.myUserId())) {
            case LockPatternUtils.CREDENTIAL_TYPE_PATTERN:
                return SecurityMode.Pattern;
            case LockPatternUtils.CREDENTIAL_TYPE_PIN:
                return SecurityMode.PIN;
            case LockPatternUtils.CREDENTIAL_TYPE_PASSWORD:
                return SecurityMode.Password;
            default:
                return SecurityMode.None;
        }
    }

    /** This host offers no alternate (biometric) unlock, so a mode is its own alternate. */
    public SecurityMode getAlternateFor(SecurityMode mode) {
        return mode;
    }

    public JzsSecurityMode getJzsSecurityMode() {
        return JzsSecurityMode.valueOf(getSecurityMode().name());
    }

    public JzsSecurityMode getJzsAlternateFor(JzsSecurityMode mode) {
        return JzsSecurityMode.valueOf(getAlternateFor(SecurityMode.valueOf(mode.name())).name());
    }

    public JzsSecurityMode getJzsAlternateFor() {
        return getJzsAlternateFor(getJzsSecurityMode());
    }
}
