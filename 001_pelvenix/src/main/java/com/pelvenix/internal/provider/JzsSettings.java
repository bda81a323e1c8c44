/*
 * Reads and writes three name-keyed provider tables (plugin, icon and title), each through an
 * in-memory cache. The public static classes Plugin, Icon and Title each hold one static cache,
 * built with that table's URI and its get and put call commands, and delegate every method to it.
 * A cache acquires the content provider once and reuses it. Reads check the HashMap first, then
 * try call() with the get command, then fall back to query() on the name column; writes go through
 * call() with the set command, and deletes through delete() with a selection. Map access is
 * guarded by the cache object's monitor, while provider calls run outside that lock.
 */
package com.pelvenix.internal.provider;

import android.content.ContentResolver;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.pelvenix.common.provider.Settings;
import com.pelvenix.internal.content.DefIconInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NameValueTable and the content URIs used below are not declared or imported here, so they
 * resolve through the Settings superclass.
 */
public final class JzsSettings extends Settings {
    private static final boolean LOCAL_LOGV = false;

    /**
     * Shared state for the caches: the table URI, the names of the get and set commands, and the
     * lazily acquired provider.
     */
    private static class JzsBaseNameValueCache {
        /**
         * Selection for a single row by its name column; the name goes in as the bound argument.
         */
        protected static final String NAME_EQ_PLACEHOLDER = "name=?";
        protected final Uri mUri;
        /**
         * Set on first use by lazyGetProvider and reused afterwards; read and written only under
         * this object's monitor.
         */
        private IContentProvider mContentProvider = null;
        /**
         * When null, reads skip the call() path and go straight to query().
         */
        protected final String mCallGetCommand;
        protected final String mCallSetCommand;

        public JzsBaseNameValueCache(Uri uri, String getCommand,
                                     String setCommand) {
            mUri = uri;
            mCallGetCommand = getCommand;
            mCallSetCommand = setCommand;
        }

        /**
         * Returns the stored provider, acquiring it from the resolver by the URI authority on
         * first use; the lock makes concurrent first calls share one acquisition. If acquisition
         * yields null, the field stays null and the next call tries again.
         */
        protected IContentProvider lazyGetProvider(ContentResolver cr) {
            IContentProvider cp = null;
            synchronized (this) {
                cp = mContentProvider;
                if (cp == null) {
                    cp = mContentProvider = cr.acquireProvider(mUri.getAuthority());
                }
            }
            return cp;
        }
    }

    /**
     * Caches one DefIconInfo per name, holding a package string with title and icon resource ids.
     */
    private static class JzsIconNameValueCache extends JzsBaseNameValueCache {
        private static final String COLUMN_TITLE_RES = "titleResource";
        private static final String COLUMN_ICON_RES = "iconResource";
        /**
         * Order matters: getSettingsValues reads the value at index 0, the title at 1 and the icon
         * at 2.
         */
        private static final String[] SELECT_ICON_VALUE = new String[]{
                "value", COLUMN_TITLE_RES, COLUMN_ICON_RES
        };
        /**
         * A name gets an entry only after a read returns a nonzero title or icon id; guarded by
         * synchronized(this).
         */
        private final HashMap<String, DefIconInfo> mValues = new HashMap<String, DefIconInfo>();

        public JzsIconNameValueCache(String versionSystemProperty, Uri uri,
                                     String getCommand, String setCommand) {
            super(uri, getCommand, setCommand);
        }

