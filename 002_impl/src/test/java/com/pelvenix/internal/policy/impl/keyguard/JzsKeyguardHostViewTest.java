/*
 * Checks the lock screen host as the window policy's keyguard mediator shows it. setUp boots the
 * test host and sets the lock screen style property to "2". It then builds and inits the policy,
 * asks the mediator to show the keyguard and idles, so the host view exists. Each test drives the
 * host or the update monitor, then reads the mediator's showing, authenticated and done-pending
 * flags, the tagged views, or the started intents. The credential type set through the lock
 * settings shadow decides whether unlock and camera take the secure path.
 */
package com.pelvenix.internal.policy.impl.keyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardViewMediator;
import com.android.internal.telephony.IccCardConstants;
import com.android.internal.widget.LockPatternUtils;
import com.pelvenix.common.widget.QsLockScreen;
import com.pelvenix.internal.R;
import com.pelvenix.internal.policy.impl.JzsPhoneWindowManager;
import com.pelvenix.internal.policy.impl.Policy;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.ShadowLockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import android.widget.TextView;

/** The lock screen host, shown through the window policy's keyguard mediator. */
@RunWith(RobolectricTestRunner.class)
public class JzsKeyguardHostViewTest {
    private Application mContext;
    private KeyguardViewMediator mMediator;
    private JzsKeyguardHostView mHost;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        JzsTestHost.boot(mContext);
        // Set before the policy is built and the keyguard shown, so the host is created with style
        // "2".
        ShadowSystemProperties.override("persist.sys.jzs.lockscreen.style", "2");
        JzsPhoneWindowManager policy = (JzsPhoneWindowManager) new Policy().makeNewWindowManager();
        policy.init(mContext, null, new WindowManagerPolicy.WindowManagerFuncs() {
        });
        mMediator = policy.getKeyguardMediator();
        mMediator.showLocked(null);
        // showLocked posts its work; idling runs it, after which the view manager holds the host
        // view cast below.
        shadowOf(Looper.getMainLooper()).idle();
        mHost = (JzsKeyguardHostView) mMediator.getKeyguardViewManager().getJzsKeyguardViewBase();
    }

    @Test
    public void noSecurityAndStyleTwoShowsDefaultLockScreenWhoseControlUnlocks() {
        assertTrue(mMediator instanceof JzsKeyguardViewMediator);
        assertTrue(mMediator.getKeyguardViewManager() instanceof JzsKeyguardViewManager);
        View control = mHost.findViewById(R.id.qs_keyguard);
        assertTrue(mMediator.mShowing);

        // With no credential the control unlocks directly: authenticated becomes true, showing
        // false, and the user activity timeout reads 30000 ms.
        control.performClick();
        assertTrue(mMediator.mAuthenticated);
        assertFalse(mMediator.mShowing);
        assertEquals(30000, mHost.getUserActivityTimeout());
    }

    @Test
    public void pendingDismissActionRunsFirst() {
        final boolean[] ran = new boolean[1];
        // A dismiss action set beforehand runs on the click; the mediator then marks done pending
        // and stays showing instead of hiding.
        mHost.setOnDismissAction(new QsLockScreen.OnDismissAction() {
            public boolean onDismiss() {
                ran[0] = true;
                return true;
            }
        });
        mHost.findViewById(R.id.qs_keyguard).performClick();
        assertTrue(ran[0]);
        assertTrue(mMediator.mDonePending);
        assertTrue(mMediator.mShowing);
    }

    @Test
    public void verifyUnlockBySecurityMode() {
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_PATTERN);
        // The same host gives different results as the credential type changes, so the type is
        // checked on each call rather than fixed at setUp.
        mHost.verifyUnlock();
        assertTrue(mMediator.mShowing);
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_NONE);
        mHost.verifyUnlock();
        assertTrue(mMediator.mAuthenticated);
        assertFalse(mMediator.mShowing);
    }

    @Test
    public void batteryAndSimUpdatesReachTheTaggedViews() {
        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mContext);
        // A charging status at level 50 on AC must produce exactly "Charging, 50%"; an absent SIM
        // sets the carrier text to "No SIM card" and shows the emergency button.
        monitor.dispatchBatteryStatus(new KeyguardUpdateMonitor.BatteryStatus(
                BatteryManager.BATTERY_STATUS_CHARGING, 50, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals("Charging, 50%",
                ((TextView) mHost.findViewWithTag("keyguard_message_view_ctrl")).getText().toString());

        monitor.dispatchSimState(IccCardConstants.State.ABSENT);
        assertEquals("No SIM card",
                ((TextView) mHost.findViewWithTag("keyguard_carrier_view_ctrl")).getText().toString());
        assertEquals(View.VISIBLE, mHost.findViewWithTag("keyguard_emergencybutton_ctrl").getVisibility());
    }

    @Test
    public void carrierAndCallStateReachTheViewsAndEmergencyTapDials() {
        KeyguardUpdateMonitor monitor = KeyguardUpdateMonitor.getInstance(mContext);
        monitor.dispatchCarrierInfo("Pelvenix Mobile", "PX");
        // The two carrier strings are joined as first, " | ", second.
        assertEquals("Pelvenix Mobile | PX",
                ((TextView) mHost.findViewWithTag("keyguard_carrier_view_ctrl")).getText().toString());
        View emergency = mHost.findViewWithTag("keyguard_emergencybutton_ctrl");
        // The emergency button stays GONE until the call state goes off-hook.
        assertEquals(View.GONE, emergency.getVisibility());
        monitor.dispatchPhoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(View.VISIBLE, emergency.getVisibility());

        emergency.performClick();
        // getNextStartedActivity takes the next started intent from the shadow's queue, so each
        // check consumes one launch. The flags must match exactly, with nothing besides these two.
        Intent dial = shadowOf(mContext).getNextStartedActivity();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, dial.getFlags());
    }

    @Test
    public void launchCameraStartsTheSecureIntentWhenSecure() {
        // The default credential type is none, so the plain still-image action is expected; after
        // a PIN is set, the secure action is.
        mHost.launchCamera();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                shadowOf(mContext).getNextStartedActivity().getAction());
        ShadowLockSettings.setCredentialType(LockPatternUtils.CREDENTIAL_TYPE_PIN);
        mHost.launchCamera();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE,
                shadowOf(mContext).getNextStartedActivity().getAction());
    }
}
