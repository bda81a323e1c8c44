package com.pelvenix.internal.policy.impl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;
import android.view.WindowManagerPolicy;

import com.android.internal.policy.impl.PhoneWindowManager;
import com.pelvenix.internal.R;
import com.pelvenix.internal.manager.ComplexManager;
import com.pelvenix.internal.os.JzsEnvironment;
import com.pelvenix.internal.server.JzsServerManagerService;
import com.pelvenix.internal.server.PackageManagerService;
import com.pelvenix.stubs.JzsTestHost;
import com.pelvenix.stubs.LingYinFmDaemon;
import com.pelvenix.stubs.ShadowJzsServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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

        // The host's package manager creates the Jzs package hooks and hands them its shared
        // libraries.
        PackageManagerService packageHooks = new PackageManagerService(context);
        // Both collections are new and empty, so the hooks receive no shared libraries here.
        packageHooks.initializeShareLibraries(new HashMap<String, String>(), new HashSet<String>());

        // The system server starts the Jzs services and readies them, the package manager too.
        JzsServerManagerService server = new JzsServerManagerService(context);
        server.systemReady();
        packageHooks.systemReady();

        // The policy manager builds the window policy; the window manager inits and readies it.
        WindowManagerPolicy policy = new Policy().makeNewWindowManager();
        PhoneWindowManager windowPolicy = (PhoneWindowManager) policy;
        // The service from WindowManagerGlobal is cast to IWindowManager, and the funcs argument
        // is an empty anonymous implementation.
        windowPolicy.init(context, (IWindowManager) WindowManagerGlobal.getWindowManagerService(),
                new WindowManagerPolicy.WindowManagerFuncs() {
                });
        windowPolicy.systemReady();
        // Runs everything init and systemReady posted, so the lists printed below reflect the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("window policy: " + policy.getClass().getName());
        // addedServices maps each name registered through the shadow service manager to its
        // binder; only the binder's class is printed.
        for (Map.Entry<String, IBinder> service : ShadowJzsServiceManager.addedServices().entrySet()) {
            System.out.println("service " + service.getKey() + ": " + service.getValue().getClass().getName());
        }
        ComplexManager managers = new ComplexManager(context);
        for (String key : new String[] {"JzsAppsManagerSer", "JzsPluginManagerServ",
                "JzsKeyguardViewMgr", "JzsDevCtrlMgr", "JzsGestuMgrSer"}) {
            // A key without a manager yields null, which is printed as such instead of throwing.
            Object manager = managers.getSystemService(key);
            System.out.println("manager " + key + ": " + (manager == null ? null : manager.getClass().getName()));
        }

        // An app is installed: the host's package manager adds it, with its resources (here the
        // framework's own, which hold its icon), then tells the hooks.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // The icon id is a framework drawable, and the framework's resources are mapped to this
        // package just below, so the icon can be loaded under the app's name.
        app.applicationInfo.icon = R.drawable.ic_folder_game;
        shadowOf(packageManager).installPackage(app);
        ShadowPackageManager.resources.put(app.packageName, context.getResources());
        // The package and its resources are registered with the package manager before the hooks
        // hear of it; the removal below keeps the same order.
        packageHooks.installPackage(app.packageName, app.applicationInfo);
        File icons = new File(JzsEnvironment.getDataIconsDirectory(), app.packageName);
        System.out.println("icons made for " + app.packageName + ": " + Arrays.toString(icons.list()));

        // It is removed: the package manager drops it, then tells the hooks.
        shadowOf(packageManager).deletePackage(app.packageName);
        packageHooks.removePackage(app.packageName, app.applicationInfo.flags, true);
        // exists() is checked first because list() returns null for a missing directory.
        System.out.println("icons of " + app.packageName + " after removal: "
                + (icons.exists() ? Arrays.toString(icons.list()) : "gone"));
    }
}
