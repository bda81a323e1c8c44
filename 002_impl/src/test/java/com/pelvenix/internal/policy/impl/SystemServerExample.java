package com.pelvenix.internal.policy.impl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.PhoneWindowManager;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.internal.server.JzsServerManagerService;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.LingYinFmDaemon;
import com.pelvenix.stubs.ShadowJzsServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * The start: the system server's part, with Robolectric as the host. Run it with
 * {@code mvn -B test -Dtest=SystemServerExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemServerExample {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JzsTestHost.reset();

        // The native daemon registers itself at boot.
        ServiceManager.addService("JzsLingYinFrameworkService", new LingYinFmDaemon());

        // The system server starts the Jzs services and readies them.
        JzsServerManagerService server = new JzsServerManagerService(context);
        server.systemReady();

        // The policy manager builds the window policy; the window manager inits and readies it.
        WindowManagerPolicy policy = new Policy().makeNewWindowManager();
        PhoneWindowManager windowPolicy = (PhoneWindowManager) policy;
        windowPolicy.init(context, (IWindowManager) WindowManagerGlobal.getWindowManagerService(),
                new WindowManagerPolicy.WindowManagerFuncs() {
                });
        windowPolicy.systemReady();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("window policy: " + policy.getClass().getName());
        for (Map.Entry<String, IBinder> service : ShadowJzsServiceManager.addedServices().entrySet()) {
            System.out.println("service " + service.getKey() + ": " + service.getValue().getClass().getName());
        }
        ComplexManager managers = new ComplexManager(context);
        for (String key : new String[] {"JzsAppsManagerSer", "JzsPluginManagerServ",
                "JzsKeyguardViewMgr", "JzsDevCtrlMgr", "JzsGestuMgrSer"}) {
            Object manager = managers.getSystemService(key);
            System.out.println("manager " + key + ": " + (manager == null ? null : manager.getClass().getName()));
        }
    }
}
