package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.soldario.aiCharts.Enums.Alignment;

/**
 * The Chart Axis band plot area.
 */
public final class AxisBand {
	/**
	 * NaN means "not set": draw() then uses the axis scale's minimum instead.
	 */
	private double minValue = Double.NaN;
	/**
	 * NaN means "not set": draw() then uses the axis scale's maximum instead.
	 */
	private double maxValue = Double.NaN;
	/**
	 * Infinite means a single band covering the whole range from the band's min to its max.
	 */
	private double bandSize = Double.POSITIVE_INFINITY;
	/**
	 * Distance between the starts of consecutive bands. At 0, draw() paints exactly one band and
	 * stops.
	 */
	private double stepSize = 0;
	private Drawable background = null;
	private Paint fillPaint = new Paint();
	private String text = null;
	private Alignment horizontalAlignment = Alignment.Center;
	private Alignment verticalAlignment = Alignment.Center;
	private Paint textPaint = new Paint();

	public AxisBand() {
		// Default semi-transparent white fill, used only when no background drawable is set.
		fillPaint.setColor(Color.argb(100, 255, 255, 255));
		fillPaint.setAntiAlias(true);
	}

	/**
	 * Initializes a new instance of the AxisBand class.
	 * 
	 * @param size The size.
	 * @param step The step.
	 */
	public AxisBand(double size, double step) {
		this();
		this.bandSize = size;
		this.stepSize = step;
	}

	/**
	 * Sets the max value.
	 * 
	 * @param value the new max value
	 */
	public void setMaxValue(double value) {
		this.maxValue = value;
	}

	/**
	 * Sets the step size.
	 * 
	 * @param value the new step size
	 */
	public void setStepSize(double value) {
		this.stepSize = value;
	}

	/**
	 * Sets the min value.
	 * 
	 * @param value the new min value
	 */
	public void setMinValue(double value) {
		this.minValue = value;
	}

	/**
	 * Sets the band size.
	 * 
	 * @param value the new band size
	 */
	public void setBandSize(double value) {
		this.bandSize = value;
	}

	/**
	 * Gets the step size.
	 * 
	 * @return the step size
	 */
	public double getStepSize() {
		return this.stepSize;
	}

	/**
	 * Gets the min value.
	 * 
	 * @return the min value
	 */
	public double getMinValue() {
		return minValue;
	}

	/**
	 * Gets the text.
	 * 
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Gets the text paint.
	 * 
	 * @return the text paint.
	 */
	public Paint getTextPaint() {
		return textPaint;
	}

	/**
	 * Gets the vertical alignment.
	 * 
	 * @return the vertical alignment
	 */
	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * Gets the band size.
	 * 
	 * @return the band's size
	 */
	public double getBandSize() {
		return bandSize;
	}

	/**
	 * Sets the fill color.
	 * 
	 * @param value
	 *            Fill color.
	 */
	public void setFillColor(int value) {
		fillPaint.setColor(value);
	}

	/**
	 * Gets the fill color.
	 * 
	 * @return Fill color.
	 */
	public int getFillColor() {
		return fillPaint.getColor();
	}

	/**
	 * Gets the max value.
	 * 
	 * @return the max value
	 */
	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * Gets the horizontal alignment.
	 * 
	 * @return the horizontal alignment
	 */
	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Sets the vertical alignment.
	 * 
	 * @param value the new vertical alignment.
	 */
	public void setVerticalAlignment(Alignment value) {
		if (verticalAlignment != value)
			verticalAlignment = value;
	}

	/**
	 * Gets the background used for drawing.
	 * 
	 * @return the background
	 */
	public Drawable getBackground() {
		return background;
	}

	/**
	 * Sets the background used for drawing.
	 * 
	 * @param background
	 *            Background to draw.
	 */
	public void setBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * Sets the text.
	 * 
	 * @param value the new text
	 */
	public void setText(String value) {
		this.text = value;
	}

