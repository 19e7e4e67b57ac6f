package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariro.android.air.update.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingTest {

    @Test
    public void updateAndHelpRowsOpenTheirScreens() {
        SystemSetting activity = Robolectric.buildActivity(SystemSetting.class).setup().get();
        activity.findViewById(R.id.layout5).performClick();
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout6).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateRowShowsBadgeWhileAnUpdateIsPending() {
        RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.drariro.android.lovewalk.preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("appupdate", true).commit();
        SystemSetting activity = Robolectric.buildActivity(SystemSetting.class).setup().get();
        ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.update).getParent();
        assertEquals("1", ((TextView) wrapper.getChildAt(1)).getText().toString());
    }
}
