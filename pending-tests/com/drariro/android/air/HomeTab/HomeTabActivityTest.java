package com.drariro.android.air.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.drariro.android.air.NewUiClub.ClubListActivity;
import com.drariro.android.air.R;
import com.drariro.android.air.SettingsActivity;
import com.drariro.android.air.newUi.MiMatchActivity;
import com.drariro.android.air.user.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home shell's right-hand menu and the logout that returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
    public void logoutFromTheSettingsReturnsToTheLoginScreen() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(home.isFinishing());
        Intent login = next();
        while (!LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = next();
        }
        assertEquals("re", login.getStringExtra("value"));
    }
}
