/*
 * Shows a fixed list of province-level regions and returns the tapped name to the caller as the
 * "region" extra with RESULT_OK, then closes. The list adapter is built from the REGIONS array, so
 * a list position is also an index into that array.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

/**
 * 选择地区：选中的省份（不带省、市字样）以"region"返回
 */
public class RegionSelectActivity extends BaseActivity {

	/** 省级行政区 */
	private static final String[] REGIONS = { "北京", "天津", "上海", "重庆", "河北", "山西", "辽宁",
			"吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
			"海南", "四川", "贵州", "云南", "陕西", "甘肃", "青海", "台湾", "内蒙古", "广西", "西藏", "宁夏",
			"新疆", "香港", "澳门" };

	private ListView region_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_select);
		DisplayUtil.initSystemBar(this);
		region_lv = (ListView) findViewById(R.id.region_lv);
		region_lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, REGIONS));
		region_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes REGIONS directly because the adapter shows the same array
				// in the same order. Reordering or filtering the adapter's data would break this
				// mapping.
				data.putExtra("region", REGIONS[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Takes a View so it can act as a click handler. It closes without calling setResult, so the
	 * caller gets the default canceled result and no "region" extra.
	 */
	public void finish(View view) {
		finish();
	}
}
