package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Base.ChartCollection;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartNamedCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ColorPalette;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.f;
import com.soldario.aiCharts.Base.r;
import com.soldario.aiCharts.Base.v;

import java.util.List;

/**
 * View that renders a chart.
 * <p/>
 * Changes of the chart are reported through a listener that invalidates the view.
 */
public class ChartView extends View {
    // panning flag combinations, see ChartGestureListener
    /** No panning flags. */
    public static final int PANNING_NONE = 0;
    /** Fling with vertical panning. */
    public static final int PANNING_VERTICAL = 5;
    /** Fling with horizontal panning. */
    public static final int PANNING_HORIZONTAL = 6;
    /** Fling with horizontal and vertical panning. */
    public static final int PANNING_BOTH = 7;
    // private fields
    private GestureDetector gestureDetector;
    /**
     * The listener gestureListener and the detector gestureDetector are created together on the
     * first setPanning call. Until then both are null, and touches fall through to View's own
     * handling.
     */
    private ChartGestureListener gestureListener;
    
    /** Chart rendered in this view.
     */
    private f chart = null;
    /** Used to listen modifications of the chart and force it re-rendering.
     */
    private final v chartListener = new v() {

		// setChart registers this on the current chart, so any change of that chart schedules a
		// redraw of this view.
		@Override
        public void a() {
            ChartView.this.invalidate();
        }

    };

    // constructors
    /**
     * Initializes new instance of the ChartView.
     *
     * @param context The Context the view is running in, through which it can
     * access the current theme, resources, etc.
     */
    public ChartView(final Context context) {
        this(context, null);
    }

    /**
     * Initializes new instance of the ChartView.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param chart Chart id to load from resources.
     */
    public ChartView(final Context context, final int chart) {
        this(context, null, -1, chart);
    }

