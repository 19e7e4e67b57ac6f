package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drariro.android.air.R;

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
}
