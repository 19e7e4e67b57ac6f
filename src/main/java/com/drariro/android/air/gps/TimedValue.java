/*
 * Pairs a boxed Double value with the Date it belongs to.
 */
package com.drariro.android.air.gps;

import java.util.Date;

public class TimedValue {
	public Double value;
	public Date time;

	public TimedValue(Double value, Date time) {
		this.value = value;
		this.time = time;
	}
}
