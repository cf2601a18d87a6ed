/*
 * Callback interface for a dismissed picker; receives one object argument.
 */
package com.belvetia.butler.bloodpressure.pickerview.listener;

public interface OnDismissListener
{
	void onDismiss(Object o);
}
