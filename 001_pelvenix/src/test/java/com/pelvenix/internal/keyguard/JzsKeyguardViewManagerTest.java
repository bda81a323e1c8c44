/*
 * Obtains JzsKeyguardViewManager from ComplexManager under the JzsKeyguardViewMgr name. It is
 * initialized with a real security model and a callback whose view and alarm-boot answers come
 * from this class's fields, so each test changes behavior by assigning mView or mAlarmBoot.
 * JzsTestHost.reset and the style property override in setUp give every test the same start, with
 * lock style 2. The tests cover when the custom host view is inflated, when the keyguard is
 * rebuilt, how window parameters follow the security mode and view, and what an inflated view
 * receives.
 */
package com.pelvenix.internal.keyguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager.LayoutParams;

import com.android.internal.policy.impl.keyguard.KeyguardSecurityModel;
import com.android.internal.policy.impl.keyguard.KeyguardViewBase;
import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.keyguard.IKeyguardViewManagerCallback;
import com.pelvenix.common.keyguard.JzsKeyguardViewBase;
import com.pelvenix.internal.R;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.ShadowLockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The keyguard plug-in manager as the host keyguard drives it. */
@RunWith(RobolectricTestRunner.class)
public class JzsKeyguardViewManagerTest {
    private Context mContext;
    private JzsKeyguardViewManager mManager;
    private JzsKeyguardViewBase mView;
    private boolean mAlarmBoot;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        JzsTestHost.reset();
        ShadowSystemProperties.override("persist.sys.jzs.lockscreen.style", "2");
        mManager = (JzsKeyguardViewManager) new ComplexManager(mContext).getSystemService("JzsKeyguardViewMgr");
        mManager.initKeyguardViewManager(new KeyguardSecurityModel(mContext), new IKeyguardViewManagerCallback() {
            public JzsKeyguardViewBase getJzsKeyguardViewBase() {
                return mView;
            }

            public boolean isAlarmBoot() {
                return mAlarmBoot;
            }

            public Object getKeyguardUpdateMonitor() {
                return null;
            }
        });
    }

    @Test
    public void jzsHostIsInflatedOnlyWithoutSecurityAlarmBootOrDefaultStyle() {
        // args is an out-parameter that is filled with the host view id and the layout id when the
        // method returns true.
        int[] args = new int[2];
        assertTrue(mManager.getInflateKeyguardView(args));
        assertArrayEquals(new int[] {R.id.aa_keyguard_host_view, R.layout.aa_keyguard_host_view}, args);

        // Each rejection case sets one condition and restores the previous one before the next, so
        // the three false results come in turn from alarm boot, a pattern credential and style 1.
        mAlarmBoot = true;
        assertFalse(mManager.getInflateKeyguardView(new int[2]));
        mAlarmBoot = false;
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_PATTERN);
        assertFalse(mManager.getInflateKeyguardView(new int[2]));
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_NONE);
        ShadowSystemProperties.override("persist.sys.jzs.lockscreen.style", "1");
        assertFalse(mManager.getInflateKeyguardView(new int[2]));
    }

    @Test
    public void keyguardIsRecreatedOnlyWhenSecurityModeChanges() {
        // The first call reports a change because no mode was recorded yet. A repeat with the same
        // credential reports none, and switching to PIN reports a change exactly once.
        assertTrue(mManager.checkIsForceCreateKeyguardLocked());
        assertFalse(mManager.checkIsForceCreateKeyguardLocked());
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_PIN);
        assertTrue(mManager.checkIsForceCreateKeyguardLocked());
        assertFalse(mManager.checkIsForceCreateKeyguardLocked());
    }

    @Test
    public void windowParametersFollowModeAndView() {
        mView = new KeyguardViewBase(mContext);
        LayoutParams params = new LayoutParams();
        // Both halves call the mode check before updating the parameters, each after setting its
        // own view and credential.
        mManager.checkIsForceCreateKeyguardLocked();
        mManager.updateKeyguardHostLayoutParams(params);
        // In the first half, soft input is always hidden and the wallpaper flag is set.
        assertEquals(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, params.softInputMode);
        assertTrue((params.flags & LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        // Passing true still ends in portrait orientation for this view.
        mManager.maybeEnableScreenRotation(true, params);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, params.screenOrientation);
        assertEquals(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_TURN_SCREEN_ON,
                mManager.getStatusBarVisiableFlag());

        // The second view declines the system wallpaper, and with a password credential the
        // parameters switch to resize input with the wallpaper flag cleared.
        mView = new KeyguardViewBase(mContext) {
            @Override
            public boolean isJzsEnableSystemWallpaper() {
                return false;
            }
        };
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_PASSWORD);
        mManager.checkIsForceCreateKeyguardLocked();
        mManager.updateKeyguardHostLayoutParams(params);
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, params.softInputMode);
        assertEquals(0, params.flags & LayoutParams.FLAG_SHOW_WALLPAPER);
    }

    @Test
    public void inflatedDefaultViewGetsLockWallpaperAndOtherViewsTheSecurityModel() throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // FLAG_LOCK stores the bitmap as the lock-screen wallpaper only.
        WallpaperManager.getInstance(mContext).setBitmap(wallpaper, null, true, WallpaperManager.FLAG_LOCK);
        KeyguardViewBase defaultView = new KeyguardViewBase(mContext);
        // A default-style view gets the lock wallpaper as its background; assertSame demands the
        // very bitmap object that was set.
        mManager.onKeyguardViewInflated(null, defaultView);
        assertSame(wallpaper, ((BitmapDrawable) defaultView.getBackground()).getBitmap());

        final Object[] handed = new Object[1];
        // A view that is not default style receives the security model from
        // initKeyguardViewManager through setJzsKeyguardSecurityModel and gets no background.
        KeyguardViewBase jzsView = new KeyguardViewBase(mContext) {
            @Override
            public boolean isDefaultStyle() {
                return false;
            }

            @Override
            public void setJzsKeyguardSecurityModel(com.pelvenix.common.keyguard.JzsKeyguardSecurityModel model, Object monitor) {
                handed[0] = model;
            }
        };
        mManager.onKeyguardViewInflated(null, jzsView);
        assertTrue(handed[0] instanceof KeyguardSecurityModel);
        assertEquals(null, jzsView.getBackground());
    }
}
