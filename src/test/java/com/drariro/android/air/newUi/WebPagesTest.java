package com.drariro.android.air.newUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void showsTheAchievementPageOfItsUrl() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AchievementFragment fragment = new AchievementFragment();
        Bundle args = new Bundle();
        args.putString("url", AchievementFragment.ACHIEVEMENT_URL + "uid/1001");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView web = (WebView) fragment.getView().findViewById(R.id.webView);
        assertEquals(AchievementFragment.ACHIEVEMENT_URL + "uid/1001", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void helpShowsTodaysHelpPageAndGoesBackInIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HelpFragment fragment = new HelpFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView web = (WebView) fragment.getView().findViewById(R.id.webView1);
        assertEquals("http://help.vendor.example/#" + DateUtil.getHelpAnchor(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://help.vendor.example/");
        shadowOf(web).pushEntryToHistory("http://help.vendor.example/band");
        fragment.getView().findViewById(R.id.left).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
