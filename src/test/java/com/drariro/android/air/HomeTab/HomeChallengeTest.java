package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.drariro.android.air.R;
import com.drariro.android.air.camera.PicShareActivity;
import com.drariro.android.air.net.HttpRequester;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.LovefitDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeChallengeTest {

    private static HomeChallengeActivity open(int uid) throws Exception {
        new DeviceStore(RuntimeEnvironment.getApplication()).saveUserInfo(uid, "", 0, 1, 175, 70, "", "", "", "", "demo");
        HomeChallengeActivity activity = Robolectric.buildActivity(HomeChallengeActivity.class).setup().get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private static String text(HomeChallengeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysChallengeShowsAndAFinishedOneShowsAsDone() throws Exception {
        BackendServer server = LoginActivityTest.startBackend();
        try {
            // Not signed in (no user id yet): the server's first challenge is today's.
            HomeChallengeActivity fresh = open(-1);
            assertTrue(text(fresh, R.id.message).contains("[Sunrise]"));
            assertEquals("挑战", text(fresh, R.id.doitNow));
            // its example picture comes from the server; this user uploaded no avatar
            ImageView example = (ImageView) fresh.findViewById(R.id.showImage);
            for (int i = 0; i < 300 && !(example.getDrawable() instanceof GlideBitmapDrawable); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(example.getDrawable() instanceof GlideBitmapDrawable);
            assertEquals(R.drawable.avatar_r, shadowOf(((ImageView) fresh.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());

            // User 1001 has submitted today's challenge: the reply says done (status 1).
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
            File image = File.createTempFile("done", ".jpg");
            new FileOutputStream(image).write(new byte[]{1, 2, 3});
            final String[] reply = new String[1];
            ServerApi.submitChallenge(RuntimeEnvironment.getApplication(), "1", image.getPath(),
                    new HttpRequester.UploadListener() {
                        public void onSuccess(int status, String response) {
                            reply[0] = response;
                        }

                        public void onFailure(int status, String response) {
                            reply[0] = "failed";
                        }
                    });
            for (int i = 0; i < 300 && reply[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            HomeChallengeActivity done = open(1001);
            assertEquals("分享", text(done, R.id.doitNow));
            assertTrue(text(done, R.id.message).contains("已完成挑战"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDoneChallengeWithoutPictureSharesAndTheNextDaysChallengeCanBeTaken() throws Exception {
        BackendServer server = LoginActivityTest.startBackend();
        try {
            DeviceStore.ChallengeRecord done = new DeviceStore.ChallengeRecord();
            done.challengeId = "1";
            done.imageUrl = "";
            done.date = DateUtil.getCurrentDate();
            done.finished = done.uploaded = true;
            new DeviceStore(RuntimeEnvironment.getApplication()).saveChallenge(done);
            HomeChallengeActivity activity = open(SettingsStore.getInstance(RuntimeEnvironment.getApplication()).loadUserId());
            assertEquals("分享", text(activity, R.id.doitNow));
            activity.findViewById(R.id.doitNow).performClick();
            assertEquals(PicShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // a new day: the server offers the next challenge (status 0)
            activity.onResponse(ServerApi.GET_NEXT_CHALLENGE_REQUEST, new JSONObject("{\"status\":0,\"content\":{\"id\":\"2\",\"title\":\"Moon\"}}"));
            assertEquals("挑战", text(activity, R.id.doitNow));
        } finally {
            LovefitDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("challenge", null, null);
            server.stop();
        }
    }
}