    /**
     * Initializes new instance of the ChartView.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ChartView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Initializes new instance of the ChartView.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @param defStyle Default style parameter.
     */
    public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, -1);
    }

    /**
     * Every public constructor ends here. A chart value of -1 means no resource id.
     */
    private ChartView(final Context context, final AttributeSet attrs, final int defStyle, final int chart) {
        super(context, attrs, defStyle);

        // Both branches below call setChart, and setChart(f) refuses null, so the field chart is
        // never null once construction finishes.
        int effectiveChart = chart;
        if (attrs != null) {
            // A chart attribute in the XML, read without a namespace, overrides the chart
            // argument. When the attribute is absent, the argument is kept.
            effectiveChart = attrs.getAttributeResourceValue(null, "chart", effectiveChart);
        }

        // set chart by id from resources
        if (effectiveChart != -1) {
            setChart(effectiveChart);
        } else {
            // create default chart instance
            setChart(new f());
        }
        
    }

    // public methods
    /**
     * Helper method to add new area to Chart.
     *
     * @return the added area, or <code>null</code> if no chart is set.
     */
    public ChartArea addArea() {
    	ChartArea result = null;

    	if (chart != null) {
    		result = new ChartArea();
    		chart.d().add(result);
    	}

        return result;
    }

    /**
     * Gets the elements of the chart (series, points) drawn at x, y; hit testing must be on.
     *
     * @return the elements found, or <code>null</code> if no chart is set.
     */
    public List<Object> hitTest(final int x, final int y) {
        List<Object> result = null;

        if (chart != null) {
            result = chart.a(x, y);
        }

        return result;
    }

    /**
     * Tells whether hit testing of the chart is on.
     *
     * @return the chart's hit-testing flag, or <code>false</code> if no chart is set.
     */
    public boolean isHitTestEnabled() {
        boolean result = false;

        if (chart != null) {
            result = chart.l();
        }

        return result;
    }
    
    /**
     * Gets the collection of {@link ChartArea areas} for this chart instance.
     *
     * @return the collection of {@link ChartArea areas}.
     */
    public ChartCollection<ChartArea> getAreas() {
    	ChartCollection<ChartArea> result = null;
    	if (chart != null) {
    	    result = chart.d();
    	}

    	return result;
    }
    
    /** Gets the chart rendered by this view.
     */
    public f getChart() {
        return chart;
    }

    /**
     * Gets the collection of {@link ChartLegend legends} for this chart instance.
     *
     * @return the collection of {@link ChartLegend legends}.
     */
    public ChartCollection<ChartLegend> getLegends() {
        ChartCollection<ChartLegend> result = null;
        if (chart != null) {
            result = chart.g();
        }

        return result;
    }
    
    /**
     * Gets the palette for this chart instance.
     *
     * @return the palette instance.
     */
    public ColorPalette getPalette() {
    	ColorPalette result = null;

    	if (chart != null) {
    		result = chart.h();
    	}

    	return result;
    }

    /**
     * Gets the collection of {@link ChartSeries series} for this chart instance.
     *
     * @return the collection of {@link ChartSeries series}.
     */
    public ChartNamedCollection<ChartSeries> getSeries() {
        ChartNamedCollection<ChartSeries> result = null;

        if (chart != null) {
            result = chart.i();
        }

        return result;
    }
    
    /**
     * Gets the collection of {@link r chart titles} for this chart instance.
     *
     * @return the collection of {@link r chart titles}.
     */
    public ChartCollection<r> getTitles() {
        ChartCollection<r> result = null;
        if (chart != null) {
            result = chart.k();
        }

    	return result;
    }

    /**
     * Renders the {@link ChartView} to the specified {@link Canvas}.
     *
     * @param canvas Canvas to rendering on.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (chart != null) {
            chart.a(canvas);
        }

        super.onDraw(canvas);
    }
    
    /**
     * Called when this view should assign a size and position to all of its children.
     *
     * @param changed True if size or position of {@link ChartView} has been changed.
     * @param left Left position coordinate.
     * @param top Top position coordinate.
     * @param right Right position coordinate.
     * @param bottom Bottom position coordinate/
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (chart != null) {
            // apply rectangle to chart
            final int x = getPaddingLeft();
            final int y = getPaddingTop();
            // w and h are the inner right and bottom edges in view coordinates. A view 500 px wide
            // with 10 px padding on each side gives x = 10 and w = 490.
            final int w = right - left - getPaddingRight();
            final int h = bottom - top - getPaddingBottom();
            chart.a(x, y, w, h);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Once panning is set, every touch goes to the gesture detector and View's own touch
    	// handling is skipped.
    	boolean result = false;
    	
    	if (gestureDetector != null) {
    		result = gestureDetector.onTouchEvent(event);
    	} else {
    		result = super.onTouchEvent(event);
    	}
    	
    	return result;
    }

    /**
     * Sets {@link ChartView} to use it as source for render Chart.
     *
     * @param value Value of Chart to be rendered inside View.
     */
    public void setChart(final f value) {
    	// Null is rejected, so chart can never be set back to null.
    	if (value == null) {
    		throw new NullPointerException("chart");
    	}

    	// Setting the same instance again does nothing. The listener moves from the old chart to
    	// the new one, so the old chart can no longer invalidate this view.
    	if (chart != value) {
    		if (chart != null) {
    			chart.b(chartListener);
    		}

    		chart = value;

    		if (chart != null) {
    			chart.a(chartListener);
    		}

    		// A new layout pass lets onLayout hand the new chart its bounds.
    		requestLayout();
    	}
    }

    /**
     * Sets {@link ChartView} to use it as source for render Chart.
     *
     * @param xmlResourceId XML resource ID to be used as Chart as the content for {@link ChartView}.
     *     
     */
    public void setChart(final int xmlResourceId) {
    	Resources res = getResources();
    	// An unknown id makes getXml throw Resources.NotFoundException.
    	XmlResourceParser parser = res.getXml(xmlResourceId);
    	
        // create chart from XML
        setChart(new f(res, parser));
    }

    /**
     * Enables or disables hit testing of the chart.
     *
     * @param value <code>true</code> to enable hit testing.
     *     
     */
    public void setHitTestEnabled(final boolean value) {
        if (chart != null) {
            chart.c(value);
        }
    }

    /**
     * Sets the palette for this chart instance.
     *
     * @param value New palette to be used.
     *     
     */
    public void setPalette(final ColorPalette value) {
    	if (chart != null) {
    		chart.a(value);
    	}
    }
    
    /**
     * Adds new modes to current panning.
     * 
     * @see #PANNING_NONE
     * @see #PANNING_VERTICAL
     * @see #PANNING_HORIZONTAL
     * @see #PANNING_BOTH
     * @see ChartGestureListener
     * 
     * @param mode new pan mode to add.
     * 
     */
    public void setPanning(final int mode) {
    	// The detector and listener are created only once. Long press is turned off so that
    	// holding still before dragging does not stop the scroll events.
    	if (gestureDetector == null) {
    		gestureListener = new ChartGestureListener(this);
    		gestureDetector = new GestureDetector(getContext(), gestureListener);
    		gestureDetector.setIsLongpressEnabled(false);
    	}
    	
    	// Flags are OR'd into the current set and never removed. The listener starts with
    	// PANNING_BOTH, so panning and fling are all on from the first call, and passing
    	// PANNING_NONE changes nothing.
    	gestureListener.addMode(mode);
    }
}
