/*
 * Lets a ViewPager leave horizontal drags over an embedded map view to that view instead of
 * paging.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerCompat extends ViewPager {
    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Matches the exact class name, so subclasses are not covered. Returning true tells
        // ViewPager the child scrolls itself.
        if (v.getClass().getName().equals("com.baidu.mapapi.map.MapView")) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
