package com.drariro.android.air.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariro.android.air.R;

/**
 * The title bar at the top of a screen: the views with ids left, actiontitle and right in the
 * screen's layout, and the bar that holds them.
 */
public class TitleBar {

    private final View bar;

    private final View left;

    private final View right;

    private final TextView title;

    public TitleBar(Activity activity, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this(activity.findViewById(android.R.id.content), leftListener, rightListener);
    }

    public TitleBar(View root, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        left = root.findViewById(R.id.left);
        right = root.findViewById(R.id.right);
        title = (TextView) root.findViewById(R.id.actiontitle);
        bar = (View) title.getParent();
        left.setOnClickListener(leftListener);
        right.setOnClickListener(rightListener);
        // a screen that handles both buttons itself also hears taps on the title
        if (leftListener == rightListener) {
            title.setOnClickListener(leftListener);
        }
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    private static void setIcon(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    public void setLeftIcon(int resId) {
        setIcon(left, resId);
    }

    public void setRightIcon(int resId) {
        setIcon(right, resId);
    }

    public void setRightText(CharSequence text) {
        ((TextView) right).setText(text);
    }

    public void setBackVisible(boolean visible) {
        left.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightVisible(boolean visible) {
        right.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the line under the bar (its elevation shadow). */
    public void setDividerVisible(boolean visible) {
        bar.setElevation(visible ? bar.getResources().getDisplayMetrics().density * 2 : 0);
    }

    public void setVisibility(int visibility) {
        bar.setVisibility(visibility);
    }
}
