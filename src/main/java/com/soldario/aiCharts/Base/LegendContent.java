package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.Enums.Alignment;

import java.util.List;

/**
 * A LegendContent instance represents the content of a legend displayed by a chart. A LegendContent instance contains a
 * list of LegendContent.Item.
 */
public final class LegendContent {

	// #region Fields
	/** The list of items owned by this legend. */
	protected final ChartCollection<Item> items = new ChartCollection<LegendContent.Item>(new ChartCollection.ChangeListener<LegendContent.Item>() {
		/**
		 * Handles change event.
		 * 
		 * @param oldItem
		 *            the old item.
		 * @param newItem
		 *            the new item.
		 * @param index
		 *            the index of changed item.
		 */
		@Override
		public void onChanged(Item oldItem, Item newItem, int index) {
			// Any add, remove or replace in the collection marks the legend layout and its
			// position as needing recalculation.
			LegendContent.this.notifyLayoutChanged(true);
		}
	});

	/** The associated {@link ChartLegend} instance. */
	private ChartLegend legend;

	// #endregion

	// #region Public Implementation

	/**
	 * Instantiates a new instance of the LegendContent class.
	 */
	public LegendContent() {
	}

	/**
	 * Removes all items of this legend.
	 */
	public void clear() {
		this.items.clear();
	}

	/**
	 * @return The ChartCollection of Item instances that make up this LegendContent.
	 */
	public List<Item> getItems() {
		return this.items;
	}

	/**
	 * Gets the {@link ChartLegend} instance.
	 * 
	 * @return the {@link ChartLegend} instance.
	 */
	protected ChartLegend getLegend() {
		return this.legend;
	}

	/**
	 * Inserts a visual separator between groups of items in a legend.
	 */
	public void addSeparator() {
		// A null entry stands for a separator, so code that walks the items must allow null
		// entries.
		this.items.add(null);
	}

	/**
	 * Instantiates a new instance of the LegendContent class.
	 * 
	 * @param items
	 *            the initial elements.
	 */
	public LegendContent(Object... items) {
		this();

		// null becomes a separator, a Drawable becomes an image item, and any other object becomes
		// its toString() text.
		for (Object item : items)
			if (null == item)
				this.items.add(null);
			else if (item instanceof Drawable)
				this.items.add(new ImageItem((Drawable) item));
			else
				this.items.add(new TextItem(item.toString()));
	}

	/**
	 * Adds the text item to this legend.
	 * 
	 * @param text
	 *            The text string to show.
	 * @return the legend item.
	 */
	public TextItem addText(String text) {
		TextItem item = new TextItem(text);

		this.items.add(item);

		return item;
	}

	/**
	 * Adds the image item to this legend.
	 * 
	 * @param image
	 *            The image to show.
	 * @return the legend item.
	 */
	public ImageItem addImage(Drawable image) {
		ImageItem item = new ImageItem(image);

		this.items.add(item);

		return item;
	}

	/**
	 * Sets text at the specified position.
	 * 
	 * Please note: item at the specified position will be replaced. If you want to keep that item then modify or remove
	 * it using direct access to the {@link #items} collection.
	 * 
	 * @param index
	 *            the position of item.
	 * @param text
	 *            the new text.
	 */
	public void setText(int index, String text) {
		Item item = this.items.get(index);

		// An existing text item is updated in place. Anything else, including a separator, is
		// replaced, which fires the collection change listener.
		if (item instanceof TextItem)
			((TextItem) item).setText(text);
		else
			this.items.set(index, new TextItem(text));
	}

	/**
	 * Sets image at the specified position.
	 * 
	 * Please note: item at the specified position will be replaced. If you want to keep that item then modify or remove
	 * it using direct access to the {@link #items} collection.
	 * 
	 * @param index
	 *            the position of item.
	 * @param image
	 *            the new image.
	 */
	public void setImage(int index, Drawable image) {
		Item item = this.items.get(index);

		if (item instanceof ImageItem)
			((ImageItem) item).image = image;
		else
			this.items.set(index, new ImageItem(image));
	}

	// #endregion

	// #region Friendly implementation.

	/**
	 * Sets the associated legend instance.
	 * 
	 * @param value
	 *            the legend instance.
	 */
	protected void setLegend(ChartLegend value) {
		this.legend = value;
	}

	/**
	 * Sends a request to associated {@link ChartLegend} to recalculate layout
	 */
	protected void notifyLayoutChanged(boolean positionChanged) {
		// This does nothing until a legend is attached through setLegend().
		final ChartLayoutElement parent = this.legend;

		if (parent != null) {
			parent.invalidateLayout(positionChanged);
		}
	}

	// #endregion
	
	// #region Classes

