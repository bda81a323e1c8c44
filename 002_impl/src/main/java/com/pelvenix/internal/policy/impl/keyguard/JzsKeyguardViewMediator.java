/*
 * Keyguard mediator whose only change is its factory method. That method makes the mediator build
 * a JzsKeyguardViewManager in place of the stock view manager, keeping the same context, window
 * manager, callback and lock pattern utilities.
 */
package com.pelvenix.internal.policy.impl.keyguard;

import android.content.Context;
import android.view.WindowManager;

import com.android.internal.policy.impl.keyguard.KeyguardViewManager;
import com.android.internal.policy.impl.keyguard.KeyguardViewMediator;
import com.android.internal.widget.LockPatternUtils;

public class JzsKeyguardViewMediator extends KeyguardViewMediator
{
    public JzsKeyguardViewMediator(Context context, LockPatternUtils lockPatternUtils)
    {
        super(context, lockPatternUtils);
    }

    public KeyguardViewManager createJzsKeyguardViewManager(Context context, WindowManager viewManager, ViewMediatorCallback callback, LockPatternUtils lockPatternUtils)
    {
        return new JzsKeyguardViewManager(context, viewManager, callback, lockPatternUtils);
    }
}
