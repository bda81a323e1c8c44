/*
 * Implements the Jzs service interface by keeping the context it was constructed with; its
 * systemReady hook takes no action.
 */
package com.pelvenix.internal.pservice;

import android.content.Context;

import com.pelvenix.common.JzsServiceInterface;

/**
 * The window policy's own Jzs service, readied with the policy.
 */
public class JzsPhoneWindowManagerService implements JzsServiceInterface {
    private final Context mContext;

    public JzsPhoneWindowManagerService(Context context) {
        mContext = context;
    }

    @Override
    public void systemReady() {
    }
}
