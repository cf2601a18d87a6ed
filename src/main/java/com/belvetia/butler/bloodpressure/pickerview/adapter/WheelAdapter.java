/*
 * Adapter contract a wheel picker uses to read items by position.
 */
package com.belvetia.butler.bloodpressure.pickerview.adapter;

public interface WheelAdapter<T>
{
	T getItem(int position);
	int getItemsCount();
	int indexOf(T val);
}