	/**
	 * Sets the horizontal and vertical alignment.
	 * 
	 * @param horizontal the new horizontal alignment
	 * @param vertical the new vertical alignment
	 */
	public void setAlignment(Alignment horizontal, Alignment vertical) {
		setHorizontalAlignment(horizontal);
		setVerticalAlignment(vertical);
	}

	/**
	 * Sets the horizontal alignment.
	 * 
	 * @param value the new horizontal alignment.
	 */
	public void setHorizontalAlignment(Alignment value) {
		if (horizontalAlignment != value)
			horizontalAlignment = value;
	}

	/**
	 * Draw a band
	 * 
	 * @param canvas
	 *            the canvas to draw on
	 * @param graphBounds
	 *            the bounds of plot area.
	 * @param axis
	 *            the chart axis instance.
	 */
	protected void draw(Canvas canvas, Rect graphBounds, ChartAxis axis) {
		Rect r = new Rect();
		Rect textBounds = new Rect();
		RectF record = new RectF(graphBounds);

		ChartAxisScale scale = axis.getScale();
		final boolean isVertical = axis.getPosition().IsVertical;
		final boolean hasText = !TextUtils.isEmpty(text);

		double axisMin = Double.isNaN(this.minValue) ? scale.getMinimum() : this.minValue;
		double axisMax = Double.isNaN(this.maxValue) ? scale.getMaximum() : this.maxValue;
		// The band width here is separate from the spacing. For example, with min 0, max 10,
		// bandSize 2 and stepSize 5, the bands are [0, 2] and [5, 7].
		double step = Double.isInfinite(this.bandSize) ? axisMax - axisMin : bandSize;

		if (hasText)
			textPaint.getTextBounds(text, 0, text.length(), textBounds);

		// Each pass draws one band that starts at axisMin. A zero stepSize is handled by the break
		// at the end of the loop.
		for (; axisMin < axisMax; axisMin += stepSize) {
			// evaluate scaled bands.
			double s0 = scale.toRatio(axisMin);
			double s1 = scale.toRatio(axisMin + step);
			// Reset to the full plot bounds on every pass, because the previous pass shrank record
			// for padding and text alignment. The cross-axis extent always stays the full plot.
			record.set(graphBounds);

			if (isVertical) {
				// vertical axis
				if (axis.isInverted()) {
					// An inverted vertical axis grows downward from the top edge.
					record.top = (float) (graphBounds.top + graphBounds.height() * s0);
					record.bottom = (float) (graphBounds.top + graphBounds.height() * s1);
				} else {
					// A normal vertical axis grows upward, so the offsets are taken from the
					// bottom edge.
					record.bottom = (float) (graphBounds.bottom - graphBounds.height() * s0);
					record.top = (float) (graphBounds.bottom - graphBounds.height() * s1);
				}
			} else {
				// horizontal axis.
				if (axis.isInverted()) {
					// right to left
					record.right = (float) (graphBounds.right - graphBounds.width() * s0);
					// An inverted horizontal axis grows leftward from the right edge.
					record.left = (float) (graphBounds.right - graphBounds.width() * s1);
				} else {
					record.left = (float) (graphBounds.left + graphBounds.width() * s0);
					record.right = (float) (graphBounds.left + graphBounds.width() * s1);
				}
			}

			// background
			if (background == null) {
				canvas.drawRect(record, fillPaint);
			} else {
				// Drawable bounds are integers, so the float band rectangle is rounded into r.
				record.round(r);
				background.setBounds(r);
				background.draw(canvas);

				// exclude padding from background's drawing area
				background.getPadding(r);

				record.left += r.left;
				record.top += r.top;
				record.right -= r.right;
				record.bottom -= r.bottom;
			}

			// text.
			if (hasText) {
				// The aligned text box is written back into record, replacing the band rectangle
				// for the rest of this pass.
				AlignmentUtils.align(record, textBounds.width(), textBounds.height(), horizontalAlignment, verticalAlignment, record);

				// The y argument of drawText is the baseline, so the bottom of the aligned box is
				// used.
				canvas.drawText(text, record.left, record.bottom, textPaint);
			}

			if (stepSize == 0)
				break;
		}
	}
}
