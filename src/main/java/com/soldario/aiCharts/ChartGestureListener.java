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
	public final static int d = 0;
	/** Pans the vertical axis. */
	public final static int e = 1;
	/** Pans the horizontal axis. */
	public final static int f = 2;
	/** Enables flinging. */
	public final static int g = 4;

	// view the gestures are applied to
	private final ChartView b;
	// custom gesture animator
	private final a_2 c;
	
	/**
	 * Starts as ChartView.h (7), which is g | f | e: fling plus both directions. ChartView.f (5)
	 * is g | e, and ChartView.g (6) is g | f.
	 */
	private int a = ChartView.h;
	
	/**
	 * Initializes new instance of the ChartGestureListener class. Parameters:
	 * @param view Instance of the {@link ChartView chart view} to apply gestures to. Must be non-null.
	 */
	public ChartGestureListener(final ChartView view) {
		b = view;
		c = new a_2(view.getContext());
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// take the gesture when any mode is set
		return a != d;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, 
	 * android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		// A fling needs the g bit and at least one pan direction.
		final boolean fling = (a & g) != 0;
		final boolean panH = (a & f) != 0;
		final boolean panV = (a & e) != 0;
		
		if (fling && (panH || panV)) {
			// Only a Cartesian area under the first touch point is moved.
			final ChartArea area = a(b, e1);
			if (area != null) {
				// get effective axis
				final ChartAxis h = panH ? area.getHorizontalAxis() : null;
				final ChartAxis v = panV ? area.getVerticalAxis() : null;
				
				// cancel current animation
				c.a();
				// and start new one, with the horizontal velocity negated
				c.a(h, v, -velocityX, velocityY);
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
		final boolean panH = (a & f) != 0;
		final boolean panV = (a & e) != 0;
		
		// stop current action
		c.a();

		if (panH || panV) {
			final ChartArea area = a(b, e1);
			if (area != null) {
				// A 50 px drag to the right in a 500 px wide area gives a horizontal delta of 0.1.
				final Rect r = area.getPlotBounds();

				// distances are scaled by the area size
				// scroll horizontally
				if (panH) 
					a(area.getHorizontalAxis(), -distanceX / r.width());
				// scroll vertically
				if (panV)
					a(area.getVerticalAxis(), distanceY / r.height());
				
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
	public void a(final int flags) {
		a |= flags;
	}

	/**
	 * Gets current interaction mode.
	 *
	 * @return current interaction mode flags.
	 */
	public int a() {
		return a;
	}
	
	/** Runnable that animates axis scale positions after a fling.
	 */
	class a_2 implements Runnable {
		/**
		 * The Scroller drives the fling. b and c are its maximum x and y, and d and e are the
		 * scales it moves.
		 */
		private final Scroller a;
		private int b = 0;
		private int c = 0;
		private ChartAxisScale d = null;
		private ChartAxisScale e = null;
		
		public a_2(Context context) {
			a = new Scroller(context);
		}
		
        /**
         * onFling calls a() just before this, so an axis passed as null keeps range 0 and a null
         * scale, and run leaves it alone.
         */
        public void a(final ChartAxis x, final ChartAxis y, float velocityX, float velocityY) {
            // update effective bounds
            int initialX = 0, initialY = 0;

            if (x != null) {
                d = x.getScale();
                b = a(x.getBounds().width(), d);
            	initialX = a(d, b);
            }
            
            if (y != null) {
                e = y.getScale();
                c = a(y.getBounds().height(), e);
            	initialY = a(e, c);
            }
            
            // run animation and schedule using of Runnable
            a.fling(initialX, initialY, (int)velocityX, (int)velocityY, 0, b, 0, c);
            
            // run posts itself again while the Scroller is still moving, advancing one step per
            // message-loop turn.
            ChartGestureListener.this.b.post(this);
	    }
		
		public boolean b() {
			return a.isFinished();
		}
		
		@Override
		public void run() {
			// update status
	        if (a.computeScrollOffset()) {
	        	if (d != null) {
	        		a(d, a.getCurrX(), b);
	        	}
	        	if (e != null) {
	        		a(e, a.getCurrY(), c);
	        	}

	        	// schedule the next animation step
	        	ChartGestureListener.this.b.post(this);
	        }
		}
		
		/**
		 * After abortAnimation the Scroller reports no further offset, so a pending run stops
		 * reposting. Clearing d and e keeps that run from touching the scales.
		 */
		public void a() {
			// clean up and reset to known state
			final boolean isFling = !a.isFinished();

			if (isFling) {
				a.abortAnimation();
			}

			d = null;
			e = null;
			b = 0;
			c = 0;
		}

		private int a(final float value, final ChartAxisScale scale) {
			int result = 0;
			
			// When getZoomSize() is null the result is 0.
			if (scale != null && scale.getZoomSize() != null) {
				result = (int)((double) value * scale.getRealSize() / scale.getZoomSize());
			}
			
			return result;
		}

		private int a(final ChartAxisScale scale, final int value) {
			int result = 0;
			if (scale != null && scale.getZoomSize() != null) {
				result = (int)(value * (scale.getZoomPosition() - scale.getRealMinimum()) / (scale.getRealSize() - scale.getZoomSize()));
			}
			
			return result;
		}

		private void a(final ChartAxisScale scale, final int value, final int range) {
			if (scale != null && scale.getZoomSize() != null) {
				scale.setZoomPosition(scale.getRealMinimum() + value * (scale.getRealMaximum() - scale.getRealMinimum() - scale.getZoomSize()) / range);
			}
		}
	}

	private static ChartArea a(final ChartView chart, final MotionEvent p) {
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
	
	private static void a(final ChartAxis axis, final float delta) {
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
