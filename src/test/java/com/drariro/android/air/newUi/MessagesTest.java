package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.util.DeviceStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends SocialTestBase {

    private static void event(String type, String title, int status, long time) {
        DeviceStore.EventItem e = new DeviceStore.EventItem();
        e.userId = 1001;
        e.type = type;
        e.title = title;
        e.status = status;
        e.time = time;
        new DeviceStore(RuntimeEnvironment.getApplication()).saveEvent(e);
    }

    @Test
    public void messagesTabListsEventsAndATapClearsTheBadge() throws Exception {
        event("monthreport", "May report", 1, 1000);
        event("friends", "Bob wants to be friends", 0, 2000);
        UCenterActivty centre = Robolectric.buildActivity(UCenterActivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", centre.badgeTabView.getText().toString());

        ((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView events = (RecyclerView) ClubJobsTest.fragment(centre, MessagesFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("Bob wants to be friends", ((TextView) events.getChildAt(0).findViewById(R.id.mtitle)).getText().toString());

        events.getChildAt(0).performClick();
        assertEquals("0", centre.badgeTabView.getText().toString());
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(FriendRequestActivity.class.getName(), opened.getComponent().getClassName());
    }
}
