package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChallengesActivityTest {

    @Test
    public void monthGalleryShowsTheStoredChallengePhotosOfThatMonth() {
        DeviceStore.ChallengeRecord record = new DeviceStore.ChallengeRecord();
        record.challengeId = "1";
        record.title = "Sunrise";
        record.imageUrl = "http://127.0.0.1/upload/1.jpg";
        record.date = new SimpleDateFormat("yyyy-MM").format(new Date()) + "-03";
        record.finished = true;
        new DeviceStore(RuntimeEnvironment.getApplication()).saveChallenge(record);

        ChallengesActivity activity = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(1, gallery.getAdapter().getItemCount());

        int otherMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12 + 1;
        activity.monClick(activity.findViewById(activity.getResources()
                .getIdentifier("m" + otherMonth, "id", activity.getPackageName())));
        assertEquals(0, gallery.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bigImage).getVisibility());
    }
}
