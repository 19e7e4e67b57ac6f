/*
 * Draws a circular progress ring: a thin outline circle, an optional icon above it, and a dashed
 * ring split into a completed part and a remaining part, starting at the top and running
 * clockwise. onMeasure makes the view a square 80% as wide as the width it is offered.
 * onSizeChanged then works out the center, radius, bounding rects and dash shapes that drawRing
 * reads on every draw. Progress is kept within 0..max, and a change asks for a redraw.
 * captureBitmap paints the same ring into an offscreen bitmap at the current size.
 */
package com.drariro.android.air.simple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drariro.android.air.R;
import com.drariro.android.air.util.DialogUtils;

public class CircleProgressView extends View {
    /**
     * Fraction of half the smaller side used as the ring thickness; for a 400px square, 0.15 * 200
     * = 30.
     */
    private float strokeRatio = 0.15f;
    /**
     * Divisor that turns the ring thickness into a dash width; 30 / 5 = 6.
     */
    private float dashRatio = 5f;
    protected float centerX;
    protected float centerY;
    protected float radius;
    private Paint paint = new Paint();
    /**
     * Bounds of the outline circle at the full radius; this and innerRect stay null until
     * computeGeometry runs with a positive width.
     */
    RectF outerRect;
    /**
     * Bounds at 0.88 of the radius, used by both dashed arcs.
     */
    RectF innerRect;
    private Paint dashPaint;
    /**
     * Stamp shapes for the dashes, centered on the origin so PathDashPathEffect can rotate them
     * along the arc; both get the same size.
     */
    private RectF dashRectA = new RectF();
    private RectF dashRectB = new RectF();
    protected float strokeWidth;
    /**
     * Kept at 1 or more by setMax, so progress / max never divides by zero.
     */
    protected int max = 100;
    public int progress = 0;

    private int progressColor;
    private int overColor;
    private int bgColor;
    int titleColor;
    int primaryColor;
    private int backColor;
    int iconRes;

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * All three constructors run the same paint setup followed by initDefaults; the dash stroke
     * starts at 40.
     */
    public CircleProgressView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        progressColor = Color.parseColor("#ff33b5e5");
        overColor = Color.parseColor("#ffff5900");
        bgColor = Color.parseColor("#ff747474");
        paint.setColor(progressColor);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(40.0f);
        dashPaint.setAntiAlias(true);

