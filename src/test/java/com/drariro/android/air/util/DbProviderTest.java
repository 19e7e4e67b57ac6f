package com.drariro.android.air.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

    @Test
    public void settingsRowsThroughTheContentResolver() {
        Robolectric.setupContentProvider(DbProvider.class, DbProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("keyname", "provider_test");
        v.put("keyvalue", "1");
        resolver.insert(DbProvider.LOVEFIT_SETTINGS_URI, v);
        v.put("keyvalue", "2");
        assertEquals(1, resolver.update(DbProvider.LOVEFIT_SETTINGS_URI, v, "keyname=?", new String[] {"provider_test"}));
        try (Cursor c = resolver.query(DbProvider.LOVEFIT_SETTINGS_URI, new String[] {"keyvalue"}, "keyname=?",
                new String[] {"provider_test"}, null)) {
            c.moveToFirst();
            assertEquals("2", c.getString(0));
        }
        assertEquals(1, resolver.delete(DbProvider.LOVEFIT_SETTINGS_URI, "keyname=?", new String[] {"provider_test"}));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unregisteredUriIsRefused() {
        Robolectric.setupContentProvider(DbProvider.class, DbProvider.AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver().query(DbProvider.USER_URI.buildUpon()
                .appendPath("x").build(), null, null, null, null);
    }
}
