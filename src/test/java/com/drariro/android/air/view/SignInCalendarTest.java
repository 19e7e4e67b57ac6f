package com.drariro.android.air.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInCalendarTest {

    @Test
    public void todaysSignInEmojiShowsInItsCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DeviceStore(activity).saveDaySign(DateUtil.getCurrentDate(), 2, true);
        CalendarView calendar = new CalendarView(activity);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 700);
        Bitmap bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));

        Calendar today = Calendar.getInstance();
        int firstCell = (today.get(Calendar.DAY_OF_WEEK) - today.get(Calendar.DAY_OF_MONTH) % 7 + 7) % 7;
        int cell = firstCell + today.get(Calendar.DAY_OF_MONTH) - 1;
        int weeks = (firstCell + today.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        float rowHeight = 700f / (weeks + 1);
        // Left of the centred day number, inside the emoji (emoji_2 is blue).
        int pixel = bitmap.getPixel((int) (100 * (cell % 7 + 0.2f)), (int) (rowHeight * (cell / 7 + 1.5f)));
        assertEquals(0xFF1E88E5, pixel);
    }
}
