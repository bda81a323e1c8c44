/*
 * Tests the window policy that the host's Policy factory builds, with a booted test host supplying
 * settings. start() runs init, then systemReady, then idles, so observers are registered and
 * posted work has run. The tests then flip device settings and advance looper time to watch the
 * floating shortcut container come and go, drive its screenshot item, and check which settings
 * URIs carry observers.
 */
package com.pelvenix.internal.policy.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerPolicy;

import com.pelvenix.common.provider.DeviceSettings;
import com.pelvenix.internal.widget.JzsCircleShortCutContainer;
import com.pelvenix.stubs.JzsTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The window policy as the host's policy manager builds it. */
@RunWith(RobolectricTestRunner.class)
public class JzsPhoneWindowManagerTest {
    private Context mContext;
    private ContentResolver mResolver;
    private JzsPhoneWindowManager mPolicy;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        JzsTestHost.boot(mContext);
        mPolicy = (JzsPhoneWindowManager) new Policy().makeNewWindowManager();
    }

    /**
     * init must precede systemReady, and the idle afterwards lets work they post run before a test
     * reads state.
     */
    private void start() {
        mPolicy.init(mContext, null, new WindowManagerPolicy.WindowManagerFuncs() {
        });
        mPolicy.systemReady();
        idleFor(0);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the views the shadow window manager holds, which are the windows added through the
     * application's window service.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(mContext.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void floatShortcutSettingAddsAndRemovesTheContainer() {
        start();
        DeviceSettings.setProviderSettingsBooleanValue(mResolver, DeviceSettings.FLOAT_SHORTCUT_KEY_ENABLE, true);
        // The container appears only after a delay: no window at 500 ms, one window at 1000 ms.
        // Turning the setting off removes it within the next 1000 ms.
        idleFor(500);
        assertEquals(0, windows().size());
        idleFor(500);
        assertEquals(1, windows().size());
        assertTrue(windows().get(0) instanceof JzsCircleShortCutContainer);

        DeviceSettings.setProviderSettingsBooleanValue(mResolver, DeviceSettings.FLOAT_SHORTCUT_KEY_ENABLE, false);
        idleFor(1000);
        assertEquals(0, windows().size());
    }

    @Test
    public void screenshotShortcutHidesTakesScreenshotAndShrinksBack() {
        // The setting is on before start, so the container comes from the initial read rather than
        // from a change notification.
        DeviceSettings.setProviderSettingsBooleanValue(mResolver, DeviceSettings.FLOAT_SHORTCUT_KEY_ENABLE, true);
        start();
        idleFor(1000);
        View container = windows().get(0);

        // The tap hides the container at once, the screenshot is counted within 100 ms, and the
        // container is visible again within two more seconds.
        container.findViewWithTag("tag:screenshot").performClick();
        assertEquals(View.INVISIBLE, container.getVisibility());
        idleFor(100);
        assertEquals(1, mPolicy.mScreenshotCount);
        idleFor(2000);
        assertEquals(View.VISIBLE, container.getVisibility());

        // doShortCutAction returns false for an unhandled tag and for null. The loop expects true
        // for every tag held by the container's first child, so a new item needs a matching
        // action.
        assertFalse(mPolicy.doShortCutAction(container, "tag:home", null));
        assertFalse(mPolicy.doShortCutAction(container, null, null));
        // Every item of the container is one that the policy acts on.
        ViewGroup items = (ViewGroup) ((ViewGroup) container).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            assertTrue(mPolicy.doShortCutAction(container, (String) items.getChildAt(i).getTag(), null));
        }
    }

    @Test
    public void ledObserverIsDroppedWhereItsNodeIsAbsent() {
        start();
        // After start no observer remains on the LED setting's URI, while the float shortcut
        // setting has exactly one.
        assertTrue(shadowOf(mResolver).getContentObservers(
                Settings.System.getUriFor(DeviceSettings.RGB_LED_LIGHTS_ENABLE)).isEmpty());
        assertEquals(1, shadowOf(mResolver).getContentObservers(
                Settings.System.getUriFor(DeviceSettings.FLOAT_SHORTCUT_KEY_ENABLE)).size());
    }

    @Test
    public void coverSettingNotifiesOnceAndIsReadAtInit() {
        // A one-element array lets the anonymous observer count into a final local.
        final int[] changes = new int[1];
        DeviceSettings.registerPhoneCoverContentObserver(mResolver, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        DeviceSettings.setProviderSettingsBooleanValue(mResolver, DeviceSettings.PHONE_COVER_ENABLE, true);
        idleFor(0);
        assertEquals(1, changes[0]);
        // The setting was written before init with no start, so init itself must read the cover
        // status.
        mPolicy.init(mContext, null, new WindowManagerPolicy.WindowManagerFuncs() {
        });
        assertTrue(mPolicy.isJzsEnablePhoneCoverStatus());
    }
}
