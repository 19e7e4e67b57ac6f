/*
 * Builds and posts notifications under one id chosen when the helper is constructed. There are
 * three entry points. showNotification opens a given activity class, or an empty intent when no
 * class is given. showNotificationWithSound adds the default sound, vibration and lights only when
 * asked. showIntentNotification opens an intent supplied by the caller. Each method posts through
 * NotificationManager.notify with the same id, so a later call from the same helper replaces the
 * earlier notification rather than adding another one.
 */
package com.drariro.android.air.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.drariro.android.air.R;

public class NotificationHelper
{
    /**
     * Ids that can be passed to the two-argument constructor. Notifications with different ids
     * appear side by side, while notifications with the same id replace each other.
     */
    public static int notifyIdMain = 99;
    public static int notifyIdSecond = 9;
    public static int notifyIdThird = 10;
    public static int notifyIdFourth = 11;
    public static int notifyIdFifth = 12;
    public static int notifyIdSixth = 13;

    private Context context;
    /**
     * Stays -1 with the one-argument constructor, so all such helpers post under id -1 and replace
     * each other's notifications.
     */
    private int notificationId = -1;

    public NotificationHelper(Context cx)
    {
        context = cx;
    }

    public NotificationHelper(Context cx, int notifyId)
    {
        context = cx;
        notificationId = notifyId;
    }

    public void showNotification(String title, String content, Class targetActivityClass)
    {
        Notification notification;
        if (targetActivityClass != null)
        {
            // NEW_TASK lets the activity start from a PendingIntent outside an activity context.
            // CLEAR_TOP removes any activities above an existing instance of the target.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            Intent intent = new Intent(context, targetActivityClass);
            intent.setFlags(flags);
            // Request code 0 with FLAG_UPDATE_CURRENT means the same target class reuses one
            // PendingIntent and updates it instead of creating another.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setColor(context.getResources().getColor(R.color.title_bar))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi).build();
        }
        else
        {
            // With no target, an empty Intent is wrapped, and FLAG_CANCEL_CURRENT replaces any
            // earlier PendingIntent for it. This branch does not set auto-cancel, so the
            // notification stays after a tap.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            notification = new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setPriority(Integer.MAX_VALUE)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setColor(context.getResources().getColor(R.color.title_bar))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent).build();
        }
        // Notifying with an id that is already showing replaces that notification in place.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
    }

    /**
     * Uses the same two branches as showNotification, but keeps the builder unbuilt so that
     * defaults can be added conditionally. Neither branch sets auto-cancel.
     */
    public void showNotificationWithSound(String title, String content, Class targetActivityClass, boolean playSound)
    {
        NotificationCompat.Builder builder;
        if (targetActivityClass != null)
        {
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
            Intent intent = new Intent(context, targetActivityClass);
            intent.setFlags(flags);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setColor(context.getResources().getColor(R.color.title_bar))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pi);
        }
        else
        {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setPriority(Integer.MAX_VALUE)
                    .setColor(context.getResources().getColor(R.color.title_bar))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);
        }

        // When playSound is false, no defaults are set, so the notification appears without the
        // default sound, vibration or lights.
        if (playSound)
        {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
    }

    /**
     * Shows nothing when targetIntent is null. setFlags overwrites any flags the caller's intent
     * already carried.
     */
    public void showIntentNotification(String title, String content, Intent targetIntent)
    {
        if (targetIntent != null)
        {
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Intents that differ only in extras share one PendingIntent with request code 0, so
            // extras from the latest call also apply to earlier notifications that are still
            // showing.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.stat_notify)
                    .setPriority(Integer.MAX_VALUE)
                    .setColor(context.getResources().getColor(R.color.title_bar))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent).build();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, notification);
        }
    }
}
