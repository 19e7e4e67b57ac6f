package com.drariro.android.air.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LovefitDatabaseHelperTest {

    @Test
    public void freshDatabaseGetsTheWholeSchema() {
        SQLiteDatabase db = LovefitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase();
        assertEquals(LovefitDatabaseHelper.DATABASE_VERSION, db.getVersion());
        try (Cursor tables = db.rawQuery(
                "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' "
                        + "AND name <> 'android_metadata'", null)) {
            tables.moveToFirst();
            assertEquals(60, tables.getInt(0));
        }
        try (Cursor preset = db.query("notification_list", new String[] {"packetname", "disabled"},
                null, null, null, null, null)) {
            assertTrue(preset.moveToFirst());
            assertEquals("com.tencent.mm", preset.getString(0));
            assertEquals("1", preset.getString(1));
        }
    }

    @Test
    public void upgradeFromVersion5AddsLovefitId() {
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("v5.db", 0, null);
        old.execSQL("CREATE TABLE userprofile (_id INTEGER PRIMARY KEY, uid INTEGER)");
        old.setVersion(5);
        old.close();
        SQLiteDatabase db = new LovefitDatabaseHelper(RuntimeEnvironment.getApplication(), "v5.db", null,
                LovefitDatabaseHelper.DATABASE_VERSION).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT lovefit_id FROM userprofile", null)) {
            assertEquals(0, c.getCount());
        }
    }
}
