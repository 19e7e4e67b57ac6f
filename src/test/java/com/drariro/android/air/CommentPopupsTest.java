package com.drariro.android.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommentPopupsTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
    }

    @Test
    public void commentAndShareTextComeBackAsResult() {
        CommentInfoActivity comment = start(CommentInfoActivity.class, new Intent().putExtra("num", 0));
        comment.findViewById(R.id.iiii).performClick();
        assertFalse("an empty box keeps the popup open", comment.isFinishing());
        ((EditText) comment.findViewById(R.id.content)).setText("nice run");
        comment.findViewById(R.id.iiii).performClick();
        ShadowActivity shadow = shadowOf(comment);
        assertTrue(comment.isFinishing());
        assertEquals(8, shadow.getResultCode());
        assertEquals("nice run", shadow.getResultIntent().getStringExtra("commentinfo"));

        CommentInfoActivity share = start(CommentInfoActivity.class, new Intent().putExtra("num", 1));
        assertEquals(View.GONE, share.findViewById(R.id.comment).getVisibility());
        ((EditText) share.findViewById(R.id.content1)).setText("look");
        share.findViewById(R.id.iiii1).performClick();
        assertEquals(9, shadowOf(share).getResultCode());
        assertEquals("look", shadowOf(share).getResultIntent().getStringExtra("commentinfo"));
    }

    @Test
    public void replyEchoesLaunchExtrasAndBackCancels() {
        WindowCommentActivity reply = start(WindowCommentActivity.class, new Intent().putExtra("to_uid", "42"));
        assertEquals(View.GONE, reply.findViewById(R.id.con).getVisibility());
        ((EditText) reply.findViewById(R.id.content)).setText("thanks");
        reply.findViewById(R.id.send).performClick();
        assertEquals(20, shadowOf(reply).getResultCode());
        Intent result = shadowOf(reply).getResultIntent();
        assertEquals("thanks", result.getStringExtra("content"));
        assertEquals("42", result.getStringExtra("to_uid"));

        WindowCommentActivity share = start(WindowCommentActivity.class, new Intent().putExtra("from", "feed"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.con).getVisibility());
        assertEquals(share.getString(R.string.set_share), ((Button) share.findViewById(R.id.send)).getText().toString());
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}
