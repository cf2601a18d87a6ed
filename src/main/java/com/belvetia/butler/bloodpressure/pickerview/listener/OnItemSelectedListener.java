/*
 * Callback interface that receives the index of the chosen item.
 */
package com.belvetia.butler.bloodpressure.pickerview.listener;

public interface OnItemSelectedListener
{
	void onItemSelected(int index);
}
