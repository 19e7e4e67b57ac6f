package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import com.drariro.android.air.NewUiClub.ClubListActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.SettingsActivity;
import com.drariro.android.air.ble.BluetoothLeService;
import com.drariro.android.air.jpush.JpushReceiver;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.newUi.MiMatchActivity;
import com.drariro.android.air.newUi.UCenterActivty;
import com.drariro.android.air.update.UpdateActivity;
import com.drariro.android.air.user.LoginActivity;
import com.drariro.android.air.user.LoginActivityTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home shell: its right-hand menu, the update check, the band's steps uploaded, achievement pop-ups and the logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    /** The next started screen of the app's own, past the system's permission request. */
    private static Intent next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theRightHandMenuOpensSettingsClubsAndCompetitions() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        String[] items = {home.getString(R.string.appiont), home.getString(R.string.ab_club), home.getString(R.string.ab_race)};
        Class<?>[] screens = {SettingsActivity.class, ClubListActivity.class, MiMatchActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.showRightMenu(home.findViewById(R.id.root));
            ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.listView);
            int position = 0;
            while (!items[i].equals(list.getItemAtPosition(position))) {
                position++;
            }
            next();
            list.performItemClick(list.getChildAt(position), position, position);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateScreen() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        Robolectric.buildActivity(HomeTabActivity.class).setup();
        for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        backend.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theBandsStepCountIsUploaded() throws Exception {
        BackendServer backend = LoginActivityTest.startBackend();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
            HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
            home.sendBroadcast(new Intent(BluetoothLeService.ACTION_STEP_CHANGED).putExtra("steps", 6543L)
                    .putExtra("dis", 4000L).putExtra("cal", 200L));
            // the data file holds one earlier day
            for (int i = 0; i < 300 && backend.records("steps").length() == 1; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("6543", backend.records("steps").getJSONObject(1).getString("step"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void anAchievementPushShowsItsPopUp() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        new JpushReceiver().onReceive(home, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"bustype\":\"achievement\",\"title\":\"10000 steps\",\"taskType\":\"20\",\"value\":\"43\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.achname);
        assertEquals("10000 steps", name.getText().toString());
    }

    @Test
    public void logoutFromTheSettingsReturnsToTheLoginScreen() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(home.isFinishing());
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("re", login.getStringExtra("value"));
    }

    @Test
    public void theNameOnTheMeTabOpensTheOwnUserCentre() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(home.getString(R.string.tab_home_me));
        shadowOf(Looper.getMainLooper()).idle();
        next();
        home.findViewById(R.id.nickname).performClick();
        Intent own = next();
        assertEquals(UCenterActivty.class.getName(), own.getComponent().getClassName());
        UCenterActivty centre = Robolectric.buildActivity(UCenterActivty.class, own).setup().get();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void backOnAnotherTabLeavesTheAppPastTheWebTabsHistory() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // a link followed in the web tab
        shadowOf((WebView) home.findViewById(R.id.wv)).setCanGoBack(true);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(home.getString(R.string.tab_home_me));
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aWebRequestAfterTheHomeScreenIsGoneDoesNotCrash() {
        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class).setup();
        WebView web = (WebView) home.get().findViewById(R.id.wv);
        home.pause().stop().destroy();
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse("http://app.example/s4/app.js")));
    }

    @Test
    public void theCacheRowClearsTheImageCache() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        File cached = new File(settings.getCacheDir(), "image_manager_disk_cache/picture.0");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        settings.findViewById(R.id.layout8).performClick();
        for (int i = 0; i < 300 && cached.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(cached.exists());
    }
}
