/*
 * Holds the current transform of a zoomable view's content together with a content rectangle,
 * per-axis scale limits and margins. Most methods that take an output Matrix or start with create
 * copy the stored matrix, apply a scale or translation and hand back a candidate. applyMatrix
 * commits a candidate, and clampMatrix forces its scale into the limits and its translation into
 * the range the bounds and margins allow. The clamped scale and translation are cached in fields
 * the getters read. Bounds are held against the view size, which setViewSize updates.
 */
package app.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ZoomState {
    protected final Matrix matrix = new Matrix();
    /**
     * Absolute coordinates in view space; setBounds takes right and bottom as distances from the
     * view edges and converts them.
     */
    protected RectF bounds = new RectF();
    protected float viewWidth = 0;
    protected float viewHeight = 0;
    private float minScaleY = 1;
    private float maxScaleY = Float.MAX_VALUE;
    private float minScaleX = 1;
    private float maxScaleX = Float.MAX_VALUE;
    private float scaleX = 1;
    private float scaleY = 1;
    private float transX = 0;
    private float transY = 0;
    private float marginX = 0;
    private float marginY = 0;
    /**
     * scratchValues serves resetScale, matrixValues serves clampMatrix and tempMatrix serves
     * translateAndApply; each call overwrites them, so nothing read from them outlives the next
     * call.
     */
    protected float[] scratchValues = new float[9];
    protected Matrix tempMatrix = new Matrix();
    protected final float[] matrixValues = new float[9];
    public boolean hasNoMargins() {
        return marginX <= 0 && marginY <= 0;
    }
    public boolean isAtMinScale() {
        return isScaleXAtMin() && isScaleYAtMin();
    }
    public boolean isScaleXAtMin() {
        // The setters and resetScale never let minScaleX fall below 1, so this is true only when
        // the minimum is exactly 1 and the scale has not risen above it.
        return !(scaleX > minScaleX) && !(minScaleX > 1);
    }
    public boolean isScaleYAtMin() {
        return !(scaleY > minScaleY) && !(minScaleY > 1);
    }
    public float getBottomGap() {
        return viewHeight - bounds.bottom;
    }
    public float getLeftBound() {
        return bounds.left;
    }
    public float getRightGap() {
        return viewWidth - bounds.right;
    }
    public float getTopBound() {
        return bounds.top;
    }
    public void setBounds(float left, float top, float right, float bottom) {
        // right and bottom are gaps from the view edges: in a 1080-wide view, right 40 puts
        // bounds.right at 1040.
        bounds.set(left, top, viewWidth - right, viewHeight - bottom);
    }
    public void setViewSize(float width, float height) {
        // The gaps are read before the size changes so they are kept: a gap of 40 in a 1000-wide
        // view becomes a right edge of 1160 at width 1200.
        float left = getLeftBound();
        float top = getTopBound();
        float right = getRightGap();
        float bottom = getBottomGap();
        viewHeight = height;
        viewWidth = width;
        setBounds(left, top, right, bottom);
    }
    /**
     * Post-scales a copy of the current matrix by 1.4 about (x, y) into the caller's matrix;
     * zoomOut uses 0.7. Nothing is clamped until applyMatrix.
     */
    public void zoomIn(float x, float y, Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(1.4f, 1.4f, x, y);
    }
    public void zoomOut(float x, float y, Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(0.7f, 0.7f, x, y);
    }
    public float getBottom() {
        return bounds.bottom;
    }
    public float getBoundsHeight() {
        return bounds.height();
    }
    public float getLeft() {
        return bounds.left;
    }
    public float getRight() {
        return bounds.right;
    }
    public float getTop() {
        return bounds.top;
    }
    public float getWidth() {
        return bounds.width();
    }
    /**
     * Also resets both minimum scales to 1 through resetScale, without reclamping the stored
     * matrix.
     */
    public Matrix getResetMatrix() {
        Matrix resetMatrix = new Matrix();
        resetScale(resetMatrix);
        return resetMatrix;
    }
    public float getViewHeight() {
        return viewHeight;
    }
    public float getViewWidth() {
        return viewWidth;
    }
    public Point2D getCenter() {
        return Point2D.of(bounds.centerX(), bounds.centerY());
    }
    public RectF getBounds() {
        return bounds;
    }
    public Matrix getMatrix() {
        return matrix;
    }
    public float getMaxScaleX() {
        return maxScaleX;
    }
    public float getMaxScaleY() {
        return maxScaleY;
    }
    public float getMinScaleX() {
        return minScaleX;
    }
    public float getMinScaleY() {
        return minScaleY;
    }
    public float getScaleX() {
        return scaleX;
    }
    public float getScaleY() {
        return scaleY;
    }
    public float getMinDimension() {
        return Math.min(bounds.width(), bounds.height());
    }
    public float getTransX() {
        return transX;
    }
    public float getTransY() {
        return transY;
    }
    public boolean hasSize() {
        return viewHeight > 0 && viewWidth > 0;
    }
    public void scaleMatrix(float x, float y, float centerX, float centerY, Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(x, y, centerX, centerY);
    }
    public Matrix createScaleMatrix(float x, float y) {
        Matrix matrix = new Matrix();
        setScaleTo(x, y, matrix);
        return matrix;
    }
    public Matrix createPostScaleMatrix(float x, float y) {
        Matrix matrix = new Matrix();
        postScaleTo(x, y, matrix);
        return matrix;
    }
    public Matrix createZoomInMatrix(float x, float y) {
        Matrix matrix = new Matrix();
        zoomIn(x, y, matrix);
        return matrix;
    }
    public Matrix createZoomOutMatrix(float x, float y) {
        Matrix matrix = new Matrix();
        zoomOut(x, y, matrix);
        return matrix;
    }
    public void setMaxScaleX(final float maxScaleX) {
        // Zero means no upper limit. Each limit setter reclamps the stored matrix at once, so the
        // cached scale and translation change too.
        this.maxScaleX = (maxScaleX == 0.0f) ? Float.MAX_VALUE : maxScaleX;
        clampMatrix(matrix, bounds);
    }
    public void setMaxScaleY(final float maxScaleY) {
        this.maxScaleY = (maxScaleY == 0.0f) ? Float.MAX_VALUE : maxScaleY;
        clampMatrix(matrix, bounds);
    }
    public void setMinScaleY(final float minScaleY) {
        this.minScaleY = minScaleY < 1 ? 1 : minScaleY;
        clampMatrix(matrix, bounds);
    }
    public void setMinScaleX(final float minScaleX) {
        this.minScaleX = minScaleX < 1 ? 1 : minScaleX;
        clampMatrix(matrix, bounds);
    }
    public Matrix createScaledMatrix(float x, float y, float centerX, float centerY) {
        Matrix matrix = new Matrix();
        scaleMatrix(x, y, centerX, centerY, matrix);
        return matrix;
    }
    public void setScaleLimitsY(final float minScaleY, final float maxScaleY) {
        float fixedMaxScale = (maxScaleY == 0.0f) ? Float.MAX_VALUE : maxScaleY;
        this.minScaleY = minScaleY < 1 ? 1 : minScaleY;
        this.maxScaleY = fixedMaxScale;
        clampMatrix(matrix, bounds);
    }
    public boolean fitsHorizontal(float width) {
        return isLeftWithin(width) && isRightWithin(width);
    }
    public boolean fitsVertical(float height) {
        return isTopWithin(height) && isBottomWithin(height);
    }
    public void setMarginX(float marginX) {
        // Margins, passed through Dimensions.toPixels, widen the translation range that
        // clampMatrix allows on each side.
        this.marginX = Dimensions.toPixels(marginX);
    }
    public void setMarginY(float marginY) {
        this.marginY = Dimensions.toPixels(marginY);
    }
    public void setScaleTo(float x, float y, Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.setScale(x, y);
    }
    public void setScaleLimitsX(final float minScaleX, final float maxScaleX) {
        float fixedMaxScale = (maxScaleX == 0.0f) ? Float.MAX_VALUE : maxScaleX;
        this.minScaleX = minScaleX < 1 ? 1 : minScaleX;
        this.maxScaleX = fixedMaxScale;
        clampMatrix(matrix, bounds);
    }
    public boolean isTopWithin(float height) {
        return bounds.top <= height;
    }
    /**
     * Keeps the skew and perspective entries of the current matrix but sets translation to 0 and
     * scale to 1 in the caller's matrix; the stored matrix is untouched.
     */
    public void resetScale(Matrix matrix) {
        minScaleX = 1;
        minScaleY = 1;
        matrix.set(this.matrix);
        float[] values = scratchValues;
        for (int i = 0; i < 9; i++) {
            values[i] = 0;
        }
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = 0;
        values[Matrix.MTRANS_Y] = 0;
        values[Matrix.MSCALE_X] = 1;
        values[Matrix.MSCALE_Y] = 1;
        matrix.setValues(values);
    }
    public void normalizeMatrix(Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(1, 1, 0, 0);
    }
    public boolean isScaledY() {
        return scaleY > minScaleY;
    }
    public boolean isRightWithin( float width) {
        // Width is cut to two decimals and given a 1-pixel tolerance: width 1080.456 accepts a
        // right edge of 1079.45 or more.
        return bounds.right >= ((int) (width * 100) / 100F) - 1;
    }
    public boolean isScaledX() {
        return scaleX > minScaleX;
    }
    public void postScaleTo(float x, float y, Matrix matrix) {
        matrix.reset();
        matrix.set(this.matrix);
        matrix.postScale(x, y);
    }
    public Matrix createScaleMatrixAt(float x, float y, float centerX, float centerY) {
        Matrix scaledMatrix = new Matrix();
        scaledMatrix.set(matrix);
        // setScale replaces the whole copied matrix with a pure scale about (centerX, centerY), so
        // the current translation does not carry over.
        scaledMatrix.setScale(x, y, centerX, centerY);
        return scaledMatrix;
    }
    public boolean isLeftWithin(float width) {
        return bounds.left <= width + 1;
    }
    public boolean canZoomInY() {
        return scaleY < maxScaleY;
    }
    public Matrix createTranslatedMatrix(float[] translation) {
        Matrix matrix = new Matrix();
        translateMatrix(translation, matrix);
        return matrix;
    }
    public void translateMatrix(float[] translation, Matrix outMatrix) {
        outMatrix.reset();
        outMatrix.set(matrix);
        // translation holds an x, y point and needs at least two elements. Shifting by the bounds'
        // top-left minus that point moves it onto that corner: with left 40 and x 100, dx is -60.
        float dx = -(translation[0] - getLeftBound());
        float dy = -(translation[1] - getTopBound());
        outMatrix.postTranslate(dx, dy);
    }
    public void translateAndApply(float[] translation, View targetView) {
        Matrix matrix = tempMatrix;
        matrix.reset();
        matrix.set(this.matrix);
        float dx = -(translation[0] - getLeftBound());
        float dy = -(translation[1] - getTopBound());
        matrix.postTranslate(dx, dy);
        // Goes through the shared tempMatrix and always invalidates the view.
        applyMatrix(matrix, targetView, true);
    }
    public Matrix applyMatrix(Matrix matrix, View targetView, boolean saveMatrix) {
        // Commits and clamps first, then copies the clamped result back into the caller's matrix,
        // so the caller sees what was kept. The view is invalidated only when saveMatrix is true.
        this.matrix.set(matrix);
        clampMatrix(this.matrix, bounds);
        if (saveMatrix) {
            targetView.invalidate();
        }
        matrix.set(this.matrix);
        return matrix;
    }
    public void clampMatrix(Matrix matrix, RectF bounds) {
        matrix.getValues(matrixValues);

        float translateX = matrixValues[Matrix.MTRANS_X];
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        // Scale is clamped before translation because the translation range depends on the clamped
        // scale. The cached fields are written whichever matrix is passed in.
        this.scaleX = (float) Math.min(Math.max(minScaleX, scaleX), maxScaleX);
        this.scaleY = (float) Math.min(Math.max(minScaleY, scaleY), maxScaleY);

        // Null bounds count as zero size, which pins translation to the margins.
        float boundsWidth = (bounds != null) ? bounds.width() : 0;
        float boundsHeight = (bounds != null) ? bounds.height() : 0;

        // X may range from -width * (scale - 1) - margin to +margin, so width 1000 at scale 2
        // without margin allows -1000 to 0.
        transX = Math.min(
                Math.max(translateX, -boundsWidth * (this.scaleX - 1) - marginX),
                marginX);

        // Y runs from -margin up to height * (scale - 1) + margin, so height 500 at scale 2
        // without margin allows 0 to 500.
        transY = Math.max(
                Math.min(translateY, boundsHeight * (this.scaleY - 1) + marginY),
                -marginY);

        // Only the four scale and translation entries are rewritten; skew and perspective pass
        // through.
        matrixValues[Matrix.MTRANS_X] = transX;
        matrixValues[Matrix.MSCALE_X] = this.scaleX;
        matrixValues[Matrix.MTRANS_Y] = transY;
        matrixValues[Matrix.MSCALE_Y] = this.scaleY;
        matrix.setValues(matrixValues);
    }
    public boolean fitsBounds( float width, float height) {
        return fitsHorizontal(width) && fitsVertical(height);
    }
    public boolean isBottomWithin( float height) {
        // Truncates to two decimals like isRightWithin, but with no tolerance.
        return bounds.bottom >= ((int) (height * 100) / 100F);
    }
    public boolean canZoomInX() {
        return scaleX < maxScaleX;
    }
}
