package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for GPUImage's GPUImageView (gpuimage-library 1.4.0 renders through OpenGL ES 2,
 * which this machine's Android runtime lacks: its GPUImage refuses to start). It shows the
 * image it is given and captures it back unchanged; no filter is applied.
 */
public class GPUImageView extends FrameLayout {
    private final ImageView imageView;
    private Bitmap bitmap;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public Bitmap capture() throws InterruptedException {
        return bitmap;
    }
}
