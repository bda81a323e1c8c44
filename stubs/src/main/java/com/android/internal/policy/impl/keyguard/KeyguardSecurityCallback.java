/*
 * Stand-in for the Android 4.x host keyguard's KeyguardSecurityCallback.
 */
package com.android.internal.policy.impl.keyguard;

public interface KeyguardSecurityCallback {
    void dismiss(boolean securityVerified);

    void userActivity(long timeout);

    boolean isVerifyUnlockOnly();

    void reportSuccessfulUnlockAttempt();

    void reportFailedUnlockAttempt();

    int getFailedAttempts();

    void showBackupSecurity();

    void setOnDismissAction(KeyguardHostView.OnDismissAction action);

    boolean hasOnDismissAction();

    void updateKeyguardLayerVisibility(boolean visible);

    void updateClipChildren(boolean clipChildren);
}
