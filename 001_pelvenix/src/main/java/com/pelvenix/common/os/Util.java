/*
 * Two static helpers: a connectivity check and a fixed list of folders.
 */
package com.pelvenix.common.os;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public final class Util {
    private Util() {
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or one that is not connected all give false.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Temporary-file folders that the system cleaner empties beside its own list. */
    public static List<String> getSystemCookieFilePath() {
        // Arrays.asList gives a fixed-size list, so a caller that adds or removes entries gets
        // UnsupportedOperationException.
        return Arrays.asList("/data/tombstones", "/data/system/dropbox");
    }
}
