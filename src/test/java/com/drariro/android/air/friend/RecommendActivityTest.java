package com.drariro.android.air.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.drariro.android.air.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Test
    public void tabsSwitchTheirFragments() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.choose) instanceof RecommendLeftFragment);
        ((RadioButton) activity.findViewById(R.id.recright)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.choose) instanceof RecommendRightFragment);
        ((RadioButton) activity.findViewById(R.id.recleft)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.choose) instanceof RecommendLeftFragment);
    }

    @Test
    public void queryPopupFillsCityAndDistrictFromTheProvince() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        activity.findViewById(R.id.rightText).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Spinner province = (Spinner) popup.getContentView().findViewById(R.id.spinnerPro);
        Spinner city = (Spinner) popup.getContentView().findViewById(R.id.spinnerCity);
        Spinner district = (Spinner) popup.getContentView().findViewById(R.id.spinnerDis);
        shadowOf(Looper.getMainLooper()).idle();

        province.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nanjing", city.getSelectedItem());
        city.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, district.getCount());
        assertEquals("Gusu", district.getItemAtPosition(0));

        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void queryPopupOpenedTwiceListsEachProvinceOnce() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        activity.findViewById(R.id.rightText).performClick();
        int provinces = ((Spinner) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.spinnerPro)).getCount();
        activity.findViewById(R.id.rightText).performClick();
        Spinner again = (Spinner) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.spinnerPro);
        assertEquals(provinces, again.getCount());
    }
}
