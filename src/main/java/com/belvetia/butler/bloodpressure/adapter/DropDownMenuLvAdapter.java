/*
 * Shows a plain list of strings, taking all row building from BpDataCategoryLvAdapter unchanged.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import java.util.List;

/**
 * 文字列表, 与BpDataCategoryLvAdapter相同
 */
public class DropDownMenuLvAdapter extends BpDataCategoryLvAdapter {

	public DropDownMenuLvAdapter(Context context, List<String> list) {
		super(context, list);
	}

}
