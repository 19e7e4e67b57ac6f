package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomStateTest {

    private ZoomState sizedState() {
        ZoomState state = new ZoomState();
        state.setViewSize(1000, 500);
        state.setBounds(0, 0, 0, 0);
        return state;
    }

    @Test
    public void zoomInAndOutWithinLimits() {
        ZoomState state = sizedState();
        View view = new View(RuntimeEnvironment.getApplication());
        state.setScaleLimitsX(1, 1.5f);

        state.applyMatrix(state.createZoomInMatrix(0, 0), view, true);
        assertEquals(1.4f, state.getScaleX(), 0.001f);
        assertTrue(state.canZoomInX());

        state.applyMatrix(state.createZoomInMatrix(0, 0), view, true);
        assertEquals(1.5f, state.getScaleX(), 0.001f);
        assertFalse(state.canZoomInX());

        for (int i = 0; i < 3; i++) {
            state.applyMatrix(state.createZoomOutMatrix(0, 0), view, true);
        }
        assertEquals(1f, state.getScaleX(), 0.001f);
        assertFalse(state.isScaledX());
    }

    @Test
    public void translationIsClampedAndResetClearsIt() {
        ZoomState state = sizedState();
        View view = new View(RuntimeEnvironment.getApplication());
        Matrix scaled = new Matrix();
        scaled.setScale(2, 2);
        state.applyMatrix(scaled, view, true);

        state.translateAndApply(new float[] {5000, -5000}, view);
        assertEquals(-1000f, state.getTransX(), 0.001f);
        assertEquals(500f, state.getTransY(), 0.001f);

        float[] values = new float[9];
        state.getResetMatrix().getValues(values);
        assertEquals(1f, values[Matrix.MSCALE_X], 0f);
        assertEquals(0f, values[Matrix.MTRANS_X], 0f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0f);
    }
}
