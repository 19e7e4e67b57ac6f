package com.drariro.android.air.view;

import android.content.Context;

/**
 * A badge that shows a count, laid over a tab bar.
 */
public class BadgeTabView extends BadgeView {

    public BadgeTabView(Context context) {
        super(context);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }
}
