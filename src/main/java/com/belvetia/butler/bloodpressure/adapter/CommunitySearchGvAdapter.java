/*
 * Shows each hot search keyword as a text cell, taking the text from KeyWord.getKeyword through
 * TextLvAdapter's text hook.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.KeyWord;

import java.util.List;

/**
 * 医圈搜索的热门关键字
 */
public class CommunitySearchGvAdapter extends TextLvAdapter<KeyWord> {

	public CommunitySearchGvAdapter(Context context, List<KeyWord> list) {
		super(context, list);
	}

	@Override
	protected String text(KeyWord item) {
		return item.getKeyword();
	}

}
