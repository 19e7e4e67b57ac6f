/*
 * Callback for step totals being set, changed with calories, or cleared.
 */
package com.drariro.android.lovewalk.bluetooth.service;

public interface StepCallback {
	void onSet(int steps, int dist);
	void onChange(int steps, int dist, int cal);
	void onClear();
}
