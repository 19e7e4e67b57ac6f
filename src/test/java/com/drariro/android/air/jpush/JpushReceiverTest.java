package com.drariro.android.air.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.drariro.android.air.AirHelp;
import com.drariro.android.air.newUi.FriendRequestActivity;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes an event and a notification; tapping a push opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent push(String action, String extra) {
        return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
    }

    @Test
    public void aFriendMessageIsStoredAndNotifiedAndItsNotificationOpensTheRequests() throws Exception {
        new JpushReceiver().onReceive(context, push(JPushInterface.ACTION_MESSAGE_RECEIVED,
                "{\"bustype\":\"friends\",\"title\":\"Walker wants to be friends\",\"content\":\"Say yes\"}"));

        DeviceStore.EventItem event = new DeviceStore(context).getEvents(true).get(0);
        assertEquals("friends", event.type);
        assertEquals("Walker wants to be friends", event.title);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        notification.contentIntent.send();
        assertEquals(FriendRequestActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOpenedAchievementShowsTheAchievementPage() {
        new JpushReceiver().onReceive(context, push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                "{\"bustype\":\"achievement\"}"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AirHelp.class.getName(), page.getComponent().getClassName());
        assertEquals(true, page.getStringExtra("url").contains("/Device/achievement/uid/"));
    }
}
