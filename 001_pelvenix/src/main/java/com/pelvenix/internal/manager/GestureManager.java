/*
 * Lets callers turn touch-panel gestures on and off, bind an Intent to each gesture number, and
 * query and control proximity gestures. The enable flag and the gesture-to-Intent bindings live in
 * settings providers reached through the context's ContentResolver, so they work without the
 * binder service. Support queries and proximity control go to the service and fall back to null,
 * false or 0 when it is absent or a RemoteException occurs. Proximity changes the service returns
 * from are mirrored into device settings, where the last status and values can be read back.
 */
package com.pelvenix.internal.manager;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.pelvenix.common.manager.IGestureManager;
import com.pelvenix.common.provider.DeviceSettings;
import com.pelvenix.common.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class GestureManager implements IGestureManager {

    private final Context mContext;
    private final IComplexManagerServ mService;

    public GestureManager(Context context, IComplexManagerServ service) {
        mContext = context;
        mService = service;
    }

    public void setEnable(boolean enable) {
        DeviceSettings.setProviderSettingsBooleanValue(mContext.getContentResolver(),
                "dui_enable_tp_gesture", enable);
    }

    public boolean isEnable() {
        // Reads false when the setting has never been written.
        return DeviceSettings.getProviderSettingsBooleanValue(mContext.getContentResolver(),
                "dui_enable_tp_gesture", false);
    }

    public void setAction(int gesture, Intent intent) {
        // Gesture numbers 0 to 12 are accepted; anything else is ignored without error.
        if (gesture <= -1 || gesture >= 13) return;
        Settings.ShortcutBookmarks.update(mContext.getContentResolver(), gesture, intent, null);
    }

    public void clearAction(int gesture) {
        if (gesture <= -1 || gesture >= 13) return;
        // Clearing writes a null Intent for the gesture through the same update call that
        // setAction uses.
        Settings.ShortcutBookmarks.update(mContext.getContentResolver(), gesture, null, null);
    }

    public Intent getAction(int gesture) {
        // Out-of-range numbers return null, the same as a gesture with no binding.
        if (gesture <= -1 || gesture >= 13) return null;
        return Settings.ShortcutBookmarks.getIntentForShortcut(mContext.getContentResolver(), gesture);
    }

    public int[] getSupportTypes() {
        if(mService == null) return null;
        try {
            // bit i of the mask set means gesture type i is supported
            int nTypes = mService.getGestureSupportTypes();
            // A zero mask, or a negative one with bit 31 set, returns null before any bit is
            // examined.
            if (nTypes <= 0) return null;
            List<Integer> list = new ArrayList<Integer>();
            for (int i=0;i<13;i++) {
                // Only bits 0 to 12 are checked. Example: a mask of 10 (binary 1010) yields [1,
                // 3], and a mask whose set bits all lie above 12 leaves the list empty and returns
                // null.
                if ((nTypes & (1 << i)) > 0) {
                    list.add(i);
                }
            }
            if (list.size()<=0) return null;
            int n = 0;
            int[] types = new int[list.size()];
            while(list.size()>0) {
                types[n++] = list.remove(0);
            }
            return types;
        } catch (RemoteException e) {
        }
        return null;
    }

    public boolean isSupportType(int type) {
        // Only the upper bound is checked locally; any lower value, negative included, goes to the
        // service as given.
        if(mService != null && type<13){
            try {
                return mService.isGestureSupportType(type);
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    public int getSupportProximityGesture(){
        if(mService != null){
            try {
                return mService.getSupportProximityGesture();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    public int getProximityGestureType(){
        if(mService != null){
            try {
                return mService.getProximityGestureType();
            } catch (RemoteException e) {
            }
        }
        return 0;
    }

    public boolean isProximityGestureEnabled(){
        if(mService != null){
            try {
                return mService.isProximityGestureEnabled();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    public void enableProximityGesture(boolean enabled){
        // Passes -1 as values; its meaning is left to the service.
        enableProximityGesture(enabled, -1);
    }

    public void enableProximityGesture(boolean enabled, int values){
        if(mService != null){
            int result = -1;
            try {
                result = mService.enableProximityGesture(enabled,values);
            } catch (RemoteException e) {
                // On a remote failure nothing is written to settings, so the stored status stays
                // as before.
                return;
            }
            // The enabled status is stored whenever the call returned, even if the service
            // reported a negative result.
            DeviceSettings.setProviderSettingsBooleanValue(mContext.getContentResolver(),
                    "dui_ps_gesture_enable_status", enabled);
            // Only a non-negative result is stored as the new values.
            if (result >= 0) {
                DeviceSettings.setProviderSettingsIntValue(mContext.getContentResolver(),
                        "dui_ps_gesture_values", result);
            }
        }
    }

    public void setProximityGesturePowerStatus(boolean poweron){
        if(mService != null){
            int result = -1;
            try {
                result = mService.setProximityGesturePowerStatus(poweron);
            } catch (RemoteException e) {
            }
            // A RemoteException leaves result at -1, so nothing is stored; unlike
            // enableProximityGesture, no enabled status is written here.
            if (result >= 0) {
                DeviceSettings.setProviderSettingsIntValue(mContext.getContentResolver(),
                        "dui_ps_gesture_values", result);
            }
        }
    }

}
