/*
 * Abstract base for a barcode capture screen that also serves as a surface holder callback;
 * subclasses supply the preview restart, the handling of a decoded result, the viewfinder view and
 * the message handler.
 */
package com.drariro.android.air;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;
import com.drariro.android.air.Zxing.view.ViewfinderView;
import com.drariro.android.air.util.BaseActivity;

public abstract class CaptureBase extends BaseActivity implements SurfaceHolder.Callback{
	public abstract void restartPreview();
	public abstract void handleDecode(Result result, Bitmap barcode);
	public abstract ViewfinderView getViewfinderView();
	public abstract Handler getHandler();
}
