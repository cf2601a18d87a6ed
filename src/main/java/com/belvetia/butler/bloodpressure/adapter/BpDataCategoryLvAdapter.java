/*
 * Text-only list adapter whose row text is the string item itself, supplied through
 * TextLvAdapter's text hook.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import java.util.List;

/**
 * 文字选项列表, 每行显示一个字符串
 */
public class BpDataCategoryLvAdapter extends TextLvAdapter<String> {

	public BpDataCategoryLvAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String text(String item) {
		return item;
	}

}
