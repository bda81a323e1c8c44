/*
 * One SQLite database holds all three tables, and its rows are unique by name. The database is
 * built on first open, together with the default plugin rows from XML. query, insert, update and
 * delete pass their arguments to SQLite once tableOf has checked the table. call() reads or writes
 * a single row by name and returns the stored value, plus the resource ids for icons, in a Bundle.
 */
package com.pelvenix.internal.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;
import com.pelvenix.internal.R;
import com.pelvenix.internal.manager.PluginManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The Jzs settings provider: the plugin, icon and title tables of JzsSettings, in SQLite. The
 * table is the URI's first path segment; call() serves the GET_ and PUT_ commands by name.
 */
public class JzsSettingsProvider extends ContentProvider {
    private static final String TAG = "Jzs.SettingsProvider";
    private static final String DATABASE_NAME = "jzssettings.db";
    /**
     * This is the only list of allowed table names; tableOf checks against it before any name is
     * joined into SQL text.
     */
    private static final String[] TABLES = {"plugin", "icon", "title"};

    private SQLiteOpenHelper mOpenHelper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            // Version 1, and onUpgrade does nothing, so raising this number alone leaves existing
            // tables unchanged.
            super(context, DATABASE_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : TABLES) {
                // name is UNIQUE ON CONFLICT REPLACE, so inserting a known name drops the old row
                // and adds a new one with a new _id. Only icon also gets titleResource and
                // iconResource.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT UNIQUE ON CONFLICT REPLACE, value TEXT"
                        + ("icon".equals(table) ? ", titleResource INTEGER, iconResource INTEGER" : "")
                        + ");");
            }
            // Runs only when the database file is first created, so the defaults are never
            // reloaded afterwards.
            loadDefaultPlugins(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** The default plugin choices of R.xml.default_plugins. */
        private void loadDefaultPlugins(SQLiteDatabase db) {
            // OR IGNORE overrides the column's REPLACE rule for this statement, so when a name
            // repeats the first row is kept.
            SQLiteStatement stmt = db.compileStatement("INSERT OR IGNORE INTO plugin(name,value) VALUES(?,?);");
            PluginManager pluginManager = new PluginManager(mContext);
            XmlResourceParser parser = mContext.getResources().getXml(R.xml.default_plugins);
            try {
                AttributeSet attrs = Xml.asAttributeSet(parser);
                // Throws XmlPullParserException unless the root tag is plugins.
                XmlUtils.beginDocument(parser, "plugins");
                final int depth = parser.getDepth();
                int type;
                // Stops at the root's END_TAG or at the end of the document; every start tag
                // inside, at any depth, is read as one default.
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                        && type != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.FavoritePluginDefault);
                    pluginManager.setDefaultPlugin(stmt,
                            a.getString(R.styleable.FavoritePluginDefault_pluginFor),
                            a.getString(R.styleable.FavoritePluginDefault_packageName),
                            a.getString(R.styleable.FavoritePluginDefault_className),
                            a.getInt(R.styleable.FavoritePluginDefault_pluginType, 2));
                    // After recycle the TypedArray is handed back for reuse and must not be read
                    // again.
                    a.recycle();
                }
            } catch (XmlPullParserException e) {
                // A parse error stops loading, but rows written before it stay.
                Log.w(TAG, "Can't load default plugins", e);
            } catch (IOException e) {
                Log.w(TAG, "Can't load default plugins", e);
            } finally {
                // Both are closed whether or not parsing succeeded.
                parser.close();
                stmt.close();
            }
        }
    }

    @Override
    public boolean onCreate() {
        // The database itself opens lazily on the first getReadableDatabase or getWritableDatabase
        // call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String tableOf(Uri uri) {
        return tableOf(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0));
    }

    private static String tableOf(String table) {
        for (String known : TABLES) {
            if (known.equals(table)) {
                return known;
            }
        }
        // Unknown or differently cased names such as Plugin throw IllegalArgumentException to
        // whoever called query, insert, update, delete or call.
        throw new IllegalArgumentException("Unknown table " + table);
    }

    @Override
    public Bundle call(String method, String name, Bundle extras) {
        // For GET_icon the first underscore is at 3, so the table is icon; PUT_plugin gives
        // plugin.
        int split = method == null ? -1 : method.indexOf('_');
        if (split < 0 || name == null) {
            return null;
        }
        // The table is checked before the prefix, so FOO_bogus throws while FOO_plugin reaches the
        // prefix checks and returns null.
        String table = tableOf(method.substring(split + 1));
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean icon = "icon".equals(table);
        if (method.startsWith("PUT_")) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // Missing extras store a null value and zero resource ids; getInt also gives 0 for a
            // missing key.
            values.put("value", extras == null ? null : extras.getString("value"));
            if (icon) {
                values.put("iconResource", extras == null ? 0 : extras.getInt("iconResource"));
                values.put("titleResource", extras == null ? 0 : extras.getInt("titleResource"));
            }
            // Any existing row with this name is replaced through the table's conflict rule; PUT
            // always answers null.
            db.insert(table, null, values);
            return null;
        }
        if (!method.startsWith("GET_")) {
            return null;
        }
        // The projection order fixes the column indexes read below: value 0, titleResource 1,
        // iconResource 2.
        Cursor c = db.query(table, icon ? new String[] {"value", "titleResource", "iconResource"}
                : new String[] {"value"}, "name=?", new String[] {name}, null, null, null);
        try {
            // With no row of that name the answer is null, the same as for a bad method.
            if (!c.moveToFirst()) {
                return null;
            }
            Bundle result = new Bundle();
            result.putString("value", c.getString(0));
            if (icon) {
                result.putInt("titleResource", c.getInt(1));
                result.putInt("iconResource", c.getInt(2));
            }
            return result;
        } finally {
            // Closed on every path, including the early null return.
            c.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No grouping or having; selection, its arguments and the sort order go straight to
        // SQLite.
        return mOpenHelper.getReadableDatabase().query(tableOf(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(tableOf(uri), selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(tableOf(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(tableOf(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared, so every URI answers null.
        return null;
    }
}