        // Must run after paint exists, because it sets the text size on it.
        initDefaults(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        progressColor = Color.parseColor("#ff33b5e5");
        overColor = Color.parseColor("#ffff5900");
        bgColor = Color.parseColor("#ff747474");
        paint.setColor(progressColor);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(40.0f);
        dashPaint.setAntiAlias(true);

        initDefaults(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        progressColor = Color.parseColor("#ff33b5e5");
        overColor = Color.parseColor("#ffff5900");
        bgColor = Color.parseColor("#ff747474");
        paint.setColor(progressColor);

        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(40.0f);
        dashPaint.setAntiAlias(true);

        initDefaults(context);
    }

    public void setColors(int progressColor, int overColor) {
        this.progressColor = progressColor;
        this.overColor = overColor;
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(canvas);
        super.onDraw(canvas);
    }

    /**
     * Y coordinate 1.2 radii above the center, the same offset drawRing uses to place the icon;
     * center 200 and radius 183.33 give about -20.
     */
    public float getTopPx() {
        return centerY - radius * 1.2f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is cut to 80%, and the height is forced to that same value using the width's
        // mode, so the view is square; 500 offered gives 400 x 400.
        int rw = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.80f);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(rw, MeasureSpec.getMode
                (widthMeasureSpec));
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(rw, MeasureSpec.getMode
                        (widthMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change rebuilds the geometry that drawRing depends on.
        computeGeometry(w, h);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;

    }

    public void setIcon(int iconRes) {

        this.iconRes = iconRes;
    }

    public void setMax(int setMax) {
        // Values below 1 become 1, and the current progress is clamped again; with progress 80,
        // setMax(50) leaves progress at 50.
        setMax = Math.max(setMax, 1);
        if (setMax != max) {
            max = setMax;
        }

        updateProgress(progress);
        // Redraws even when progress is unchanged, because a new max changes the arc's sweep.
        invalidate();
    }

    public void setProgress(int progress) {

        updateProgress(progress);
    }

    /**
     * Worked example for a 400 x 400 view: center (200, 200), min 200, stroke 30, dash 6, radius
     * 200 - 30/1.8 = 183.33, dash stamp from -1 to 1 wide and -10 to 10 high, outer rect radius
     * 183.33, inner rect radius 161.33.
     */
    private void computeGeometry(int w, int h) {
        centerY = h / 2.0f;
        centerX = w / 2.0f;
        float min = Math.min(w, h) / 2.0f;
        float stroke = strokeRatio * min;
        float dash = stroke / dashRatio;
        radius = min - stroke / 1.8f;
        dashRectA.set(-dash / 6, -stroke / 3, dash / 6, stroke / 3);
        dashRectB.set(-dash / 6, -stroke / 3, dash / 6, stroke / 3);
        strokeWidth = stroke;
        // Rects are built only when the width is positive; a zero-size change keeps the previous
        // rects.
        if (this.centerX > 0) {
            this.outerRect = new RectF(this.centerX - this.radius * 1.f, this.centerY - this
                    .radius * 1.f, this.centerX + this.radius * 1.f, this.centerY + this
                    .radius * 1.f);
            this.innerRect = new RectF(this.centerX - this.radius * 0.88f, this.centerY - this
                    .radius * 0.88f, this.centerX + this.radius * 0.88f, this.centerY + this
                    .radius * 0.88f);

        }
    }

    private void initDefaults(Context c) {
        titleColor = getResources().getColor(R.color.title_bar);
        primaryColor = getResources().getColor(R.color.colorPrimaryAphal);

        // Starts with max 100 and progress 0.
        max = Math.max(100, 1);
        progress = Math.max(Math.min(0, max), 0);
        paint.setTextSize(c.getResources().getDimensionPixelSize(R.dimen.text_middle));
        setEnabled(false);
    }

    /**
     * Clamps to 0..max and returns true only when the stored value changed and a redraw was
     * requested; with max 100, 150 becomes 100, and repeating the same value returns false.
     */
    protected boolean updateProgress(int newProgress) {
        newProgress = Math.max(0, Math.min(max, newProgress));
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();


            return true;
        }
        return false;
    }

    /**
     * Drawing order: the 2px outline, the icon, the completed dashes, then the remaining dashes.
     * Exceptions are caught and printed, so a drawing failure does not escape onDraw.
     */
    private void drawRing(Canvas canvas) {
        try {
            paint.setColor(titleColor);

            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawArc(outerRect, 0, 360, false, paint);

            if (iconRes > 0) {
                // The icon is decoded again on every draw; it is centered horizontally, and its
                // top sits 1.2 radii plus height/1.6 above the center.
                Bitmap mbgb = BitmapFactory.decodeResource(getResources(), iconRes);

                canvas.drawBitmap(mbgb, centerX - mbgb.getWidth() / 2, centerY - radius * 1.2f -
                        mbgb.getHeight() / 1.6f, paint);
            }

            // dashed arc for the completed part, starting at the top
            Path path = new Path();
            // Rounded stamp with 5px corners, repeated every 11px with phase 10 and rotated to
            // follow the arc.
            path.addRoundRect(dashRectA, 5, 5, Path.Direction.CCW);
            PathDashPathEffect pathDashPathEffect = new
                    PathDashPathEffect(path, 11, 10, PathDashPathEffect.Style.ROTATE);

            dashPaint.setPathEffect(pathDashPathEffect);

            // Sweep in degrees, proportional to progress; progress 25 of 100 gives 90, drawn
            // clockwise from -90, which is 12 o'clock.
            float finalPur = ((float) progress / (float) max) * 360;
            dashPaint.setColor(titleColor);
            canvas.drawArc(innerRect, -90, finalPur, false, dashPaint);

            // dashed arc for the remaining part
            path.reset();
            dashPaint.setColor(primaryColor);
            path.addRoundRect(dashRectB, 5, 5, Path.Direction.CCW);
            // Dash advance and phase come from DialogUtils.dpToPx for 4.0 and 2.5.
            pathDashPathEffect = new PathDashPathEffect(path, DialogUtils.dpToPx(getContext(), 4.0f), DialogUtils.dpToPx(getContext(), 2.5f), PathDashPathEffect.Style.ROTATE);

            dashPaint.setPathEffect(pathDashPathEffect);
            dashPaint.setStrokeWidth(28);
            // Starts where the completed arc ends and covers the rest of the circle; a sweep of 90
            // gives a start at 0 and a sweep of 270.
            canvas.drawArc(innerRect, finalPur - 90, 360 - finalPur, false, dashPaint);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders only drawRing's output, not the view background, into a new ARGB_8888 bitmap;
     * Bitmap.createBitmap throws if the view has not been laid out and its width or height is 0.
     */
    public Bitmap captureBitmap() {

        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        drawRing(new Canvas(b));

        return b;
    }


}
