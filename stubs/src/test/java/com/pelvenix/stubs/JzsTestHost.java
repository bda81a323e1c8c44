/*
 * Test support standing in for a fresh boot of the host between tests: Robolectric keeps the
 * framework's static state (cached services, provider handles) from one test to the next, where
 * a device would have rebooted. boot() then does the system server's part, as the example does.
 */
package com.pelvenix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.ServiceManager;

import com.pelvenix.internal.server.JzsServerManagerService;

import java.lang.reflect.Field;
import java.util.Map;

public final class JzsTestHost {
    private JzsTestHost() {
    }

    /** Forgets every registered service and cached handle, as a reboot would. */
    public static void reset() {
        ShadowJzsServiceManager.clear();
        ShadowJzsWallpaperManager.reset();
        ShadowLockSettings.setCredentialType(com.android.internal.widget.LockPatternUtils.CREDENTIAL_TYPE_NONE);
        setStatic(JzsServerManagerService.class, "sApplicationManager", null);
        setStatic(JzsServerManagerService.class, "sILingYinFmService", null);
        setStatic(com.pelvenix.internal.server.PluginManagerService.class, "sIsInitialized", false);
        setStatic(com.pelvenix.internal.policy.impl.JzsPhoneWindowManager.class, "sFloatShortCutView", null);
        setStatic(com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor.class, "sInstance", null);
        for (String table : new String[] {"Plugin", "Icon", "Title"}) {
            try {
                Object cache = staticField(Class.forName(
                        "com.pelvenix.internal.provider.JzsSettings$" + table), "sNameValueCache");
                Field provider = cache.getClass().getSuperclass().getDeclaredField("mContentProvider");
                provider.setAccessible(true);
                provider.set(cache, null);
                Field values = cache.getClass().getDeclaredField("mValues");
                values.setAccessible(true);
                ((Map<?, ?>) values.get(cache)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Boots the Jzs services with the daemon stand-in, as the system server does. */
    public static JzsServerManagerService boot(Context context) {
        reset();
        ServiceManager.addService("JzsLingYinFrameworkService", new LingYinFmDaemon());
        // The system and the privileged apps that call the device services hold this.
        shadowOf((Application) context.getApplicationContext()).grantPermissions("com.pelvenix.permission.DEVICE_CONTROL");
        JzsServerManagerService server = new JzsServerManagerService(context);
        server.systemReady();
        // Runs the main looper's queued work before returning, so work that systemReady() posted
        // has already run when the server is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return server;
    }

    private static Object staticField(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
