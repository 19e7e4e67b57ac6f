/*
 * Handles push-service broadcasts by action: a new registration id is uploaded to the app server
 * on a background thread and kept in shared preferences once the server accepts it. Custom
 * messages carry a JSON extra whose "bustype" field decides whether to post a local notification,
 * save an event, send an in-app broadcast or start a data fetch. Opened notifications use the same
 * extra to pick the screen to launch. handleCustomMessage sets messageStore, and onResponse and
 * onError take their Context from it, so those callbacks depend on a custom message having been
 * handled first on the same instance.
 */
package com.drariro.android.air.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.drariro.android.air.AirHelp;
import com.drariro.android.air.Logger;
import com.drariro.android.air.R;
import com.drariro.android.air.club.ChargeClubJoin;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.FriendRequestActivity;
import com.drariro.android.air.newUi.MatchActivity;
import com.drariro.android.air.newUi.MatchActivityLower;
import com.drariro.android.air.newUi.UCenterActivty;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that the ServerApi fetches started by "datarecv" messages report
 * back to onResponse or onError on this instance.
 */
public class JpushReceiver extends BroadcastReceiver implements HttpRequester.ResponseListener{
    private static final String LOG_TAG ="######@@@@@@";

    /**
     * Broadcast with no extras whenever a valid achievement message arrives, so open screens can
     * refresh.
     */
    public static final String ACTION_ACHIEVEMENT = "lovefit.achievemenet";
    /**
     * Broadcast from onResponse and onError with the fetch outcome in its extras.
     */
    public static final String ACTION_BP_DATA = "com.drariro.bp.data";
    public static final int NOTIFY_ID = 543;
    /**
     * Values compared with the JSON "bustype" field; "weburl" is handled only when a notification
     * is opened, while "likefeed", "addcomment", "datarecv" and "joinclub" are handled only when a
     * custom message arrives.
     */
    public static final String BUS_FRIENDS = "friends";
    public static final String BUS_ACHIEVEMENT = "achievement";
    public static final String BUS_UPDATE = "update";
    public static final String BUS_LIKE_FEED = "likefeed";
    public static final String BUS_ADD_COMMENT = "addcomment";
    public static final String BUS_MATCH = "match";
    public static final String BUS_WEB_URL = "weburl";
    public static final String BUS_URL = "url";
    public static final String BUS_WEEK_REPORT = "weekreport";
    public static final String BUS_MONTH_REPORT = "monthreport";
    public static final String BUS_JOIN_CLUB = "joinclub";
    public static final String BUS_DATA_RECV = "datarecv";
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Logs every extra through bundleToString, reading each key with the type it is known to
        // hold.
        Logger.info(LOG_TAG,"[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            final String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            // Stored in the field so the background thread below can write the accepted id back.
            prefs = context.getSharedPreferences("com.drariro.android.lovewalk.preferences", 0);
            String jpushid=prefs.getString("JPUSHID","");
            final String session = SettingsStore.getInstance(context).getSessionId();
            // Uploads only when the id differs from the last accepted one and a user session
            // exists; for example, stored "" with a new id and a non-empty session triggers an
            // upload, while the same id again does nothing.
            if(!jpushid.equals(regId)&&!session.equals("")){
                // onReceive runs on the main thread, so the network post is moved to a separate
                // thread.
                new Thread(){
                    public void run(){
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("jpushid",regId);
                        params.put("session",session);
                        try {
                            String jsonBack = HttpUtil.postForm("http://app-server.example/index.php/home/user/addJpush",params);
                            if(jsonBack!=null){
                                JSONObject obj = new JSONObject(jsonBack);
                                // The server's "status" arrives as a string and 0 means accepted;
                                // only then is the id saved, so a rejected upload is retried on
                                // the next registration broadcast.
                                int status = Integer.parseInt(obj.getString("status"));
                                if(status==0){
                                    prefs.edit().putString("JPUSHID",regId).commit();
                                }
                            }
                        } catch (Exception e) {
                            // Network, JSON or number-format failures all end here, leaving the
                            // stored id unchanged.
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Logger.info(LOG_TAG,"[JpushReceiver] 接收到推送下来的自定义消息: " + content);
            handleCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.info(LOG_TAG,"[JpushReceiver] 接收到推送下来的通知");
            // getInt yields 0 when the extra is absent.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logger.info(LOG_TAG,"[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification the push SDK just showed for this id.
            manager.cancel(notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.info(LOG_TAG,"[JpushReceiver] 用户点击打开了通知");
            // Reports the open to the push service by message id before routing to a screen.
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
            this.handleNotificationOpened(context,bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.info(LOG_TAG,"[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.warn(LOG_TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to "+connected);
        } else {
            Logger.info(LOG_TAG,"[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Compared with the "activity" field when an opened notification has no "bustype".
     */
    private String friendAction="friend";
    /**
     * Shared between onReceive and the upload thread it starts.
     */
    SharedPreferences prefs;

    /**
     * Turns a custom message's JSON extra into side effects chosen by "bustype"; only the friends,
     * update, url, match and achievement cases build an event item, and that item is saved at the
     * end.
     */
    private void handleCustomMessage(Context ctx, Bundle bundle) {
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Set on every custom message; onResponse and onError reach a Context only through this
        // field.
        messageStore = new DeviceStore(ctx);
        JSONObject json;
        try {
            json = new JSONObject(extra);
        } catch (Exception e) {
            // A missing or malformed extra ends handling with no notification or event.
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later require a channel, and its id must match the "push" id given to the
        // builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, "push");
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        int uid = SettingsStore.getInstance(ctx).loadUserId();
        String nickname = SettingsStore.getInstance(ctx).getNickname();
        // Messages without "bustype" are ignored here.
        if (json.has("bustype")) {
            String busType = json.optString("bustype", "");
            DeviceStore.EventItem item = null;
            switch (busType) {
                case BUS_FRIENDS:
                    item = new DeviceStore.EventItem();
                    item.title = json.optString("title","");
                    item.content = json.optString("content", "");
                    item.type = BUS_FRIENDS;
                    // Friend events keep the whole raw JSON extra as their data.
                    item.data = extra;
                    item.status = 0;
                    item.time = System.currentTimeMillis();
                    item.userId = uid;

                    mBuilder.setColor(ctx.getResources().getColor(R.color.title_bar));
                    mBuilder.setPriority(Integer.MAX_VALUE);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.stat_notify);
                    mBuilder.setContentTitle(item.title);
                    mBuilder.setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(ctx, FriendRequestActivity.class), PendingIntent.FLAG_IMMUTABLE));
                    mBuilder.setContentText(item.content);
                    mBuilder.setWhen(System.currentTimeMillis());
                    // Uses the push notification id from the bundle; when it is absent getInt
                    // gives 0, so such notifications replace one another.
                    mNotificationManager.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), mBuilder.build());
                    break;
                case BUS_UPDATE:
                    item = new DeviceStore.EventItem();
                    item.title = json.optString("title","");
                    item.content = json.optString("content", "");
                    item.type = BUS_UPDATE;
                    item.data = extra;
                    item.status = 0;
                    item.time = System.currentTimeMillis();
                    // Update events store the raw extra and also copy the "url" field.
                    item.url = json.optString("url","");
                    item.userId = uid;
                    break;
                case BUS_URL:
                    item = new DeviceStore.EventItem();
                    item.title = json.optString("title","");
                    item.content = json.optString("content", "");
                    item.type = BUS_URL;
                    // URL events keep the link in both data and url.
                    item.data = json.optString("url","");
                    item.status = 0;
                    item.time = System.currentTimeMillis();
                    item.url = json.optString("url","");
                    item.userId = uid;
                    break;
                case BUS_MATCH:
                    item = new DeviceStore.EventItem();
                    item.title = json.optString("title","");
                    item.content = json.optString("content", "");
                    item.type = BUS_MATCH;
                    // Match events keep the match id as their data.
                    item.data = json.optString("id","");
                    item.status = 0;
                    item.time = System.currentTimeMillis();
                    item.url = json.optString("url","");
                    item.userId = uid;
                    break;
                case BUS_ACHIEVEMENT:
                    item = new DeviceStore.EventItem();
                    item.title = json.optString("title","");
                    item.content = json.optString("content", "");
                    String type = json.optString("taskType", "");
                    String value = json.optString("value", "");
                    // An achievement with no taskType or no value returns before anything is saved
                    // or broadcast.
                    if (TextUtils.isEmpty(type)||
                            TextUtils.isEmpty(value)) {
                        return;
                    }
                    item.type = BUS_ACHIEVEMENT;
                    // Plain concatenation, e.g. taskType "3" and value "10000" give "310000".
                    item.data = type+value;
                    item.status = 0;
                    item.time = System.currentTimeMillis();
                    item.userId = uid;
                    ctx.sendBroadcast(new Intent(ACTION_ACHIEVEMENT));
                    break;
                case BUS_LIKE_FEED:
                // Like and comment messages share one notification that opens the user center with
                // the current user's own id and nickname; no event is saved.
                case BUS_ADD_COMMENT:
                    mBuilder.setColor(ctx.getResources().getColor(R.color.title_bar));
                    mBuilder.setPriority(Integer.MAX_VALUE);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.stat_notify);
                    mBuilder.setContentTitle(json.optString("title",""));
                    Intent feedIntent = new Intent(ctx, UCenterActivty.class)
                            .putExtra("fid", uid)
                            .putExtra("name", nickname);
                    mBuilder.setContentIntent(PendingIntent.getActivity(ctx,
                            0, feedIntent, PendingIntent.FLAG_IMMUTABLE));
                    mBuilder.setContentText(json.optString("content", ""));
                    mBuilder.setWhen(System.currentTimeMillis());
                    mNotificationManager.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), mBuilder.build());
                    break;
                // Posts a notification with no tap target, then may start a fetch based on
                // "taskType".
                case BUS_DATA_RECV:
                    mBuilder.setColor(ctx.getResources().getColor(R.color.title_bar));
                    mBuilder.setPriority(Integer.MAX_VALUE);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.stat_notify);
                    mBuilder.setContentTitle(json.optString("title",""));
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentText(json.optString("content", ""));
                    mBuilder.setWhen(System.currentTimeMillis());
                    mNotificationManager.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), mBuilder.build());
                    String taskType = json.optString("taskType", "");
                    switch (taskType) {
                        case "1102":
                            // Today's date is both start and end, so the request covers one day;
                            // the result arrives at onResponse or onError through this listener.
                            ServerApi.getStepData(ctx, this, DateUtil.getCurrentDate(), DateUtil.getCurrentDate());
                            break;
                        case "1101":
                            // A "1101" task fetches device blood-pressure data with the same
                            // listener; other taskType values start no fetch.
                            ServerApi.getDeviceBpData(ctx, this);
                            break;
                    }
                    break;
                case BUS_JOIN_CLUB:
                    mBuilder.setColor(ctx.getResources().getColor(R.color.title_bar));
                    mBuilder.setPriority(Integer.MAX_VALUE);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setSmallIcon(R.drawable.stat_notify);
                    mBuilder.setContentTitle(json.optString("title",""));
                    mBuilder.setAutoCancel(true);
                    // Tapping opens the club join screen.
                    mBuilder.setContentIntent(PendingIntent.getActivity(ctx, 0, new Intent(ctx, ChargeClubJoin.class), PendingIntent.FLAG_IMMUTABLE));
                    mBuilder.setContentText(json.optString("content", ""));
                    mBuilder.setWhen(System.currentTimeMillis());
                    mNotificationManager.notify(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID), mBuilder.build());
                    break;
                default:
                    // An unknown bustype leaves item null, so nothing is posted or saved.
                    break;
            }
            // Events with an empty title are dropped, e.g. a friend message without "title" still
            // shows a notification but is not stored.
            if (item!=null&&!TextUtils.isEmpty(item.title)) {
                messageStore.saveEvent(item);
            }
        }
    }
    /**
     * Opens a screen for a tapped notification: the "bustype" path handles current messages, while
     * messages without it fall back to the "activity" and "type" fields.
     */
    private void handleNotificationOpened(Context ctx,Bundle bundle){
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject json;
        try {
            json = new JSONObject(extra);
        } catch (Exception e) {
            return;
        }
        if (json.has("bustype")) {
            Intent intent = null;
            String busType = json.optString("bustype", "");
            switch (busType) {
                case BUS_URL:
                    Uri uri = Uri.parse(json.optString("url","")+"/uid/"+SettingsStore.getInstance(ctx).loadUserId());
                    intent = new Intent("android.intent.action.VIEW", uri);
                    // A receiver's Context is not an Activity, so each launch needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case BUS_MATCH:
                    // Devices on Lollipop or later get MatchActivity; older ones get
                    // MatchActivityLower.
                    intent = new Intent(ctx,Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?MatchActivity.class:MatchActivityLower.class);
                    intent.putExtras(bundle);
                    // optInt gives 0 when "id" is missing or not numeric.
                    intent.putExtra("matchid", json.optInt("id"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case BUS_UPDATE:
                    intent = new Intent(ctx,UpdateActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case BUS_FRIENDS:
                    intent = new Intent(ctx,FriendRequestActivity.class);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case BUS_ACHIEVEMENT:
                    intent = new Intent(ctx,AirHelp.class);
                    intent.putExtras(bundle);
                    // Opens the in-app web screen on the server's achievement page for the current
                    // user.
                    intent.putExtra("url","http://app-server.example/index.php/home/Device/achievement/uid/"+SettingsStore.getInstance(ctx).loadUserId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                case BUS_WEB_URL:
                    intent = new Intent(ctx,AirHelp.class);
                    intent.putExtras(bundle);
                    intent.putExtra("title",json.optString("title",""));
                    intent.putExtra("url",json.optString("url",""));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
            }
            // A bustype with no case here, such as "likefeed", opens nothing.
            if (intent != null) {
                ctx.startActivity(intent);
            }
            // Returns so that the fallback fields below are never read for messages that have a
            // bustype.
            return;
        }
        String action = json.optString("activity","-1");
        // The friend screen is launched, and the "type" checks below still run, so one message can
        // open more than one screen.
        if(friendAction.equals(action)){
            Intent mIntent = new Intent(ctx,FriendRequestActivity.class);
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(mIntent);
        }
        try {
            // "type" defaults to "1", which matches none of the three checks, so a missing type
            // opens nothing.
            if(json.optString("type","1").equals("url")){
                String openUrl = json.getString("content");
                if(!TextUtils.isEmpty(openUrl)){
                    Uri uri = openUrl.contains("http")?
                            Uri.parse(openUrl+"/uid/"+SettingsStore.getInstance(ctx).loadUserId()):
                            Uri.parse("http://"+json.getString("content")+"/uid/"+SettingsStore.getInstance(ctx).loadUserId());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            }
            if(json.optString("type","1").equals("match")){
                Intent intent = new Intent(ctx,Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?MatchActivity.class:MatchActivityLower.class);
                intent.putExtras(bundle);
                // getString throws JSONException when "id" is absent, which the catch below logs.
                intent.putExtra("matchid",Integer.valueOf(json.getString("id")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
            if(json.optString("type","1").equals("update")){
                Intent intent = new Intent(ctx,UpdateActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        } catch (JSONException e) {
            // A missing "content" or "id" is only logged; screens started before the failure stay
            // open.
            e.printStackTrace();
        }
    }
    /**
     * Holds the store created in handleCustomMessage; its context field supplies the Context for
     * the response callbacks.
     */
    DeviceStore messageStore;
    @Override
    public void onResponse(int failed, JSONObject json) {
        if (json!=null) {
            messageStore.context.sendBroadcast(new Intent(ACTION_BP_DATA)
                    .putExtra("type",failed).putExtra("saved",true)
                    .putExtra("value",json.toString()));
        }
    }

    @Override
    public void onError(int failed, int code) {
        // Reports failure with "saved" false and no value; the error code is not passed on.
        messageStore.context.sendBroadcast(new Intent(ACTION_BP_DATA)
                .putExtra("type",failed).putExtra("saved",false));
    }
}