	/**
	 * Base class for all legend items.
	 */
	public static abstract class Item {
		/**
		 * Draws this instance.
		 * 
		 * @param canvas
		 *            the canvas.
		 * @param bounds
		 *            the bounds of drawing area.
		 */
		protected abstract void draw2(Canvas canvas, Rect bounds);

		/**
		 * Writes the item's preferred size in pixels into the given Point.
		 */
		protected abstract void measure(Point size);
	}

	/**
	 * Represents an legend item that contains image.
	 */
	public final class ImageItem extends Item {
		// #region Fields

		/** The image shown on this item. */
		private Drawable image = null;

		// #endregion

		/**
		 * Instantiates a new instance of the LegendContent.ImageItem class.
		 * 
		 * @param value
		 *            the image value to show in this instance.
		 */
		protected ImageItem(Drawable value) {
			this.image = value;
		}

		/**
		 * Gets the image.
		 * 
		 * @return the image.
		 */
		public Drawable getImage() {
			return this.image;
		}

		/**
		 * Sets the image value.
		 * 
		 * @param value
		 *            the new image.
		 */
		public void setImage(Drawable value) {
			this.image = value;

			// Position change is true, since the image size can change the legend layout.
			LegendContent.this.notifyLayoutChanged(true);
		}

		@Override
		protected void draw2(Canvas canvas, Rect bounds) {
			final int cx = bounds.centerX();
			final int cy = bounds.centerY();
			// The image is drawn as a centered square whose side is the smaller dimension. For
			// example, 40x20 bounds give a 20x20 square.
			final int half = Math.min(bounds.width(), bounds.height()) / 2;

			this.image.setBounds(cx - half, cy - half, cx + half, cy + half);
			this.image.draw(canvas);
		}

		@Override
		protected void measure(Point size) {
			// The intrinsic size of the Drawable. A Drawable without an intrinsic size reports -1.
			size.x = this.image.getIntrinsicWidth();
			size.y = this.image.getIntrinsicHeight();
		}
	}

	/**
	 * Represents an legend item that contains text.
	 */
	public final class TextItem extends Item {

		// #region Fields

		/** The text model. */
		private final TextModel textModel = new TextModel(null);
		/**
		 * Both alignments are packed into one int, with Near horizontal and Center vertical by
		 * default.
		 */
		private int alignment = AlignmentUtils.pack(Alignment.Near, Alignment.Center);

		// #endregion

		/**
		 * Instantiates a new instance of the LegendContent.TextItem class.
		 * 
		 * @param value
		 *            The text string to show in this item.
		 */
		protected TextItem(String value) {
			this.textModel.text = value;
		}

		/**
		 * Sets the text string.
		 * 
		 * @param value
		 *            the text string.
		 */
		public void setText(String value) {
			// This is a reference comparison, so an equal string held in another instance still
			// triggers a layout update.
			if (this.textModel.text != value) {
				this.textModel.text = value;

				LegendContent.this.notifyLayoutChanged(true);
			}
		}

		/**
		 * Gets the text string.
		 * 
		 * @return the text string.
		 */
		public String getText() {
			return this.textModel.text;
		}

		/**
		 * Gets the text alignment.
		 * 
		 * @return the text alignment.
		 */
		public Alignment getTextAlignment() {
			// Returns only the vertical part of the packed alignment. getAlignment() returns the
			// horizontal part.
			return AlignmentUtils.getVertical(alignment);
		}

		/**
		 * Sets the stacked item alignment.
		 * 
		 * @param horizontal
		 *            the horizontal alignment.
		 * @param vertical
		 *            the vertical alignment.
		 */
		public void setAlignment(Alignment horizontal, Alignment vertical) {
			alignment = AlignmentUtils.pack(horizontal, vertical);

			// Passes false: an alignment change is not treated as a position change.
			LegendContent.this.notifyLayoutChanged(false);
		}

		public Alignment getAlignment() {
			return AlignmentUtils.getHorizontal(alignment);
		}

		/**
		 * Draws this instance.
		 * 
		 * @param canvas
		 *            the canvas.
		 * @param bounds
		 *            the bounds of drawing area.
		 */
		@Override
		protected void draw2(Canvas canvas, Rect bounds) {
			// bind the textModel instance to style.
			this.textModel.style = LegendContent.this.legend.getTextStyle();
			// The style is taken from the legend at each draw, so text style changes apply. A
			// legend must be attached.
			this.textModel.layout(bounds, this.alignment);
			this.textModel.draw(canvas);
		}

		@Override
		protected void measure(Point size) {
			// bind the textModel instance to style.
			this.textModel.style = LegendContent.this.legend.getTextStyle();
			// The style is bound before measuring so that the size reflects the legend's current
			// text style.
			this.textModel.measure();

			PointF point = this.textModel.size;
			// The float size is truncated, so 12.9 becomes 12.
			size.set((int) point.x, (int) point.y);
		}
	}

	// #endregion Classes
}
