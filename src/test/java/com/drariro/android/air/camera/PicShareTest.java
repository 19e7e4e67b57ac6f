package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import backend.BackendServer;

import com.drariro.android.air.NewUiClub.ClubJobsTest;
import com.drariro.android.air.R;
import com.drariro.android.air.user.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicShareTest {

    @Test
    public void sharingToWechatWhenItIsAbsentSaysSo() {
        PicShareActivity activity = Robolectric.buildActivity(PicShareActivity.class,
                new Intent().putExtra("picture", "/sdcard/none.jpg").putExtra("key", "1001_1")).setup().get();
        activity.findViewById(R.id.wechat).performClick();
        activity.findViewById(R.id.send).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChallengesExampleImageIsFetchedForTheShare() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            PicShareActivity activity = Robolectric.buildActivity(PicShareActivity.class, new Intent()
                    .putExtra("picture", "/sdcard/none.jpg").putExtra("key", "1001_1")
                    .putExtra("example", "http://api.healthapp.example/challenge/green.jpg")).setup().get();
            ClubJobsTest.await(() -> activity.thumbnail != null);
            assertEquals(0xff4a90d9, activity.thumbnail.getPixel(0, 0));

            // an example the server does not have: the wait closes, and the share goes on without it
            PicShareActivity missing = Robolectric.buildActivity(PicShareActivity.class, new Intent()
                    .putExtra("picture", "/sdcard/none.jpg").putExtra("key", "1001_1")
                    .putExtra("example", "http://api.healthapp.example/upload/none.jpg")).setup().get();
            ClubJobsTest.await(() -> !missing.progressDialog.isShowing());
        } finally {
            backend.stop();
        }
    }
}
