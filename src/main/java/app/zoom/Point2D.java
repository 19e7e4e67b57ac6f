package app.zoom;

/**
 * A point in view coordinates, as ZoomState hands out its centre.
 */
public class Point2D {
    public final float x;
    public final float y;

    private Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Point2D of(float x, float y) {
        return new Point2D(x, y);
    }
}
