/*
 * Shows four text sections that each expand and collapse. Tapping a section's "more" view hides
 * that view, lets the text run to 100 lines with 1.5 line spacing and sets that section's flag.
 * Tapping the section's container shrinks the text back to 4 lines with normal spacing and shows
 * the "more" view again, but only after that section has been expanded at least once.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 血压恢复方案，自身管理模块
 */
public class RecoverPlanFragment extends BaseFragment implements View.OnClickListener{
	private Context mContext;
	private TextView tv_recover_1_more,tv_recover_2_more,tv_recover_3_more,tv_recover_4_more //向下箭头
					,tv_recover_1,tv_recover_2 ,tv_recover_3 ,tv_recover_4;//内容
	/**
	 * A flag is set true on a section's first expansion and never set back to false. Container
	 * taps do nothing before then, and after that they always apply the collapsed state, even if
	 * it is already collapsed.
	 */
	private boolean tv_1=false,tv_2=false,tv_3=false,tv_4=false;//收缩或扩展标志
	/**收缩和扩展**/
	private LinearLayout ll_recover_1,ll_recover_2,ll_recover_3,ll_recover_4;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.self_manage_recover_plan_fragment,
				container, false);
		initViews(view);
		return view;
	}
	/**
	 * Both the "more" views and the containers share this fragment as listener; the text views
	 * themselves get no listener.
	 */
	private void initViews(View view){
		tv_recover_1_more=(TextView) view.findViewById(R.id.tv_recover_1_more);
		tv_recover_2_more=(TextView) view.findViewById(R.id.tv_recover_2_more);
		tv_recover_3_more=(TextView) view.findViewById(R.id.tv_recover_3_more);
		tv_recover_4_more=(TextView) view.findViewById(R.id.tv_recover_4_more);
		tv_recover_1_more.setOnClickListener(this);
		tv_recover_2_more.setOnClickListener(this);
		tv_recover_3_more.setOnClickListener(this);
		tv_recover_4_more.setOnClickListener(this);
		
		tv_recover_1=(TextView) view.findViewById(R.id.tv_recover_1);
		tv_recover_2=(TextView) view.findViewById(R.id.tv_recover_2);
		tv_recover_3=(TextView) view.findViewById(R.id.tv_recover_3);
		tv_recover_4=(TextView) view.findViewById(R.id.tv_recover_4);
		
		ll_recover_1=(LinearLayout) view.findViewById(R.id.ll_recover_1);
		ll_recover_1.setOnClickListener(this);
		ll_recover_2=(LinearLayout) view.findViewById(R.id.ll_recover_2);
		ll_recover_2.setOnClickListener(this);
		ll_recover_3=(LinearLayout) view.findViewById(R.id.ll_recover_3);
		ll_recover_3.setOnClickListener(this);
		ll_recover_4=(LinearLayout) view.findViewById(R.id.ll_recover_4);
		ll_recover_4.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		// Views are matched by object identity against the fields, not by id, so this works only
		// for the views found in initViews.
		if (arg0==tv_recover_1_more) {
			tv_1=true;
			tv_recover_1_more.setVisibility(View.GONE);
			// Expanding means up to 100 lines; text longer than that is still cut off.
			tv_recover_1.setMaxLines(100);
			//设置行间距
			tv_recover_1.setLineSpacing(0, 1.5f);
		}else if (arg0==tv_recover_2_more) {
			tv_2=true;
			tv_recover_2_more.setVisibility(View.GONE);
			tv_recover_2.setMaxLines(100);
			//设置行间距
			tv_recover_2.setLineSpacing(0, 1.5f);
		}else if (arg0==tv_recover_3_more) {
			tv_3=true;
			tv_recover_3_more.setVisibility(View.GONE);
			tv_recover_3.setMaxLines(100);
			//设置行间距
			tv_recover_3.setLineSpacing(0, 1.5f);
		}else if (arg0==tv_recover_4_more) {
			tv_4=true;
			tv_recover_4_more.setVisibility(View.GONE);
			tv_recover_4.setMaxLines(100);
			//设置行间距
			tv_recover_4.setLineSpacing(0, 1.5f);
		}else if (arg0==ll_recover_1) {
			if (tv_1) {
				tv_recover_1_more.setVisibility(View.VISIBLE);	
				// Collapsing restores a 4-line limit and the default 1.0 spacing multiplier,
				// undoing the values set when the section was expanded.
				tv_recover_1.setMaxLines(4);
				//设置行间距
				tv_recover_1.setLineSpacing(0, 1.0f);
			}
		}else if (arg0==ll_recover_2) {
			if (tv_2) {
				tv_recover_2_more.setVisibility(View.VISIBLE);
				tv_recover_2.setMaxLines(4);
				//设置行间距
				tv_recover_2.setLineSpacing(0, 1.0f);
			}
		}else if (arg0==ll_recover_3) {
			if (tv_3) {
				tv_recover_3_more.setVisibility(View.VISIBLE);	
				tv_recover_3.setMaxLines(4);
				//设置行间距
				tv_recover_3.setLineSpacing(0, 1.0f);
			}
		}else if (arg0==ll_recover_4) {
			if (tv_4) {
				tv_recover_4_more.setVisibility(View.VISIBLE);
				tv_recover_4.setMaxLines(4);
				//设置行间距
				tv_recover_4.setLineSpacing(0, 1.0f);
			}
		}
		
	}

}
