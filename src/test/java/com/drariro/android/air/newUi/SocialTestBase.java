package com.drariro.android.air.newUi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Starts the backend stand-in with two users (Demo 1001, Bob 1002) and logs in as Demo. */
public abstract class SocialTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        String today = java.time.LocalDate.now().toString();
        server = new BackendServer(0, new JSONObject("{\"users\":["
                + "{\"uid\":1001,\"user\":\"demo\",\"nickname\":\"Demo\",\"session\":\"session1001\"},"
                + "{\"uid\":1002,\"user\":\"bob\",\"nickname\":\"Bob\",\"session\":\"session1002\"}],"
                + "\"records\":{\"steps\":[{\"uid\":1001,\"time\":\"" + today + "\",\"step\":5000},"
                + "{\"uid\":1002,\"time\":\"" + today + "\",\"step\":9000}]}}"));
        System.setProperty(HttpUtil.SERVER_PROPERTY, server.getUrl());
        logIn(1001);
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        server.stop();
    }

    protected static void logIn(int uid) {
        SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.setUserId(uid);
        settings.setSessionId("session" + uid);
    }

    /** Runs the main looper until the condition holds (replies come from a background thread). */
    protected static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** The first view of a type below root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks an item of the list dialog shown last. */
    protected static void pickFromLatestDialog(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getChildAt(index), index, index);
    }

    /** Confirms the snackbar shown last in the activity's window. */
    protected static void confirmSnackbar(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
    }
}
