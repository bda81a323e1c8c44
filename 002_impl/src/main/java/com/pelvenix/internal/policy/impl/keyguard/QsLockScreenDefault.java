/*
 * Default lock screen variant that supplies its own layout resource and finds its controller by
 * the qs_keyguard id inside a given parent view.
 */
package com.pelvenix.internal.policy.impl.keyguard;

import android.content.Context;
import android.view.View;

import com.pelvenix.common.widget.QsLockScreen;
import com.pelvenix.common.widget.QsLockScreenCtrlInterface;
import com.pelvenix.internal.R;

public class QsLockScreenDefault extends QsLockScreen
{    
    protected QsLockScreenCtrlInterface getQsLockScreenCtrlInterface(View parent)
    {
    	// A null parent yields null. A view found under that id is cast directly, so it must
    	// implement the controller interface.
    	if (parent != null)
    		return (QsLockScreenCtrlInterface)parent.findViewById(R.id.qs_keyguard);
    	
    	return null;
    }
    
	public int getLayoutResource()
	{
		return R.layout.qs_lock_screen_default;
	}
	
	public QsLockScreenDefault(Context context)
	{
		super(context);
	}
}
