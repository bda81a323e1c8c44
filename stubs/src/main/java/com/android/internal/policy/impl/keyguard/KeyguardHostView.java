/*
 * Stand-in for the Android 4.x host keyguard's KeyguardHostView: only its dismiss action type.
 */
package com.android.internal.policy.impl.keyguard;

/**
 * A plain class in this stub, where Android's KeyguardHostView is a KeyguardViewBase view.
 */
public class KeyguardHostView {
    public interface OnDismissAction {
        /** @return true if the action will call back when the unlock is done. */
        boolean onDismiss();
    }
}
