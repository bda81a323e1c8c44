/*
 * Tests GestureManager, taken from ComplexManager after boot, against a touch driver node that
 * setUp writes with the value 10. Supported gesture types are read from that node. The action
 * stored for a type is found again by the service from a function key. The proximity gesture's
 * enabled status is saved even when no such gesture is supported.
 */
package com.pelvenix.internal.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.LingYinFmDaemon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Gestures: supported types from the touch driver node, actions by key code, the proximity gesture. */
@RunWith(RobolectricTestRunner.class)
public class GestureManagerTest {
    private Context mContext;
    private GestureManager mGestures;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        JzsTestHost.boot(mContext);
        File node = new LingYinFmDaemon().resolve("/sys/module/tpd_setting/parameters/tpd_gesture_setting");
        Files.createDirectories(node.getParentFile().toPath());
        // Written before the manager is fetched. The types read back, 1 and 3, match the set bits
        // of 10, which is binary 1010.
        Files.write(node.toPath(), "10\n".getBytes(StandardCharsets.US_ASCII));
        mGestures = (GestureManager) new ComplexManager(mContext).getSystemService("JzsGestuMgrSer");
    }

    @Test
    public void supportedTypesComeFromTheDriverNode() {
        assertArrayEquals(new int[] {1, 3}, mGestures.getSupportTypes());
        assertTrue(mGestures.isSupportType(3));
        // Bit 2 of 1010 is clear, so type 2 is not supported.
        assertFalse(mGestures.isSupportType(2));
    }

    @Test
    public void actionSetForGestureComesBackForItsKeyCode() throws Exception {
        Intent camera = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.cam", "com.cam.Main"));
        // setAction stores the intent for gesture type 3, and getAction returns it with the same
        // component.
        mGestures.setAction(3, camera);
        assertEquals(camera.getComponent(), mGestures.getAction(3).getComponent());

        IComplexManagerServ service = IComplexManagerServ.Stub.asInterface(ServiceManager.getService("LyComplexMgrSev"));
        // F2 is the second supported type, 3.
        assertEquals(camera.getComponent(),
                service.getGestureActionByKeyCode(KeyEvent.KEYCODE_F2, 0x10000).getComponent());
        // The same key with a meta state of 0 gives null. F3 would need a third supported type,
        // and only two exist, so it gives null too.
        assertNull(service.getGestureActionByKeyCode(KeyEvent.KEYCODE_F2, 0));
        assertNull(service.getGestureActionByKeyCode(KeyEvent.KEYCODE_F3, 0x10000));

        // After clearAction the stored intent is gone and getAction returns null.
        mGestures.clearAction(3);
        assertNull(mGestures.getAction(3));
    }

    @Test
    public void enablingProximityGestureStoresItsStatus() {
        // This machine has no /dev/gesture: no proximity gesture is supported, so only the status
        // is stored and the values stay unset.
        assertEquals(0, mGestures.getSupportProximityGesture());
        mGestures.enableProximityGesture(true, 2);
        assertTrue(mGestures.isProximityGestureEnabled());
        // The gesture values setting is never written, so reading it falls back to the -1 default.
        assertEquals(-1, Settings.System.getInt(mContext.getContentResolver(), "dui_ps_gesture_values", -1));
        mGestures.setEnable(true);
        assertTrue(mGestures.isEnable());
    }
}
