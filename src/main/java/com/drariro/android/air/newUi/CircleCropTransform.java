/*
 * A Glide bitmap transformation that crops the centre square of a bitmap and draws it over a white
 * backing shape. With borderInset 0 the result is a circle; otherwise it is a rounded square.
 * transform delegates to cropToCircle, which takes the square from the source, gets a square
 * ARGB_8888 bitmap from the pool or creates one, and paints the image through a clamped
 * BitmapShader. getId puts both float settings into the cache key, so transforms with different
 * settings cache separately.
 */
package com.drariro.android.air.newUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransform extends BitmapTransformation {

    /**
     * In circle mode, this is how far the image circle is shrunk inside the white circle, which
     * leaves a white ring. In rounded mode it is the corner radius of the white square, and the
     * image uses 70% of it.
     */
    private float cornerRadius ;
    /**
     * Only the three-argument constructor sets this. With the one-argument constructor it stays
     * null and cropToCircle skips setting a draw filter.
     */
    PaintFlagsDrawFilter drawFilter;
    /**
     * A value of 0 selects the circle. Any other value is the gap on each side between the white
     * rounded square and the image.
     */
    private float borderInset ;
    public CircleCropTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropToCircle(pool,toTransform);
    }

    @Override
    public String getId() {
        return CircleCropTransform.class.getName() + "-" + cornerRadius + "-" + borderInset;
    }

    public CircleCropTransform(Context context, float cornerRadius, float borderInset) {
        super(context);
        this.cornerRadius = cornerRadius;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        this.borderInset = borderInset;
    }

    private Bitmap cropToCircle(BitmapPool pool, Bitmap source) {

        if (source == null) return null;
        // Example: a 300x200 source gives size 200, x 50 and y 0, so the middle 200x200 region is
        // kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // TODO this could be acquired from the pool too
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // If pool.get returns null, a fresh bitmap of the same square size is made.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        if (drawFilter != null){
            canvas.setDrawFilter(drawFilter);
        }

        Paint bitmapPaint = new Paint();
        // The shader coordinates line up with the drawn shapes because result has the same size as
        // squared. CLAMP only affects sampling outside the square.
        bitmapPaint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // r is half the side length, and every shape is centred at (r, r).
        float r = size / 2f;


        Paint mBtnPaint = new Paint();
        mBtnPaint.setColor(Color.WHITE);
        mBtnPaint.setAntiAlias(true);
        mBtnPaint.setFilterBitmap(true);
        mBtnPaint.setDither(true);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStrokeWidth(5f);


        // Example with the values FriendsFragment passes (cornerRadius 2, inset 0) and size 100:
        // the white circle has radius 50 and the image circle radius 48, which leaves a 2-pixel
        // white ring.
        if (borderInset == 0) {
            canvas.drawCircle(r, r, r, mBtnPaint);
            canvas.drawCircle(r, r, r - cornerRadius, bitmapPaint);
        }
        else{
            // The drawRoundRect overload that takes four float bounds needs API 21. Older versions
            // get the same geometry through a RectF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(0, 0, r * 2, r * 2, cornerRadius, cornerRadius,
                        mBtnPaint);
                // Example with size 100, borderInset 5 and cornerRadius 10: the white square spans
                // 0 to 100 with radius 10, and the image spans 5 to 95 with radius 7.
                canvas.drawRoundRect(borderInset, borderInset,
                        r * 2 - borderInset, r * 2 - borderInset,
                        cornerRadius * 0.7f, cornerRadius * 0.7f,
                        bitmapPaint);
            } else{
                RectF btnRectF = new RectF(0, 0, r * 2, r * 2);
                canvas.drawRoundRect(btnRectF, cornerRadius, cornerRadius,
                        mBtnPaint);
                RectF BitmapRectF = new RectF(borderInset, borderInset, r * 2 - borderInset, r * 2 - borderInset);
                canvas.drawRoundRect(BitmapRectF, cornerRadius * 0.7f, cornerRadius * 0.7f, bitmapPaint);
            }
        }
        return result;
    }
}
