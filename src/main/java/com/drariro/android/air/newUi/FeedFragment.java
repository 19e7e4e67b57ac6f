package com.drariro.android.air.newUi;
import android.app.Activity;
public class FeedFragment extends android.support.v4.app.Fragment {
    public static void showUserMenu(Activity a, String uid, String name, Object listener) {}
}
