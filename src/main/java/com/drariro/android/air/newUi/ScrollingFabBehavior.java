/*
 * Ties a floating action button to an AppBarLayout inside a CoordinatorLayout: layoutDependsOn
 * makes any app bar a dependency, and each time it moves, onDependentViewChanged shifts the button
 * by the same fraction of its height plus bottom margin. The constructor reads the theme's action
 * bar size once and uses it as the full scroll distance.
 */
package com.drariro.android.air.newUi;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.drariro.android.air.R;

// Slides the floating action button out of view in step with the app bar
public class ScrollingFabBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {


    private int toolbarHeight;

    public ScrollingFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.toolbarHeight = getActionBarSize(context);
    }

    public static int getActionBarSize(Context context) {
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // Resolves the actionBarSize theme attribute in pixels, falling back to 0 when it is not
        // set; the TypedArray is recycled after use.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return actionBarSize;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin =  lp.bottomMargin;

            // E.g. button 56px, margin 16px, toolbarHeight 112 and app bar y -56 give a ratio of
            // -0.5, so the distance is -36 and the button moves down by 36px.
            float distanceToScroll = (child.getHeight() + fabBottomMargin) * (dependency.getY()/toolbarHeight);
            child.setTranslationY(-distanceToScroll);
        }
        // Returns true on every call, so CoordinatorLayout treats the button as changed even when
        // the dependency is not an app bar.
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }
}
