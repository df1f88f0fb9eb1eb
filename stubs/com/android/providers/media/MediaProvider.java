// Stand-in for the phone's media store (the ContentProvider behind authority "media"), which
// Robolectric does not have. Register it with Robolectric.setupContentProvider(MediaProvider.class,
// "media"). Rows live in an in-memory SQLite table.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " _data TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, width INTEGER, height INTEGER, media_type INTEGER)");
        return true;
    }

    /** The video URI answers video rows only; the files URI answers every row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().startsWith("/external/video")) {
            selection = selection == null ? "media_type=?" : "(" + selection + ") AND media_type=?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** As a phone does, the display name comes from the path and the media type from the mime type. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mime != null && mime.startsWith("video/")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
