package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.MathUtils;
import com.soldario.aiCharts.Enums.CoordinateSystem;

/**
 * GestureListener for {@link ChartView chart view} controls.
 */
class ChartGestureListener implements GestureDetector.OnGestureListener {
	/** No panning. */
	public final static int PAN_NONE = 0;
	/** Pans the vertical axis. */
	public final static int PAN_VERTICAL = 1;
	/** Pans the horizontal axis. */
	public final static int PAN_HORIZONTAL = 2;
	/** Enables flinging. */
	public final static int FLING = 4;

	// view the gestures are applied to
	private final ChartView view;
	// custom gesture animator
	private final FlingAnimator flingAnimator;
	
	/**
	 * Starts as ChartView.PANNING_BOTH (7), which is FLING | PAN_HORIZONTAL | PAN_VERTICAL: fling
	 * plus both directions. ChartView.PANNING_VERTICAL (5) is FLING | PAN_VERTICAL, and
	 * ChartView.PANNING_HORIZONTAL (6) is FLING | PAN_HORIZONTAL.
	 */
	private int mode = ChartView.PANNING_BOTH;
	
	/**
	 * Initializes new instance of the ChartGestureListener class. Parameters:
	 * @param view Instance of the {@link ChartView chart view} to apply gestures to. Must be non-null.
	 */
	public ChartGestureListener(final ChartView view) {
		this.view = view;
		flingAnimator = new FlingAnimator(view.getContext());
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// take the gesture when any mode is set
		return mode != PAN_NONE;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, 
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		// A fling needs the FLING bit and at least one pan direction.
		final boolean fling = (mode & FLING) != 0;
		final boolean panH = (mode & PAN_HORIZONTAL) != 0;
		final boolean panV = (mode & PAN_VERTICAL) != 0;
		
		if (fling && (panH || panV)) {
			// Only a Cartesian area under the first touch point is moved.
			final ChartArea area = findCartesianArea(view, e1);
			if (area != null) {
				// get effective axis
				final ChartAxis h = panH ? area.getHorizontalAxis() : null;
				final ChartAxis v = panV ? area.getVerticalAxis() : null;
				
				// cancel current animation
				flingAnimator.cancel();
				// and start new one, with the horizontal velocity negated
				flingAnimator.start(h, v, -velocityX, velocityY);
				result = true;
			}
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// nothing to do
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, 
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = false;
		final boolean panH = (mode & PAN_HORIZONTAL) != 0;
		final boolean panV = (mode & PAN_VERTICAL) != 0;
		
		// stop current action
		flingAnimator.cancel();

		if (panH || panV) {
			final ChartArea area = findCartesianArea(view, e1);
			if (area != null) {
				// A 50 px drag to the right in a 500 px wide area gives a horizontal delta of 0.1.
				final Rect r = area.getPlotBounds();

				// distances are scaled by the area size
				// scroll horizontally
				if (panH) 
					scrollAxis(area.getHorizontalAxis(), -distanceX / r.width());
				// scroll vertically
				if (panV)
					scrollAxis(area.getVerticalAxis(), distanceY / r.height());
				
				result = true;
			}
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		// nothing to do
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Adds new modes to current interaction mode.
	 */
	public void addMode(final int flags) {
		mode |= flags;
	}

	/**
	 * Gets current interaction mode.
	 *
	 * @return current interaction mode flags.
	 */
	public int getMode() {
		return mode;
	}
	
	/** Runnable that animates axis scale positions after a fling.
	 */
	class FlingAnimator implements Runnable {
		/**
		 * The Scroller drives the fling. maxX and maxY are its maximum x and y, and scaleX and scaleY are the
		 * scales it moves.
		 */
		private final Scroller scroller;
		private int maxX = 0;
		private int maxY = 0;
		private ChartAxisScale scaleX = null;
		private ChartAxisScale scaleY = null;
		
		public FlingAnimator(Context context) {
			scroller = new Scroller(context);
		}
		
        /**
         * onFling calls cancel() just before this, so an axis passed as null keeps range 0 and a null
         * scale, and run leaves it alone.
         */
        public void start(final ChartAxis x, final ChartAxis y, float velocityX, float velocityY) {
            // update effective bounds
            int initialX = 0, initialY = 0;

            if (x != null) {
                scaleX = x.getScale();
                maxX = getScrollRange(x.getBounds().width(), scaleX);
            	initialX = getScrollPosition(scaleX, maxX);
            }
            
            if (y != null) {
                scaleY = y.getScale();
                maxY = getScrollRange(y.getBounds().height(), scaleY);
            	initialY = getScrollPosition(scaleY, maxY);
            }
            
            // run animation and schedule using of Runnable
            scroller.fling(initialX, initialY, (int)velocityX, (int)velocityY, 0, maxX, 0, maxY);
            
            // run posts itself again while the Scroller is still moving, advancing one step per
            // message-loop turn.
            ChartGestureListener.this.view.post(this);
	    }
		
		public boolean isFinished() {
			return scroller.isFinished();
		}
		
		@Override
		public void run() {
			// update status
	        if (scroller.computeScrollOffset()) {
	        	if (scaleX != null) {
	        		setScrollPosition(scaleX, scroller.getCurrX(), maxX);
	        	}
	        	if (scaleY != null) {
	        		setScrollPosition(scaleY, scroller.getCurrY(), maxY);
	        	}

	        	// schedule the next animation step
	        	ChartGestureListener.this.view.post(this);
	        }
		}
		
		/**
		 * After abortAnimation the Scroller reports no further offset, so a pending run stops
		 * reposting. Clearing scaleX and scaleY keeps that run from touching the scales.
		 */
		public void cancel() {
			// clean up and reset to known state
			final boolean isFling = !scroller.isFinished();

			if (isFling) {
				scroller.abortAnimation();
			}

			scaleX = null;
			scaleY = null;
			maxX = 0;
			maxY = 0;
		}

		private int getScrollRange(final float value, final ChartAxisScale scale) {
			int result = 0;
			
			// When getZoomSize() is null the result is 0.
			if (scale != null && scale.getZoomSize() != null) {
				result = (int)((double) value * scale.getRealSize() / scale.getZoomSize());
			}
			
			return result;
		}

		private int getScrollPosition(final ChartAxisScale scale, final int value) {
			int result = 0;
			if (scale != null && scale.getZoomSize() != null) {
				result = (int)(value * (scale.getZoomPosition() - scale.getRealMinimum()) / (scale.getRealSize() - scale.getZoomSize()));
			}
			
			return result;
		}

		private void setScrollPosition(final ChartAxisScale scale, final int value, final int range) {
			if (scale != null && scale.getZoomSize() != null) {
				scale.setZoomPosition(scale.getRealMinimum() + value * (scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize()) / range);
			}
		}
	}

	private static ChartArea findCartesianArea(final ChartView chart, final MotionEvent p) {
		ChartArea result = null;
		// The first Cartesian area containing the point wins. The result is null when the point
		// lies outside all of them. Touch coordinates are truncated to int.
		for (ChartArea area : chart.getAreas()) {
			if (area.getCoordinateSystem() == CoordinateSystem.Cartesian) {
				if (area.getBounds().contains((int)p.getX(), (int)p.getY())) {
					result = area;
					break;
				}
			}
		}
		
		return result;
	}
	
	private static void scrollAxis(final ChartAxis axis, final float delta) {
		final ChartAxisScale s = axis.getScale();
		// When getZoomSize() is null the axis is left unchanged. Otherwise np times -delta is added to getZoomPosition():
		// np 20 and delta 0.1 give -2.
		final Double np = s.getZoomSize();
		
		if (np != null) {
			// adjust current position
			final double min = MathUtils.clamp(s.getZoomPosition() + np * -delta, s.getRealMinimum(), s.getRealMaximum() - np);
			
			// store it
			s.setZoomPosition(min);
		}
	}
}
