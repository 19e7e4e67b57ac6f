/*
 * Sizes a RelativeLayout as a square tile whose side comes from the screen width split into
 * columnCount columns, ignoring the parent's measure specs. The two- and three-argument
 * constructors read the column count from the SquareRelativeLayout styleable; otherwise it stays
 * 3.
 */
package com.drariro.android.air.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.drariro.android.air.R;

/**
 * RelativeLayout which is square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    /**
     * The column count, default is {@code 3}
     */
    public int columnCount = 3;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Reads the first styleable attribute as the column count and keeps 3 when it is absent. A
     * null attribute set leaves the field unchanged. The TypedArray is recycled after use.
     */
    void initAttributes(@Nullable AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout);
        columnCount = a.getInt(0, 3);
        a.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the width spec for both dimensions, so they get a square
        // bound.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Side length is the screen width divided by the columns, minus one pixel for each gap
        // between columns. For example, 1080 px and 3 columns give 360 - 2 = 358 px, using integer
        // division.
        int width = displayMetrics.widthPixels / columnCount - (columnCount - 1) * 1;
        int height = width;
        setMeasuredDimension(width, height);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
