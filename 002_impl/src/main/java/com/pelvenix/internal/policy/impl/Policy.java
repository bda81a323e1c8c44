/*
 * Makes the policy factory create JzsPhoneWindowManager instead of the stock manager.
 */
package com.pelvenix.internal.policy.impl;

import android.view.WindowManagerPolicy;

public class Policy extends com.android.internal.policy.impl.Policy {
	public WindowManagerPolicy makeNewWindowManager() {
		return new JzsPhoneWindowManager();
	}
}
