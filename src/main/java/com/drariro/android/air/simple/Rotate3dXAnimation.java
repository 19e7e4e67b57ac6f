/*
 * Animation that flips a view about a horizontal axis through a fixed pivot, using a Camera for a
 * 3D look. Each frame first notifies an optional listener, then computes a rotation angle and a
 * depth that peaks at mid-animation, and turns them into the frame's matrix. The Camera is only
 * created in initialize, so applyTransformation relies on the framework calling initialize first.
 * Runs for 800ms by default.
 */
package com.drariro.android.air.simple;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dXAnimation extends Animation {
    private final float pivotX;
    private final float pivotY;
    /**
     * True sweeps from 0 to 180 degrees; false sweeps from 360 to 180.
     */
    private final boolean reversed;
    private Camera camera;
    private FlipListener listener;
    /**
     * Named values for the reversed argument; only ROTATE_FORWARD is true.
     */
    public static final boolean ROTATE_NEGATIVE = false;
    public static final boolean ROTATE_FORWARD = true;
    public static final boolean ROTATE_NONE = false;
    /**
     * Largest push away from the viewer along z, reached at the midpoint.
     */
    public static final float DEPTH = 300;
    public static final long DURATION_MS = 800;

    public Rotate3dXAnimation(float pivotX, float pivotY, boolean reversed) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reversed = reversed;
        setDuration(DURATION_MS);
    }



    public void setListener(FlipListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.onUpdate(interpolatedTime);
        }
        // Called after onUpdate on every frame whose time has reached 1.
        if (listener != null && interpolatedTime >= 1.0f) {
            listener.onFinish(interpolatedTime);
        }
        final float from;
        final float to;

        if (reversed) {
            from = 0;
            to = 180;
        }
        else if (reversed) {
            from = 0;
            to = 0;
        }
        else {
            from = 360;
            to = 180;
        }

        // Reversed at time 0.75 gives 135, which becomes -45 after the halfway adjustment below.
        float degrees = from + ((to - from) * interpolatedTime);

        // past the halfway point the view is turned back so its front faces the viewer
        if (interpolatedTime > 0.5f) {
            degrees = degrees - 180;
        }

        final float centerX = pivotX;
        final float centerY = pivotY;

        // Depth rises linearly to a peak at the midpoint and falls back; time 0.5 gives 150, 0.25
        // gives 75, and the ends give 0.
        final float depthZ2 = DEPTH * (0.5f - Math
                .abs(interpolatedTime - 0.5f));

        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0, 0, depthZ2);

        camera.rotateX(degrees);

        camera.getMatrix(matrix);
        camera.restore();

        // Shifting to the origin before rotating and back afterwards makes the flip turn about the
        // pivot instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();

    }

    public interface FlipListener {
        void onUpdate(float percent);

        void onFinish(float percent);

    }
}
