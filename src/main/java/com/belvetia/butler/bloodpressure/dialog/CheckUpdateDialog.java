/*
 * Offers an app update in a full-screen dialog. It shows the given text and, if the user accepts,
 * starts a DownloadAppTask for the given address. The constructor stores the context and address,
 * inflates the layout, binds both buttons and fills in the text; onCreate installs the view.
 * Declining only cancels the dialog.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.task.DownloadAppTask;

public class CheckUpdateDialog extends Dialog implements View.OnClickListener{

	private String url;
	private Context context;
	private View customView;
	private String content;
	private Button no_btn;
	private Button yes_btn;
	private TextView check_update_content_tv;
	
	public CheckUpdateDialog(Context context,String content,String url) {
		super(context, R.style.FullScreenDialog);
		this.content = content;
		this.context = context;
		this.url = url;
		customView = LayoutInflater.from(context).inflate(R.layout.dialog_check_update, null);
		no_btn = (Button)customView.findViewById(R.id.no_btn);
		yes_btn = (Button)customView.findViewById(R.id.yes_btn);
		no_btn.setOnClickListener(this);
		yes_btn.setOnClickListener(this);
		
		check_update_content_tv = (TextView)customView.findViewById(R.id.check_update_content_tv);
		check_update_content_tv.setText(content);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.no_btn:
			this.cancel();
			break;
		case R.id.yes_btn:
			// The task is built with the dialog's context and executed with the stored url. The
			// dialog cancels itself right after starting it and does not wait for any result.
			DownloadAppTask task = new DownloadAppTask(context);
			task.execute(url);
			this.cancel();
			break;
		}
	}

}
