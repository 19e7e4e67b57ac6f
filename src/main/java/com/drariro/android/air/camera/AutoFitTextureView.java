/*
 * Shows camera output in a TextureView whose measured size depends on whether setAspectRatio has
 * been called with two nonzero values. Before that call it takes the size its parent offers;
 * afterwards it measures to a fixed 1080x1080 pixel square.
 */
package com.drariro.android.air.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} that measures itself to a fixed square size once an aspect ratio has been set.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * Zero in either ratio field keeps the parent-given size; setAspectRatio rejects negative
     * values.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置宽高比例
     * @param width 宽
     * @param height 高
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Triggers a new measure pass so that onMeasure sees the new ratio.
        requestLayout();
    }

    /**
     * 未设置宽高比例时使用测量尺寸，设置后固定为1080x1080
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
           // Any nonzero ratio, such as 4x3 or 16x9, yields the same 1080x1080 size; the stored
           // values only decide that this branch runs.
           setMeasuredDimension(1080,1080);
        }

    }

}
