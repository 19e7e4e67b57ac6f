package com.soldario.aiCharts.Base;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The DataPoint class.
 */
public final class DataPoint extends ChartElement {

	// #region Constants
	/** The value first / second comparator. */
	protected static final Comparator<DataPoint> VALUE_COMPARATOR = new Comparator<DataPoint>() {
		/**
		 * Compare values.
		 */
		@Override
		public int compare(DataPoint aArg0, DataPoint aArg1) {
			final double v1 = aArg0.value;
			final double v2 = aArg1.value;

			// Orders by the primary value. A NaN compares equal to every value.
			return v1 < v2 ? -1 : v1 > v2 ? 1 : 0;
		}
	};

	// #endregion

	// #region Fields

	/**
	 * The value.
	 */
	double value = Double.NaN;

	/**
	 * The values.
	 */
	double[] values = null;

	/**
	 * The parent.
	 */
	private ChartSeries series = null;

	/**
	 * The label of data point.
	 */
	private String label = null;

	// #endregion

	// #region Constructor

	/**
	 * Initializes a new instance of the {@link DataPoint} class.
	 *
	 * @param value the value.
	 * @param values additional values.
	 */
	public DataPoint(double value, double... values) {
		this.value = value;
		// The varargs array is stored as passed. A call with no extra values stores an empty
		// array.
		this.values = values;
	}

	// #endregion

	// #region Public Implementation

	/**
	 * Sets the value.
	 * 
	 * @param value
	 *            value
	 */
	public void setValue(double value) {
		// NaN never equals itself, so setting NaN always notifies. The owner is called once before
		// the change with (null, this) and once after with (this, null).
		if (this.value != value) {
			final ChartSeries owner = this.series;

			// notify about parent is going to change a value.
			if (owner != null)
				owner.onPointChanged(null, this);

			this.value = value;

			if (owner != null)
				owner.onPointChanged(this, null);
		}
	}

	/**
	 * Sets the single value of datapoint.
	 * 
	 * @param value
	 *            new value.
	 */
	public void setSingleValue(double value) {
		// A single-element array is updated in place. Otherwise a new one-element array replaces
		// it, and callers holding the old array no longer see the change.
		if (this.values.length == 1)
			this.values[0] = value;
		else
			this.values = new double[] { value };

		this.notifyChanged(1, this, this);
	}

	/**
	 * Sets the label.
	 * 
	 * @param value
	 *            the new label
	 */
	public void setLabel(String value) {
		this.label = value;
	}

	/**
	 * Gets the color index. Color index of DataPoint element has the highest priority. {@inheritDoc}
	 */
	@Override
	protected Integer getColorIndex() {
		// at first try to get own color index - highest priority.
		final Integer ownIndex = super.getColorIndex();

		// try to ask series about colorIndex by its mapping.
		if (null == ownIndex && this.series.getColorMode().isPerPoint())
			return this.series.getPoints().positionOf(this);

		return ownIndex;
	}

	@Override
	public String toString() {
		return format();
	}

	// #endregion

	// #region Public Properties

	/**
	 * Gets the label.
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the series object this point belongs to.
	 * 
	 * @return the series
	 */
	public ChartSeries getSeries() {
		return series;
	}

	/**
	 * Gets the value.
	 * 
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * The values of dataPoint.
	 * 
	 * @return the values
	 */
	public double[] getValues() {
		return values;
	}

	/**
	 * Formats the specific object into text representation.
	 */
	@Override
	public String format() {
		String result = getText();

		final ValueFormatter formatter = getFormatter();

		if (formatter != null)
			result = formatter.format(this);
		else if (result == null) {
			// was not defined explicit. use default.
			int i = this.series.getType().valueIndex;

			// The default text uses the entry at the series type's valueIndex, not the value
			// field.
			result = Double.toString(ValueFormatter.roundValue(this.values[i]));
		}

		return result;
	}

	/**
	 * Gets the value at the specified index.
	 * <p>
	 * Please note - use {@link #values} only if you know what you are doing. Some chart elements change values
	 * internally and if you need real transformed values then use this methods to get it as transformed by chart
	 * element.
	 * </p>
	 * 
	 * @param aIndex
	 *            the index.
	 * @return the value at the specified index.
	 */
	public double getValueAt(int aIndex) {
		return values[aIndex];
	}

	/**
	 * Sets the values and notifies series (parent) about it.
	 * 
	 * @param values
	 *            the values to set.
	 */
	public void setValues(double... values) {
		// Compares contents, so setting equal values fires no notification. The array is stored
		// without copying.
		if (!Arrays.equals(this.values, values)) {
			this.values = values;

			notifyChanged(1, this, this);
		}
	}

	// #endregion

	// #region Friendly/internal Methods

	/**
	 * Attaches to specified series.
	 * 
	 * @param series
	 *            the owner series.
	 */
	protected void attach(ChartSeries series) {
		// The series is set before setParent, so the point already knows its owner when the parent
		// changes.
		this.series = series;

		setParent(series);
	}

	// #endregion

	// #region Private Implementation

	/**
	 * Notifies owner series about it element has been changed and after fires event about this element changed. To know
	 * about reason of changing (remove, add, changing) use parameters of this callback. {@inheritDoc}
	 */
	@Override
	protected void notifyChanged(int state, Object oldValue, Object newValue) {
		// The owner series is notified before this element's own listeners.
		if (series != null)
			series.notifyChanged(state, oldValue, newValue);

		super.notifyChanged(state, oldValue, newValue);
	}

	/**
	 * Gets related style instance. Redirects request to the owner series. {@inheritDoc}
	 */
	@Override
	protected ChartStyle getStyle() {
		// A detached point has no style.
		return this.series == null ? null : this.series.getStyle();
	}

	// #endregion
}
