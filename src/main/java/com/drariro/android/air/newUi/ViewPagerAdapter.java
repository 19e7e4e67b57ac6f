/*
 * A PagerAdapter over a list of prebuilt page views. instantiateItem adds the list's view to the
 * ViewPager and returns it as the page key, destroyItem removes it again, and isViewFromObject
 * matches by identity. getItemPosition always returns POSITION_NONE, so after notifyDataSetChanged
 * the pager destroys and re-adds every page. Page titles come from an optional array.
 */
package com.drariro.android.air.newUi;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.socialize.utils.Log;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public List<View> pages;
    /**
     * Null when the one-argument constructor is used.
     */
    String[] pageTitles;

    public ViewPagerAdapter(List<View> pages, String[] pageTitles) {
        this.pages = pages;
        this.pageTitles = pageTitles;
    }

    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.e("BLE","移除" + position);
        // The View returned by instantiateItem is removed directly, which covers pages removed from
        // the list before destroyItem runs.
        ((ViewPager)container).removeView((View) object);

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null array or a position past its end falls back to the superclass, which returns
        // null.
        if (pageTitles != null && position < pageTitles.length)
            return pageTitles[position];
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The page's own view is added to the pager, so it must have no other parent at this
        // point, or addView throws.
        View view = pages.get(position);
        ((ViewPager)container).addView(view, 0);
        Log.e("BLE","添加" + position);

        return pages.get(position);
    }



    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    /**
     * Nothing is saved, and restoreState ignores its input, so the pager restores no adapter
     * state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
