package com.drariro.android.air.camera;

import android.content.Context;
import android.view.SurfaceView;
import android.view.WindowManager;

public class OverlaySurfaceManager {

	private static final String TAG = "b";
	
	private static Context appContext;
	
	private static SurfaceView surfaceView;
	
	private static WindowManager windowManager;
	
	/**
	 * Adds one 100x100 overlay surface. A non-null appContext marks it as added, so later calls
	 * return null until removeOverlay clears it.
	 */
	public static SurfaceView addOverlay(Context ctx){
		if (appContext == null){
			appContext = ctx.getApplicationContext();
			windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
			surfaceView = new SurfaceView(appContext);
			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
			localLayoutParams.width = 100;
			localLayoutParams.height = 100;
			localLayoutParams.alpha = 255;
			// A system alert window needs the overlay permission.
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// The overlay never takes focus or touches, so input still reaches the windows below.
			localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;		
			windowManager.addView(surfaceView, localLayoutParams);
			return surfaceView;
		} else {
			return null;
		}
	}
	
	public static SurfaceView getSurfaceView(){
		return surfaceView;
	}
	
	public static void removeOverlay(){
		try {
			if (windowManager != null && surfaceView != null){
				windowManager.removeView(surfaceView);
			}
			// Cleared even when no view was removed, so the next addOverlay builds a new surface.
			appContext = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
