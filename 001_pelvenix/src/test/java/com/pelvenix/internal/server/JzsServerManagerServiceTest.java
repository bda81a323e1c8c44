/*
 * Checks how JzsServerManagerService registers services. After a full boot, a client
 * ApplicationManager reaches its service and a setting makes the round trip. With
 * ro.jzs.check_permission set to false, constructing the service registers only LyComplexMgrSev
 * and leaves no ApplicationManager. The second test resets the host first, so the registration
 * list holds only what that constructor adds.
 */
package com.pelvenix.internal.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvenix.internal.manager.ApplicationManager;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.ShadowJzsServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JzsServerManagerServiceTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void clientManagerReachesItsServiceThroughServiceManager() {
        JzsTestHost.boot(mContext);
        ApplicationManager apps = (ApplicationManager) new ComplexManager(mContext)
                .getSystemService("JzsAppsManagerSer");
        // The icon size set through the client is read back through the same service.
        apps.setIconSize(72);
        assertEquals(72, apps.getIconSize());
    }

    @Test
    public void withoutPermissionSwitchOnlyComplexServiceIsRegistered() {
        JzsTestHost.reset();
        ShadowSystemProperties.override("ro.jzs.check_permission", "false");
        new JzsServerManagerService(mContext);
        assertEquals(Arrays.asList("LyComplexMgrSev"),
                new ArrayList<String>(ShadowJzsServiceManager.addedServices().keySet()));
        assertNull(JzsServerManagerService.getApplicationManager());
    }
}
