/*
 * Acts as a lock screen control that listens to its own clicks and asks the lock screen callback
 * to go to the unlock screen. The host must first set that callback through
 * setJzsLockScreenCallback.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pelvenix.common.widget.JzsLockScreenCallback;
import com.pelvenix.common.widget.QsLockScreenCtrlInterface;

/**
 * The default lock screen's control: a tap unlocks through the keyguard host.
 */
public class QsLockScreenUnlockButton extends Button implements QsLockScreenCtrlInterface,
        View.OnClickListener {
    private JzsLockScreenCallback mCallback;

    public QsLockScreenUnlockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setJzsLockScreenCallback(JzsLockScreenCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive before a callback is set are dropped.
        if (mCallback != null) {
            mCallback.gotoUnlock();
        }
    }
}
