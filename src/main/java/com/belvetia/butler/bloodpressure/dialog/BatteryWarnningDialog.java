/*
 * Full-screen warning dialog whose single button finishes the host screen. The constructor
 * inflates the layout and finds the button. onCreate installs the inflated view and attaches the
 * click handler. The context passed in must be an Activity, because the handler casts it to
 * Activity in order to call finish().
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

public class BatteryWarnningDialog extends Dialog {

	private Context context;
	private View customView;
	private TextView battery_warn_msg_tv;
	private Button sure_btn;
	
	public BatteryWarnningDialog(Context context) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		setContentView(R.layout.dialog_battery_warnning);
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_battery_warnning, null);
		sure_btn = (Button)customView.findViewById(R.id.sure_btn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
		sure_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
	}

}
