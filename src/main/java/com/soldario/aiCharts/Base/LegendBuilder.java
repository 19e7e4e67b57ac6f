package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.soldario.aiCharts.entries.ChartEntry;
import com.soldario.aiCharts.entries.ImageEntry;
import com.soldario.aiCharts.entries.LabelEntry;

/**
 * Create a legend item for specific object for using in legend.
 */
public final class LegendBuilder implements Converter<LegendContent> {
	/** The single instance of this class. */
	final static LegendBuilder INSTANCE = new LegendBuilder();

	/** The label pattern {@link ValueFormatter} object. */
	private final ValueFormatter formatter;

	/**
	 * Instantiates a new instance of the LegendBuilder class.
	 */
	public LegendBuilder() {
		this(null);
	}

	/**
	 * Instantiates a new instance of the LegendBuilder class.
	 * 
	 * @param pattern
	 *            the string pattern to format label.
	 */
	public LegendBuilder(String pattern) {
		// A null or empty pattern means no formatter, and labels fall back to the series name or
		// the point's own format().
		formatter = TextUtils.isEmpty(pattern) ? null : new ValueFormatter(pattern);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LegendContent convert(Object source, LegendContent output) {
		// initialize output.
		{
			// The output is reused, but not cleared when it is the source itself, which is
			// returned unchanged below.
			if (null == output)
				output = new LegendContent();
			else if (output != source)
				output.clear();
		}

		// A series gets a marker item followed by a label item.
		if (source instanceof ChartSeries) {
			// #region series owner item

			ChartSeries series = (ChartSeries) source;

			// marker for representation
			output.getItems().add(new ChartSeries.LegendMarker(series));

			// append a label of element.
			if (formatter == null) {
				output.addText(series.getName());
			} else {
				output.addText(formatter.format(series));
			}

			// #endregion
		} else if (source instanceof DataPoint) {
			// #region DataPoint owner item

			DataPoint owner = (DataPoint) source;

			// the marker size for representation.
			output.getItems().add(new ChartSeries.LegendMarker(owner));

			// append a label of element.
			if (formatter == null) {
				output.addText(owner.format());
			} else {
				output.addText(formatter.format(owner));
			}

			// #endregion
		} else if (source instanceof ChartEntry) {
			// ChartEntry types other than label and image entries leave the output empty.
			if (source instanceof LabelEntry) {
				// #region Data Label

				LabelEntry entry = (LabelEntry) source;

				// the marker size for representation.
				output.getItems().add(new AbbreviatedItem(entry));

				// append full label of element.
				output.addText(entry.getLabel());

				// #endregion
			} else if (source instanceof ImageEntry) {
				// #region Image entry

				ImageEntry entry = (ImageEntry) source;

				// the marker size for representation.
				output.getItems().add(new MarkerItem(entry));

				// append image of element.
				output.addImage(entry.getImage());
				// #endregion
			}
		} else if (source instanceof LegendContent) {
			// The source itself is returned, and the output argument is ignored.
			return (LegendContent) source;
		} else {
			// Any other object becomes a single text item from its toString().
			output.addText(source.toString());
		}

		return output;
	}

	/**
	 * Represents abbreviation image for legend.
	 */
	static class AbbreviatedItem extends LegendContent.Item {
		private final LabelEntry entry;
		private final Rect textBounds = new Rect();

		private final static int PADDING = 5;

		/**
		 * Instantiates a new instance of the AbbreviationItem class.
		 * 
		 * @param source
		 *            the entry used as data source for element
		 */
		public AbbreviatedItem(LabelEntry source) {
			this.entry = source;
		}

		@Override
		protected void draw2(Canvas canvas, Rect bounds) {
			@SuppressWarnings("unused")
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			this.entry.getDrawable().setBounds(bounds);
			this.entry.getDrawable().draw(canvas);

			String label = abbreviate(this.entry.getText());

			// The y argument is the baseline, so half the text height lowers it to center the text
			// vertically. textBounds is filled by measure(), so measure must run before the first
			// draw.
			canvas.drawText(label, bounds.centerX(), bounds.centerY() + this.textBounds.height() / 2, this.entry.getTextPaint());
		}

		@Override
		protected void measure(Point size) {
			String text = abbreviate(this.entry.getText());

			this.entry.getTextPaint().getTextBounds(text, 0, text.length(), this.textBounds);

			// The item is a square: the larger text dimension plus 5 px of padding. For example,
			// text bounds of 18x10 give 23x23.
			size.x = Math.max(this.textBounds.height(), this.textBounds.width()) + PADDING;
			size.y = Math.max(this.textBounds.height(), this.textBounds.width()) + PADDING;
		}

		/**
		 * Gets the abbreviated text of specific.
		 * 
		 * @param value
		 *            the text value to make abbreviated.
		 * @return the abbreviation string.
		 */
		private static String abbreviate(String value) {
			// Keeps the first three characters, so "Revenue" becomes "Rev". Shorter strings are
			// unchanged.
			return value.length() > 3 ? value.substring(0, 3) : value;
		}
	}

	/**
	 * Represents marker in legend.
	 */
	static class MarkerItem extends LegendContent.Item {
		/** the size of marker in px. */
		private static final int SIZE = 20;

		/** The data entry. */
		private final ImageEntry entry;

		/**
		 * Instantiates a new instance of the MarkerItem class.
		 * 
		 * @param element
		 *            the associated element.
		 */
		public MarkerItem(ImageEntry element) {
			this.entry = element;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void draw2(Canvas canvas, Rect bounds) {
			this.entry.getDrawable().setBounds(bounds);
			this.entry.getDrawable().draw(canvas);
		}

		@Override
		protected void measure(Point size) {
			// A fixed 20x20 px marker, regardless of the image size.
			size.set(SIZE, SIZE);
		}
	}
}
