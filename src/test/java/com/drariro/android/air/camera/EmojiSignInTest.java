package com.drariro.android.air.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendServer;

import com.drariro.android.air.R;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.user.LoginActivityTest;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.view.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/** Waits for the camera flow and ServerApi to be in the build; it then replaces view.SignInCalendarTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiSignInTest {

    @Test
    public void signInWithAnEmojiShowsItOnTheCalendar() throws Exception {
        BackendServer server = LoginActivityTest.startBackend();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setUserId(1001);
            ChoseEmojiActivity activity = Robolectric.buildActivity(ChoseEmojiActivity.class).setup().get();
            RecyclerView emojis = (RecyclerView) activity.findViewById(R.id.recyclerView);
            emojis.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            emojis.layout(0, 0, 480, 800);
            emojis.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gallery_sample_image).performClick();
            activity.findViewById(R.id.sign).performClick();
            DeviceStore store = new DeviceStore(activity);
            ArrayList<HashMap<String, String>> signed = store.getEmojiRecords(DateUtil.getCurrentDate());
            for (int i = 0; i < 500 && signed.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                signed = store.getEmojiRecords(DateUtil.getCurrentDate());
            }
            assertEquals("2", signed.get(0).get("emoji"));

            CalendarView calendar = new CalendarView(activity);
            calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
            calendar.layout(0, 0, 700, 700);
            Bitmap bitmap = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
            calendar.draw(new Canvas(bitmap));
            Calendar today = Calendar.getInstance();
            int firstCell = (today.get(Calendar.DAY_OF_WEEK) - today.get(Calendar.DAY_OF_MONTH) % 7 + 7) % 7;
            int cell = firstCell + today.get(Calendar.DAY_OF_MONTH) - 1;
            float rowHeight = 700f / ((firstCell + today.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 + 1);
            // Left of the centred day number, inside the emoji (emoji_2 is blue).
            assertEquals(0xFF1E88E5, bitmap.getPixel((int) (100 * (cell % 7 + 0.2f)), (int) (rowHeight * (cell / 7 + 1.5f))));
        } finally {
            server.stop();
        }
    }
}
