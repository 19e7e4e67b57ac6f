/*
 * Pager adapter that shows a fixed list of views built in advance, one per page. Each page's key
 * is the view itself, so isViewFromObject matches by identity; a null list reports zero pages. The
 * container must be a ViewPager, since it is cast to one when pages are added and removed.
 */
package com.drariro.android.air.simple;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter{
    private ArrayList<View> pages;

    public ViewListPagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));

    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
