/*
 * Picks between the stock keyguard layout and a themed host view, then adjusts the keyguard window
 * to match the view that was inflated. The security mode, alarm-boot state and ThemeManager
 * lockscreen style decide which layout is used. The last security mode seen is kept in
 * mQsCurrentSecuritySelection. checkJzsIsForceCreateKeyguardLocked writes it and
 * updateJzsKeyguardHostLayoutParams reads it, so the soft-input mode follows whatever mode the
 * latest check recorded. Views other than JzsKeyguardHostView get the lock wallpaper as their
 * background. Key events reach the keyguard view through JzsViewManagerHost.
 */
package com.pelvenix.internal.policy.impl.keyguard;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.internal.policy.impl.keyguard.KeyguardSecurityModel;
import com.android.internal.policy.impl.keyguard.KeyguardSecurityModel.SecurityMode;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardViewManager;
import com.android.internal.policy.impl.keyguard.KeyguardViewMediator;
import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.theme.ThemeManager;

public class JzsKeyguardViewManager extends KeyguardViewManager
{
	private boolean mIsDefautLockScreenStyle;
	private KeyguardSecurityModel mQsSecurityModel;    
	/**
	 * Set by each JzsViewManagerHost constructor, so it holds the most recently created host.
	 */
	private View 					 mKeyguardHost;	
	/**
	 * Starts as Invalid, so the first check reports a change for any real mode.
	 */
	private SecurityMode             mQsCurrentSecuritySelection = SecurityMode.Invalid;

	public JzsKeyguardViewManager(Context context, ViewManager viewManager, KeyguardViewMediator.ViewMediatorCallback callback, LockPatternUtils lockPatternUtils)
	{
		super(context, viewManager, callback, lockPatternUtils);
		
      	mQsSecurityModel = new KeyguardSecurityModel(context);    
	}

    private boolean isFullScreenStyle()
	{
		return getJzsKeyguardViewBase() != null && getJzsKeyguardViewBase().isJzsFullScreenStyle();
	}
	
	private boolean isDefaultStyle()
	{
		// Resolves the current security mode to its alternate before testing, the same way
		// checkJzsIsForceCreateKeyguardLocked does.
		return isDefaultStyle(mQsSecurityModel.getAlternateFor(mQsSecurityModel.getSecurityMode()));
	}
	
	private boolean isDefaultStyle(SecurityMode secMode)
	{
		// Only an unsecured mode on a normal boot with style 2 or higher counts as non-default.
		// For example, None with style 2 returns false, so the themed view is used. None with
		// style 1, or any secure mode, returns true.
		if (secMode == SecurityMode.None && !KeyguardUpdateMonitor.isAlarmBoot() && ThemeManager.getLockscreenStyle() >= 2)
		{
			return false;
		}

		return true;
	}
	
	public synchronized void show(Bundle options) 
	{
		super.show(options);
	}

	protected void inflateKeyguardView(Bundle options)
	{ 
		super.inflateKeyguardView(options);

		View view = getJzsKeyguardViewBase();
		// Host views are skipped here. Every other view gets the lock-screen wallpaper drawable
		// when one is available.
		if ( view != null && !(view instanceof JzsKeyguardHostView))
		{
			WallpaperManager wm = WallpaperManager.getInstance(getJzsContext());
			if (wm != null)
			{
				Drawable background = wm.getDrawable(WallpaperManager.FLAG_LOCK);
				if (background != null)
				{
					view.setBackground(background);
				}	
			}
		}
	}

	protected void maybeJzsEnableScreenRotation(boolean enableScreenRotation, WindowManager.LayoutParams wp) 
	{
        // Forces portrait when the view disallows rotation. Without a view, or when the view
        // allows rotation, the base class decides using enableScreenRotation.
        if (getJzsKeyguardViewBase() != null && !getJzsKeyguardViewBase().isJzsEnableScreenRotation())
        	wp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else
			super.maybeJzsEnableScreenRotation(enableScreenRotation, wp);
    }

	protected int getJzsStatusBarVisiableFlag()
	{
		return WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
	}

	protected FrameLayout createJzsViewManagerHost(Context context)
	{
		return new JzsViewManagerHost(context);
	}

    /**
     * Custom container for showing a keyguard view.  This view hosts
     * keyguard's views and forwards relevant things like dispatchKeyEvent()
     * from the window.
     */
	public class JzsViewManagerHost extends ViewManagerHost
    {
    	public JzsViewManagerHost(Context context)
    	{
    		super(context);
    		setFitsSystemWindows(false);
    		mKeyguardHost = this;
    	}

    	@Override
    	protected void onAttachedToWindow()
    	{
    		super.onAttachedToWindow();
    	}

        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
        	// The keyguard view gets the first chance at each key. Events it does not consume fall
        	// through to the standard host handling.
        	if (mKeyguardView != null && mKeyguardView.dispatchKeyEvent(event))
        		return true;
        	
        	return super.dispatchKeyEvent(event);
        }
    }

	protected boolean checkJzsIsForceCreateKeyguardLocked()
	{
        boolean shouldUpdate = false;
        SecurityMode secMode = mQsSecurityModel.getAlternateFor(mQsSecurityModel.getSecurityMode());
        if (secMode != mQsCurrentSecuritySelection)
        {
            shouldUpdate = true;
            mQsCurrentSecuritySelection = secMode;
        }

        // A change of mode forces recreation even when the base class would not. Because the
        // stored mode is updated here, an unchanged mode on the next call no longer forces it.
        return shouldUpdate || super.checkJzsIsForceCreateKeyguardLocked();
	}	    

	protected void updateJzsKeyguardHostLayoutParams(WindowManager.LayoutParams layoutParams) 
	{
		// Uses the mode stored by the last check rather than reading it again. An unsecured lock
		// keeps the keyboard hidden, while other modes resize for input.
		if ( mQsCurrentSecuritySelection == SecurityMode.None )
		{
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		}
		else
		{
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		}

		if (getJzsKeyguardViewBase() != null)
		{
			layoutParams.windowAnimations = getJzsKeyguardViewBase().getJzsLockWindowAnimations();
			// A host view decides through its own setting whether the wallpaper shows. Any other
			// view always shows it.
			if (getJzsKeyguardViewBase() instanceof JzsKeyguardHostView)
			{
				JzsKeyguardHostView view = (JzsKeyguardHostView)getJzsKeyguardViewBase();
				if (view.isJzsEnableSystemWallpaper())			
					layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
				else
					layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;	
			}
			else
			{
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
			}
		}
		else
		{
			// With no view, the base class sets the remaining parameters. softInputMode has
			// already been set above.
			super.updateJzsKeyguardHostLayoutParams(layoutParams);
		}			
	}

    protected boolean getJzsInflateKeyguardView(int[] resource)
    {
		// The caller's array needs at least two slots: index 0 receives the view id and index 1
		// the layout. Returning true signals that the themed layout was chosen.
		if (!isDefaultStyle())
		{
			resource[0] = com.pelvenix.internal.R.id.aa_keyguard_host_view;
			resource[1] = com.pelvenix.internal.R.layout.aa_keyguard_host_view;
			return true;
		}

		return super.getJzsInflateKeyguardView(resource);
	}
}
