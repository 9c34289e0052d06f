// Stand-in for Android's media provider (authority "media"): its rows name real files under the external storage folder.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.DATA};

    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a row for RELATIVE_PATH/DISPLAY_NAME under the external storage folder. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String displayName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(new File(Environment.getExternalStorageDirectory(), relativePath), displayName);
        file.getParentFile().mkdirs();
        long id = rows.size() + 1;
        rows.add(new Object[]{id, displayName, values.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                relativePath, file.getAbsolutePath()});
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Answers the row of a URI that ends in its id, else the rows whose column equals the argument,
     * for a selection of the form "column=?".
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection and sortOrder are ignored, and every column comes back in insertion order,
        // unlike Android's media provider, which honours both.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        int column = selection == null ? -1 : Arrays.asList(COLUMNS).indexOf(selection.replace("=?", "").trim());
        String id = uri.getLastPathSegment();
        for (Object[] row : rows) {
            if (id.matches("\\d+") ? String.valueOf(row[0]).equals(id)
                    : selection == null || column >= 0 && String.valueOf(row[column]).equals(selectionArgs[0])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > rows.size()) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File((String) rows.get((int) id - 1)[4]);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Throws here, while Android's media provider answers a MIME type for its URIs.
     */
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("getType is not used by the app");
    }

    /**
     * Android's media provider supports update and delete; this stub throws for both.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not used by the app");
    }
}
