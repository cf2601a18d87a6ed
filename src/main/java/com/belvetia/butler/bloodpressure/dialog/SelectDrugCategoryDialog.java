/*
 * Lists medicines from a list of maps and reports the tapped one as its medicine_name and
 * medicine_spec joined by a single space, then closes. The inner adapter reads straight from the
 * list given to the constructor: that list is stored as the same object, and its size decides the
 * row count. setOnSelectDrugListener must be called before a row is tapped.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.List;
import java.util.Map;

/**
 * 药品信息选择对话框
 */
public class SelectDrugCategoryDialog extends Dialog {

	private Context context;
	private ListView lv;
	private View customView;
	private OnSelectDrugListener listener;
	private List<Map<String, String>> maps;
	
	public SelectDrugCategoryDialog(Context context, List<Map<String, String>> maplist) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		this.maps = maplist;
		customView = LayoutInflater.from(context).inflate(
				R.layout.dialog_select_drug_category, null);
		lv = (ListView) customView.findViewById(R.id.drug_category_lv);
		lv.setAdapter(new MyAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition returns the map from MyAdapter.getItem, hence the cast. A name
				// X with spec 10mg yields "X 10mg", and a missing key appears as "null" in the
				// string.
				Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
				listener.getDrug(map.get("medicine_name") + " " + map.get("medicine_spec"));
				cancel();
			}
		});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);	
	}
	
	public void setOnSelectDrugListener(OnSelectDrugListener listener) {
		this.listener = listener;
	}
	
	public interface OnSelectDrugListener {
		void getDrug(String drug);
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return maps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return maps.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row ids are simply the positions.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Builds a new row for every position, with the name in the first text view and the
			// spec in the second; arg1 is not used.
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_drug_category_lv_item, null);
			TextView drug_tv = (TextView) view.findViewById(R.id.drug_category_item_name);
			TextView count_tv = (TextView) view.findViewById(R.id.drug_category_item_count);
			drug_tv.setText(maps.get(arg0).get("medicine_name"));
			count_tv.setText(maps.get(arg0).get("medicine_spec"));
			return view;
		}
		
	}
}
