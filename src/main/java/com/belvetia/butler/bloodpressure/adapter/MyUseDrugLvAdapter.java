/*
 * Shows medicine records as rows of name, frequency, dose, intake period and remark, inflating a
 * new row on each call. Start and end times are optional. When present they are parsed as long
 * values and formatted by AESUtil.getDateToString; when absent, an empty string takes their place.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

public class MyUseDrugLvAdapter extends BaseAdapter {
	
	private Context context;
	private List<MedicineRecord> list;
	
	public MyUseDrugLvAdapter(Context context,List<MedicineRecord> list){
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		TextView pinLvTv;
		TextView jiliangTv;
		TextView dateTv;
		TextView remarkTv;
		View view=LayoutInflater.from(context).inflate(R.layout.my_use_drug_lv_item, null);
		nameTv=(TextView)view.findViewById(R.id.item_drug_name_tv);
		pinLvTv=(TextView)view.findViewById(R.id.item_drug_pinlv_tv);
		jiliangTv=(TextView)view.findViewById(R.id.item_drug_jiliang_tv);
		dateTv=(TextView)view.findViewById(R.id.item_drug_date_tv);
		remarkTv=(TextView)view.findViewById(R.id.item_drug_remark_tv);
		
		nameTv.setText(list.get(position).getName());
		pinLvTv.setText(list.get(position).getPinlv());
		jiliangTv.setText(list.get(position).getJiliang());
		String begin_time=list.get(position).getBegin_time();
		// A null or empty time becomes "", otherwise the string must parse as a long. Example: a
		// begin time with an empty end time gives "服用周期:" followed by the formatted begin time and
		// a trailing space.
		if(null!=begin_time&&begin_time.length()>0){
			begin_time=AESUtil.getDateToString(Long.parseLong(begin_time));
		}else{
			begin_time="";
		}
		String end_time=list.get(position).getEnd_time();
	   	if( null!=end_time&&end_time.length()>0){
	 		end_time=AESUtil.getDateToString(Long.parseLong(end_time));
	   	}else{
	   		end_time="";
	   	}
		dateTv.setText("服用周期:"+begin_time+" "+end_time);
		String remark=list.get(position).getRemark();
		// An empty remark is replaced by a placeholder label, so the remark field does not appear
		// blank.
		if(remark.length()>0){
		}else{
	 		remark="无备注";
	  	}
		remarkTv.setText(remark);
		return view;
	}

}
