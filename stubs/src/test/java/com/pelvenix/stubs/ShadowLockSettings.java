/*
 * Stand-in for the host's lock settings service, which LockPatternUtils asks for the user's
 * credential and which Robolectric does not have: it keeps one credential type that a test sets.
 */
package com.pelvenix.stubs;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LockPatternUtils.class, isInAndroidSdk = false)
public class ShadowLockSettings {
    private static int sCredentialType = LockPatternUtils.CREDENTIAL_TYPE_NONE;

    public static void setCredentialType(int type) {
        sCredentialType = type;
    }

    @Implementation
    public ILockSettings getLockSettings() {
        // One type for every user; other calls get Default's zero, false or null.
        return new ILockSettings.Default() {
            @Override
            public int getCredentialType(int userId) {
                return sCredentialType;
            }
        };
    }
}
