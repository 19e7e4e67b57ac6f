package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.drariro.android.air.util.LovefitDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    @Test
    public void switchingAnAppOnPutsItInTheForwardedList() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "Main";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.example.chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);

        NotificationManager activity = Robolectric.setupActivity(NotificationManager.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.appsOpen);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.disable)).setChecked(true);

        Cursor c = LovefitDatabaseHelper.getInstance(activity).getReadableDatabase().query("notification_list",
                null, "packetname = ?", new String[]{"com.example.chat"}, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
