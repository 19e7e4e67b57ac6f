package com.drariro.android.air.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnBindTipsActivityTest {

    @Test
    public void unbindingForgetsTheBandAndItsFlags() {
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setUserId(5);
        settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setFunFlag(7);
        new DeviceStore(RuntimeEnvironment.getApplication()).saveDevice("AA:BB:CC:DD:EE:FF", "homepanel_step", 0);

        UnBindTipsActivity activity = Robolectric.setupActivity(UnBindTipsActivity.class);
        activity.findViewById(R.id.unbindAnyWay).performClick();

        assertEquals("", new DeviceStore(activity).getDeviceAddress("homepanel_step"));
        assertFalse(settings.isFunFlagBitSet(0));
        assertTrue(activity.isFinishing());
    }
}
