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

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChallengesActivityTest {

    private static View month(ChallengesActivity activity, int month) {
        return activity.findViewById(activity.getResources().getIdentifier("m" + month, "id", activity.getPackageName()));
    }

    @Test
    public void monthGalleryShowsTheStoredChallengePhotosOfThatMonth() {
        // A month other than the current one, so records that other tests store for today stay out.
        Calendar now = Calendar.getInstance();
        int shown = (now.get(Calendar.MONTH) + 1) % 12 + 1;
        DeviceStore.ChallengeRecord record = new DeviceStore.ChallengeRecord();
        record.challengeId = "1";
        record.title = "Sunrise";
        record.imageUrl = "http://127.0.0.1/upload/1.jpg";
        record.date = String.format("%d-%02d-03", now.get(Calendar.YEAR), shown);
        record.finished = true;
        new DeviceStore(RuntimeEnvironment.getApplication()).saveChallenge(record);

        ChallengesActivity activity = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        RecyclerView gallery = (RecyclerView) activity.findViewById(R.id.recyclerView);
        activity.monClick(month(activity, shown));
        assertEquals(1, gallery.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bigImage).getVisibility());

        activity.monClick(month(activity, shown % 12 + 1));
        assertEquals(0, gallery.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bigImage).getVisibility());
    }

    @Test
    public void theArrowsOfAPickedMonthStartFromItsFirstPhoto() {
        // Two months other than the current one and the one above; the first holds 3 photos, the second 2.
        Calendar now = Calendar.getInstance();
        int first = (now.get(Calendar.MONTH) + 3) % 12 + 1, second = first % 12 + 1;
        for (int day = 1; day <= 5; day++) {
            DeviceStore.ChallengeRecord record = new DeviceStore.ChallengeRecord();
            record.challengeId = "" + day;
            record.imageUrl = "http://127.0.0.1/upload/" + day + ".jpg";
            record.date = String.format("%d-%02d-%02d", now.get(Calendar.YEAR), day <= 3 ? first : second, day);
            new DeviceStore(RuntimeEnvironment.getApplication()).saveChallenge(record);
        }

        ChallengesActivity activity = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        activity.monClick(month(activity, first));
        activity.nextPic(activity.findViewById(R.id.right));
        activity.nextPic(activity.findViewById(R.id.right));
        activity.monClick(month(activity, second));
        activity.nextPic(activity.findViewById(R.id.right));
        assertEquals(1, activity.currentIndex);
    }
}
