package com.drariro.android.air.pingan;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.drariro.android.air.R;
import com.drariro.android.air.newUi.SocialTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinganScorePanelTest extends SocialTestBase {

    @Test
    public void panelShowsTheBindingStatusFromTheServer() throws Exception {
        PinganScorePanel panel = Robolectric.buildActivity(PinganScorePanel.class).setup().get();
        final TextView account = (TextView) panel.findViewById(R.id.ac_lovefit);
        await(() -> account.getText().length() > 0);
        assertEquals("Fitband账号：demo", account.getText().toString());
        assertEquals("绑定状态：未绑定", ((TextView) panel.findViewById(R.id.ac_bind)).getText().toString());
    }
}
