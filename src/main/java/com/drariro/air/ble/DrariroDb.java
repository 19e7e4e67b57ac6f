package com.drariro.air.ble;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's event log: one row per command sent or event received. */
public class DrariroDb extends SQLiteOpenHelper {

    public DrariroDb(Context context) {
        super(context, "drariro_event.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + DrariroEventProvider.TABLE_NAME
                + " (_id integer primary key autoincrement, "
                + DrariroEventProvider.DB_COLUMN_TIME + " integer, "
                + DrariroEventProvider.DB_COLUMN_OPERATE + " text, "
                + DrariroEventProvider.DB_COLUMN_DATA + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
