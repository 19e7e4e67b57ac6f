package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import lib.licensing.core.License;

import java.text.MessageFormat;

/**
 * Overlay text drawn over the chart when the license is missing, expired or a trial. create()
 * returns null when no watermark is needed.
 */
final class LicenseWatermark {

	// #region -- Constants.
	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "aiCharts";

	/** The Constant TRIAL_TYPE. */
	private static final String TRIAL_TYPE = "Trial";

	/** The Constant INVALID_LICENSE_MESSAGE. */
	private static final String INVALID_LICENSE_MESSAGE = "License file is invalid or missing. \n" + "Please place proper license.lic to /assets folder.";

	/** The Constant EXPIRED_MESSAGE. */
	private static final String EXPIRED_MESSAGE = "License trial period has expired {0, date, MMM dd, yyyy}. Please update license.";

	/** The Constant TRIAL_MESSAGE. */
	private static final String TRIAL_MESSAGE = "aiCharts is running with trial license.\n" + "Contact sales@vendor.example for purchase.\n" + "Expire date {0, date, MMM dd, yyyy}";

	// #endregion

	/** The lines. */
	private final String[] lines;

	/** Gets the paint used for foreground drawing. */
	private final TextPaint foregroundPaint;

	/** Gets the paint used for shadow drawing. */
	private final TextPaint shadowPaint;

	/** The max line width */
	private final float maxLineWidth;

	/**
	 * Creates a new instance of the LicenseWatermark class.
	 * 
	 * @param aMessage
	 *            the message to show.
	 */
	private LicenseWatermark(String aMessage) {
		// Each newline in the message becomes a separate line, and the lines are drawn stacked and
		// centered.
		this.lines = aMessage.split("\n");

		// paints.
		this.foregroundPaint = new TextPaint();
		this.foregroundPaint.setAntiAlias(true);
		this.foregroundPaint.setTextAlign(Paint.Align.CENTER);
		this.foregroundPaint.setColor(Color.argb(160, 255, 255, 255));
		this.foregroundPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// Copies the foreground settings (anti-alias, center alignment, bold typeface), then
		// changes only the color and the shadow.
		this.shadowPaint = new TextPaint(this.foregroundPaint);
		this.shadowPaint.setColor(Color.argb(160, 0, 0, 0));
		this.shadowPaint.setShadowLayer(2, 0, 0, Color.BLACK);

		// loop for max size.
		float maxWidth = 0;
		// The widest line is measured once here. draw() scales the text so this line fills 90% of
		// the bounds width.
		for (int i = 0; i < this.lines.length; i++)
			maxWidth = Math.max(maxWidth, this.shadowPaint.measureText(this.lines[i]));

		this.maxLineWidth = maxWidth;
	}

	/**
	 * Draws overlay watermark.
	 * 
	 * @param canvas
	 *            The canvas to render on.
	 * @param bounds
	 *            the drawing bounds.
	 */
	public void draw(Canvas canvas, Rect bounds) {
		float centerX = bounds.centerX();
		float y = bounds.centerY();
		float lineHeight = this.shadowPaint.getTextSize();
		// For example, bounds 500 px wide and a widest line of 250 px give a scale of 1.8, so the
		// widest line spans 450 px.
		float scaleFactor = bounds.width() * 0.9f / this.maxLineWidth;

		// Saved so that the scaling below applies only to the watermark.
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		{
			// calculate scale factor and offset
			canvas.scale(scaleFactor, scaleFactor, centerX, bounds.centerY());

			// move initial Y coordinate to get center of whole list
			y -= lineHeight * lines.length / 2.0f;

			// The line height is the paint's text size. The start is moved up by half the block
			// height so the block is centered on the bounds center.
			for (int i = 0; i < lines.length; i++, y += lineHeight) {
				canvas.drawText(lines[i], centerX, y, shadowPaint);
				// The foreground is drawn 1 px down and right of the shadow copy, on top of it.
				canvas.drawText(lines[i], centerX + 1.0f, y + 1.0f, foregroundPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * Creates the proper instance of watermark.
	 * 
	 * @param lic
	 *            the license instance.
	 * @return the license watermark instance.
	 */
	public static final LicenseWatermark create(License lic) {
		// A null license means the license file was not found.
		if (lic == null) {
			// missed license file.
			Log.w(LOG_TAG, INVALID_LICENSE_MESSAGE);
			return new LicenseWatermark(INVALID_LICENSE_MESSAGE);
		} else if (!lic.isValid()) {
			// license is expired.
			String message = new MessageFormat(EXPIRED_MESSAGE).format(new Object[] { lic.getExpireDate() });

			Log.w(LOG_TAG, message);
			return new LicenseWatermark(message);
		} else if (TRIAL_TYPE.equals(lic.getType())) {
			// trial watermark.
			String message = new MessageFormat(TRIAL_MESSAGE).format(new Object[] { lic.getExpireDate() });

			Log.i(LOG_TAG, TRIAL_MESSAGE);
			return new LicenseWatermark(message);
		}

		// license is valid.
		return null;
	}
}
