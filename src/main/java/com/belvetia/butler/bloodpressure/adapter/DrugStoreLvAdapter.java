/*
 * Lists medicine entries as single text rows, showing each Medic's sub-category name in
 * TextLvAdapter's shared row layout.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.Medic;

import java.util.List;

/**
 * 药品分类列表
 */
public class DrugStoreLvAdapter extends TextLvAdapter<Medic> {

	public DrugStoreLvAdapter(Context context, List<Medic> list) {
		super(context, list);
	}

	@Override
	protected String text(Medic item) {
		return item.getSub_cate_name();
	}

}
