package com.drariro.air.ble;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Shares the SDK's event log (DrariroDb) with other processes. */
public class DrariroEventProvider extends ContentProvider {
    public static final String TABLE_NAME = "drariro_event";
    public static final Uri QUERY_ALL_URI = Uri.parse("content://com.drariro.air.ble.events/" + TABLE_NAME);
    public static final String DB_COLUMN_TIME = "time";
    public static final String DB_COLUMN_OPERATE = "operate";
    public static final String DB_COLUMN_DATA = "data";
    private DrariroDb db;

    @Override
    public boolean onCreate() {
        db = new DrariroDb(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.getWritableDatabase().insert(TABLE_NAME, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
    }
}
