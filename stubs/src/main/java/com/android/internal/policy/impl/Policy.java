/*
 * Stand-in for the Android 4.x host's com.android.internal.policy.impl.Policy, the factory that
 * the host's policy manager asks for its window manager policy.
 */
package com.android.internal.policy.impl;

import android.view.WindowManagerPolicy;

/**
 * Only makeNewWindowManager here; Android's Policy also makes windows and layout inflaters.
 */
public class Policy {
    public WindowManagerPolicy makeNewWindowManager() {
        return new PhoneWindowManager();
    }
}
