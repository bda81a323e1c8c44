/*
 * Stand-in for the host's service registry: Robolectric's own ServiceManager drops what
 * addService is given, so this shadow keeps each added binder and hands it back from getService
 * and checkService, as Android's does. Other names fall back to Robolectric's system services.
 */
package com.pelvenix.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.TreeMap;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowJzsServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> sServices = new TreeMap<String, IBinder>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        synchronized (sServices) {
            sServices.put(name, service);
        }
    }

    @Implementation
    protected static IBinder getService(String name) {
        synchronized (sServices) {
            IBinder service = sServices.get(name);
            return service != null ? service : ShadowServiceManager.getService(name);
        }
    }

    @Implementation
    protected static IBinder checkService(String name) {
        // Android's checkService answers at once, while getService may wait for the service to
        // start; here neither waits, so both give the same answer.
        return getService(name);
    }

    /** The services that were added, by name. */
    public static Map<String, IBinder> addedServices() {
        synchronized (sServices) {
            return new TreeMap<String, IBinder>(sServices);
        }
    }

    /** Forgets every added service; Robolectric does not call a resetter for this shadow. */
    public static void clear() {
        synchronized (sServices) {
            sServices.clear();
        }
    }
}
