package com.pelvenix.common.provider;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * The Jzs settings provider's contract: the plugin, icon and title tables, and the gesture
 * shortcut bookmarks.
 */
public class Settings {
    public static final String AUTHORITY = "com.pelvenix.settings";

    public static final Uri PLUGIN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/plugin");
    public static final Uri ICON_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/icon");
    public static final Uri TITLE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/title");

    /** A table of name/value rows. */
    public static class NameValueTable {
        /**
         * withAppendedPath encodes the name as one segment, so getUriFor(ICON_CONTENT_URI, "a")
         * ends in /icon/a.
         */
        public static Uri getUriFor(Uri uri, String name) {
            return Uri.withAppendedPath(uri, name);
        }
    }

    /** One intent per gesture index, kept in the system settings. */
    public static final class ShortcutBookmarks {
        private static final String KEY_PREFIX = "jzs_gesture_shortcut_";

        /** Stores the intent for the index; a null intent clears it. */
        public static boolean update(ContentResolver cr, int index, Intent intent, String title) {
            // Index 3 uses key jzs_gesture_shortcut_3. Settings here names this class, so the
            // platform's settings class is spelled out in full.
            String value = intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME);
            return android.provider.Settings.System.putString(cr, KEY_PREFIX + index, value);
        }

        public static Intent getIntentForShortcut(ContentResolver cr, int index) {
            String value = android.provider.Settings.System.getString(cr, KEY_PREFIX + index);
            // A missing or empty value means no shortcut for that index.
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                // Parsed with the same URI_INTENT_SCHEME that update writes; a string that fails
                // to parse gives null rather than an exception.
                return Intent.parseUri(value, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }
}
