/*
 * Maps index i to value minValue+i as text, optionally through a format string; getValues returns
 * the text at currentItem.
 */
package com.belvetia.butler.bloodpressure.view;

import com.galvoro.BloodPressure.wheelview.WheelAdapter;

/**
 * 数字滚轮的文字项：minValue 到 maxValue，可带格式（如 "%02d"）。getValues() 返回所在滚轮当前项的文字。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	/** 由 WheelView 在当前项改变时写入 */
	int currentItem = 0;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		// Bounds are inclusive, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		// An out-of-range index gives null instead of a value outside the bounds.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With format "%02d", minValue 0 and index 5, the result is "05".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	public int getMaximumLength() {
		// For -5..100 this compares "-5" and "100" and returns 3.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	public String getValues() {
		return getItem(currentItem);
	}
}
