/*
 * Maps wheel row indexes to zero-padded numbers, starting at min and rising in steps of step.
 */
package com.zendevo.foscamnvr.userwidget.pickview;

import java.util.Locale;

/**
 * Numbers min, min+step, ... up to max, shown with two digits.
 */
public class NumericWheelAdapter {
	private final int min;
	private final int max;
	private final int step;

	public NumericWheelAdapter(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step > 0 ? step : 1;
	}

	int getItemsCount() {
		// min 0, max 59 and step 5 give 59 / 5 + 1 = 12 rows, from 00 to 55.
		return max < min ? 0 : (max - min) / step + 1;
	}

	String getItem(int index) {
		return String.format(Locale.US, "%02d", min + index * step);
	}
}
