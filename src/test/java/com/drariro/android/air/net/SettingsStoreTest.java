package com.drariro.android.air.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void userValuesFollowTheSignedInUserAndGlobalOnesDoNot() {
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setUserId(7);
        store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // the club list screen caches the server's reply under its key and reads it back offline
        store.upsertSetting("miclub_list", "{\"content\":[]}");
        store.upsertSetting("miclub_list", "{\"content\":[1]}");
        assertEquals("{\"content\":[1]}", store.queryUserValue("miclub_list"));
        store.setHexVersion("7205J");
        store.setNickname("Ann");

        store.setUserId(8);
        store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(8, store.loadUserId());
        assertNull(store.queryUserValue("miclub_list"));
        assertNull(store.getNickname());
        assertEquals("7205J", store.getHexVersion());
        assertEquals("Lovefit Air", store.getAirName());
    }
}
