package com.drariro.android.air.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void finishAllClosesTheFlowOnce() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack stack = ActivityStack.getInstance();
        stack.push(first);
        stack.push(kept);
        stack.push(second);
        stack.remove(kept);

        stack.finishAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(kept.isFinishing());
        assertTrue(stack.getActivities().isEmpty());
    }
}
