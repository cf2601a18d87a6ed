/*
 * Offers a choice between day and time and reports the pick to an OnGetFlagListener, sending 1 for
 * day and 0 for time, then closes itself. Click handlers are attached to views of a separately
 * inflated layout, which onCreate then sets as the content.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 选择按日还是按时间显示的对话框
 */
public class SelectDayOrTimeDialog extends Dialog implements View.OnClickListener {

	private View customView;
	private TextView day_tv, time_tv;
	private Context context;
	private OnGetFlagListener l;
	
	public interface OnGetFlagListener {
		void sendFlag(int flag);
	}
	
	public SelectDayOrTimeDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		setContentView(R.layout.dialog_day_or_time);
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_day_or_time, null);
		
		day_tv = (TextView) customView.findViewById(R.id.dialog_day_tv);
		time_tv = (TextView) customView.findViewById(R.id.dialog_time_tv);
		day_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onClick(View v) {
		// The listener must be set before either text is tapped. Any other view id falls through
		// and leaves the dialog open.
		switch(v.getId()) {
		case R.id.dialog_day_tv:
			l.sendFlag(1);		//表示按日显示
			cancel();
			break;
		case R.id.dialog_time_tv:
			l.sendFlag(0);
			cancel();
			break;
		}
	}
	
	public void setOnGetFlagListener(OnGetFlagListener l) {
		this.l = l;
	}

}