        /**
         * Deletes every row with a positive _id and only then empties the map; on RemoteException
         * the map is left as it was and false is returned.
         */
        public boolean cleanAllRecords(ContentResolver cr) {
            try {
                IContentProvider cp = lazyGetProvider(cr);
                cp.delete(cr.getPackageName(), mUri, "_id > 0", null);
                synchronized (this) {
                    mValues.clear();
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't cleanAllRecords in " + mUri, e);
                return false;
            }
        }

        /**
         * Deletes the named row, then drops its entry so a later read goes back to the provider.
         */
        public boolean removeString(ContentResolver cr, String name) {
            try {
                IContentProvider cp = lazyGetProvider(cr);
                cp.delete(cr.getPackageName(), mUri, NAME_EQ_PLACEHOLDER,
                        new String[]{name});
                synchronized (this) {
                    mValues.remove(name);
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't set key " + name + " in " + mUri, e);
                return false;
            }
        }

        /**
         * A null value is sent as an empty string, and resource ids of zero or less are left out
         * of the bundle.
         */
        public boolean putStringForUser(ContentResolver cr, String name,
                                        String value, int iconRes, int titleRes, final int userHandle) {
            try {
                Bundle arg = new Bundle();
                arg.putString("value", (value != null) ? value : "");
                // Example: iconRes 0 and titleRes 5 puts only titleResource into the bundle.
                if(iconRes > 0) arg.putInt(COLUMN_ICON_RES, iconRes);
                if(titleRes > 0) arg.putInt(COLUMN_TITLE_RES, titleRes);
                IContentProvider cp = lazyGetProvider(cr);
                cp.call(cr.getAttributionSource(), mUri.getAuthority(), mCallSetCommand, name, arg);
                // The entry is dropped rather than rebuilt, because the stored form of the row is
                // only known after the next read.
                synchronized (this) {
                    // Drop the cached entry so the next read fetches the new values
                    mValues.remove(name);
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't set key " + name + " in " + mUri, e);
                return false;
            }
        }

        /**
         * Order of lookup: the map, then call() with the get command, then query() if the call
         * returns null or throws. A result whose ids are both zero is not cached, and the method
         * then returns whatever the map holds for the name, which is null unless another thread
         * has filled it.
         */
        public DefIconInfo getSettingsValues(ContentResolver cr, String name) {
            synchronized (this) {
                if (mValues.containsKey(name)) {
                    return mValues.get(name);
                }
            }

            IContentProvider cp = lazyGetProvider(cr);

            // Try the fast path first, not using query().  If this
            // fails (alternate Settings provider that doesn't support
            // this interface?) then we fall back to the query/table
            // interface.
            if (mCallGetCommand != null) {
                try {
                    Bundle args = null;
                    // A null reply falls through to the query path instead of ending the lookup.
                    Bundle b = cp.call(cr.getAttributionSource(), mUri.getAuthority(), mCallGetCommand, name, args);
                    if (b != null) {
                        String value = b.getString("value");
                        synchronized (this) {
                            // Bundle.getInt yields 0 for a missing key, so a reply without
                            // resource ids counts as not found.
                            int titleRes = b.getInt(COLUMN_TITLE_RES);
                            int iconRes = b.getInt(COLUMN_ICON_RES);
                            if(titleRes != 0 || iconRes != 0) {
                                // An existing entry is updated in place, so callers already
                                // holding that DefIconInfo see the new fields.
                                DefIconInfo cached = mValues.get(name);
                                if(cached != null) {
                                    cached.mPackageName  = value;
                                    cached.mTitleRes = titleRes;
                                    cached.mIconRes = iconRes;
                                } else {
                                    mValues.put(name, new DefIconInfo(iconRes,titleRes,value));
                                }
                            }
                            return mValues.get(name);
                        }
                    }
                } catch (RemoteException e) {
                    // Not supported by provider, fall through to
                    // query() call.
                    Log.e("Jzs.Provider/Settings", "NameValueCache RemoteException");
                }
            }

            Cursor c = null;
            try {
                c = cp.query(cr.getAttributionSource(), mUri, SELECT_ICON_VALUE,
                        ContentResolver.createSqlQueryBundle(NAME_EQ_PLACEHOLDER, new String[]{name}, null), null);
                // A null cursor returns null without touching the map.
                if (c == null) {
                    return null;
                }

                // With no matching row, the value is null and both ids are 0, so nothing is
                // cached.
                boolean hasRow = c.moveToNext();
                String value = hasRow ? c.getString(0) : null;
                synchronized (this) {
                    int titleRes = hasRow ? c.getInt(1) : 0;
                    int iconRes = hasRow ? c.getInt(2) : 0;
                    if(iconRes != 0 || titleRes != 0) {
                        DefIconInfo cached = mValues.get(name);
                        if(cached != null) {
                            cached.mPackageName  = value;
                            cached.mTitleRes = titleRes;
                            cached.mIconRes = iconRes;
                        } else {
                            mValues.put(name, new DefIconInfo(iconRes,titleRes,value));
                        }
                    }
                    return mValues.get(name);
                }
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't get key " + name + " from " + mUri, e);
                return null;
            } finally {
                // Runs on every path, including the early null return and the return from inside
                // the lock.
                if (c != null) c.close();
            }
        }
    }

    /**
     * Cache of name/value settings backed by a content provider.
     */
    private static class JzsNameValueCache extends JzsBaseNameValueCache {
        /**
         * Only the value column is requested; callers read it at index 0.
         */
        private static final String[] SELECT_VALUE = new String[]{
                "value"
        };
        private static final String NAME_EQ_PLACEHOLDER = "name=?";
        /**
         * Unlike the icon cache, a null result from a read is cached too, so a missing name is not
         * asked for again until its entry is removed or the map is cleared.
         */
        private final HashMap<String, String> mValues = new HashMap<String, String>();

        public JzsNameValueCache(String versionSystemProperty, Uri uri,
                                 String getCommand, String setCommand) {
            super(uri, getCommand, setCommand);
        }

        /**
         * Same sequence as the icon cache: provider delete first, map cleared only on success.
         */
        public boolean cleanAllRecords(ContentResolver cr) {
            try {
                IContentProvider cp = lazyGetProvider(cr);
                cp.delete(cr.getPackageName(), mUri, "_id > 0", null);
                synchronized (this) {
                    mValues.clear();
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't cleanAllRecords in " + mUri, e);
                return false;
            }
        }

        /**
         * Deletes every row whose name starts with the argument, using a LIKE pattern; for
         * example, "abc" becomes "abc%". The whole map is cleared, since which cached names
         * matched isn't known locally.
         */
        public boolean removeBeginWithString(ContentResolver cr, String name) {
            try {
                IContentProvider cp = lazyGetProvider(cr);

                cp.delete(cr.getPackageName(), mUri, "name like ?",
                        new String[]{name + "%"});
                synchronized (this) {
                    mValues.clear();
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't set key " + name + " in " + mUri, e);
                return false;
            }
        }

        /**
         * Deletes the exact name, then drops only that entry.
         */
        public boolean removeString(ContentResolver cr, String name) {
            try {
                IContentProvider cp = lazyGetProvider(cr);
                cp.delete(cr.getPackageName(), mUri, NAME_EQ_PLACEHOLDER,
                        new String[]{name});
                synchronized (this) {
                    mValues.remove(name);
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't set key " + name + " in " + mUri, e);
                return false;
            }
        }

        /**
         * Returns the values of all rows whose name starts with the argument, in cursor order. It
         * neither reads nor fills the map.
         */
        public List<String> getMultiString(ContentResolver cr, String name) {
            IContentProvider cp = lazyGetProvider(cr);

            Cursor c = null;
            try {
                c = cp.query(cr.getAttributionSource(), mUri, SELECT_VALUE,
                        ContentResolver.createSqlQueryBundle("name like ?", new String[]{name + "%"}, null), null);
                // An empty match returns null, not an empty list; so does a RemoteException.
                if (c == null || c.getCount() == 0) {
                    return null;
                }
                List<String> valueList = new ArrayList<String>();
                while (c.moveToNext()) {
                    valueList.add(c.getString(0));
                }

                return valueList;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't get key " + name + " from " + mUri, e);
                return null;
            } finally {
                if (c != null) c.close();
            }
        }

        /**
         * Writes through the set command, then caches the value as sent (null becomes an empty
         * string), so the next read of the name is answered from the map.
         */
        public boolean putStringForUser(ContentResolver cr, String name,
                                        String value, final int userHandle) {
            try {
                Bundle arg = new Bundle();
                arg.putString("value", (value != null) ? value : "");
                IContentProvider cp = lazyGetProvider(cr);
                cp.call(cr.getAttributionSource(), mUri.getAuthority(), mCallSetCommand, name, arg);
                synchronized (this) {
                    // Cached as the provider stores it.
                    mValues.put(name, (value != null) ? value : "");
                }
                return true;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't set key " + name + " in " + mUri, e);
                return false;
            }
        }

        public String getStringForUser(ContentResolver cr, String name,
                                       final int userHandle) {
            // Fixed to true, so the map is always consulted and filled.
            final boolean isSelf = true;
            synchronized (this) {
                if (isSelf && mValues.containsKey(name)) {
                    return mValues.get(name);
                }
            }

            IContentProvider cp = lazyGetProvider(cr);

            // Try the fast path first, not using query().  If this
            // fails (alternate Settings provider that doesn't support
            // this interface?) then we fall back to the query/table
            // interface.
            if (mCallGetCommand != null) {
                try {
                    Bundle args = null;
                    Bundle b = cp.call(cr.getAttributionSource(), mUri.getAuthority(), mCallGetCommand, name, args);
                    // Any non-null reply ends the lookup, and its value is cached even when it is
                    // null.
                    if (b != null) {
                        String value = b.getPairValue();
                        synchronized (this) {
                            if (isSelf) {
                                mValues.put(name, value);
                            }
                            return value;
                        }
                    }
                } catch (RemoteException e) {
                    // Not supported by provider, fall through to
                    // query() call.
                    Log.e("Jzs.Provider/Settings", "NameValueCache RemoteException");
                }
            }

            Cursor c = null;
            try {
                c = cp.query(cr.getAttributionSource(), mUri, SELECT_VALUE,
                        ContentResolver.createSqlQueryBundle(NAME_EQ_PLACEHOLDER, new String[]{name}, null), null);
                if (c == null) {
                    return null;
                }

                // When no row matches, null is cached, so later reads of the same name return null
                // from the map.
                String value = c.moveToNext() ? c.getString(0) : null;
                synchronized (this) {
                    mValues.put(name, value);
                }
                return value;
            } catch (RemoteException e) {
                // Can't do anything sensible
                Log.w("Jzs.Provider/Settings", "Can't get key " + name + " from " + mUri, e);
                return null;
            } finally {
                // Closes the cursor on every path, including the returns above.
                if (c != null) c.close();
            }
        }
    }

    /**
     * Static access to the plugin table; every caller in the process shares one cache, so a write
     * here is seen by later reads without a provider round trip.
     */
    public static final class Plugin extends NameValueTable {
        public final static String SYS_PROP_SETTING_VERSION =
                "sys.settings_jzsplugin_version";

        public final static Uri CONTENT_URI = PLUGIN_CONTENT_URI;

        /**
         * Created at class initialisation and bound to the GET_plugin and PUT_plugin commands.
         */
        private final static JzsNameValueCache sNameValueCache =
                new JzsNameValueCache(SYS_PROP_SETTING_VERSION, CONTENT_URI,
                        "GET_plugin", "PUT_plugin");

        public static boolean deletePlugin(ContentResolver resolver, String name) {
            return sNameValueCache.removeString(resolver, name);
        }

        /**
         * Clears the whole plugin cache, not just the matching names.
         */
        public static boolean deletePluginBeginWith(ContentResolver resolver, String prefix) {
            return sNameValueCache.removeBeginWithString(resolver, prefix);
        }

        /**
         * targetKey is used as a name prefix; returns null when nothing matches.
         */
        public static List<String> getPlugins(ContentResolver resolver, String targetKey) {
            return sNameValueCache.getMultiString(resolver, targetKey);
        }

        public static String getPlugin(ContentResolver resolver, String name) {
            return sNameValueCache.getStringForUser(resolver, name, 0);
        }

        public static boolean setPlugin(ContentResolver resolver, String name, String value) {
            return sNameValueCache.putStringForUser(resolver, name, value, 0);
        }

        /**
         * Passes this table's URI to the inherited two-argument getUriFor.
         */
        public static Uri getUriFor(String name) {
            return getUriFor(CONTENT_URI, name);
        }
    }

    /**
     * Static access to the icon table, which stores a package string plus title and icon resource
     * ids per name.
     */
    public static final class Icon extends NameValueTable {
        public final static String SYS_PROP_SETTING_VERSION =
                "sys.settings_jzsicon_version";

        public final static Uri CONTENT_URI = ICON_CONTENT_URI;

        private final static JzsIconNameValueCache sNameValueCache =
                new JzsIconNameValueCache(SYS_PROP_SETTING_VERSION, CONTENT_URI,
                        "GET_icon", "PUT_icon");

        public static boolean cleanAllData(ContentResolver resolver) {
            return sNameValueCache.cleanAllRecords(resolver);
        }

        /**
         * pkg is stored as the value, ids of zero or less are not sent, and the cached entry is
         * dropped so the next getDefIconInfo reads from the provider.
         */
        public static boolean putData(ContentResolver resolver, String name,
                                      String pkg, int iconRes, int titleRes) {
            return sNameValueCache.putStringForUser(resolver, name, pkg, iconRes,
                    titleRes, 0);
        }

        /**
         * Returns null when the stored row has no nonzero resource id or the lookup fails.
         */
        public static DefIconInfo getDefIconInfo(ContentResolver resolver, String name) {
            return sNameValueCache.getSettingsValues(resolver, name);
        }

        public static Uri getUriFor(String name) {
            return getUriFor(CONTENT_URI, name);
        }
    }

    /**
     * Static access to the title table, with plain string values and a cache of its own.
     */
    public static final class Title extends NameValueTable {
        public final static String SYS_PROP_SETTING_VERSION =
                "sys.settings_jzstitle_version";

        public final static Uri CONTENT_URI = TITLE_CONTENT_URI;

        private final static JzsNameValueCache sNameValueCache =
                new JzsNameValueCache(SYS_PROP_SETTING_VERSION, CONTENT_URI,
                        "GET_title", "PUT_title");

        public static boolean cleanAllData(ContentResolver resolver) {
            return sNameValueCache.cleanAllRecords(resolver);
        }

        public static String getTitle(ContentResolver resolver, String name) {
            return sNameValueCache.getStringForUser(resolver, name, 0);
        }

        public static boolean putTitle(ContentResolver resolver, String name, String value) {
            return sNameValueCache.putStringForUser(resolver, name, value, 0);
        }

        public static boolean deleteTitle(ContentResolver resolver, String name) {
            return sNameValueCache.removeString(resolver, name);
        }

        /**
         * Like the plugin prefix delete, this clears the whole title cache.
         */
        public static boolean deleteTitleBeginWith(ContentResolver resolver, String prefix) {
            return sNameValueCache.removeBeginWithString(resolver, prefix);
        }

        public static Uri getUriFor(String name) {
            return getUriFor(CONTENT_URI, name);
        }
    }
}
