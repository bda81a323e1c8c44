/*
 * Stand-in for the host's media provider (MediaStore), which Robolectric does not have: an
 * inserted row keeps its values, and its file is the row's DATA path.
 */
package com.pelvenix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file of the newest row, or null. */
    public File lastFile() {
        return mRows.isEmpty() ? null
                : new File(mRows.get(mRows.size() - 1).getAsString(MediaStore.MediaColumns.DATA));
    }

    private ContentValues row(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > mRows.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return mRows.get((int) id - 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            row(uri.buildUpon().clearQuery().build()).putAll(values);
            return 1;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Query always gives null here, where MediaStore returns a cursor over the matching rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, whatever the uri.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports image/png here, whatever the row holds; MediaStore answers with the
        // type of the row.
        return "image/png";
    }
}
