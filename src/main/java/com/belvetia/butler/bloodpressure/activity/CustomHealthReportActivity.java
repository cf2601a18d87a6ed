/*
 * Lets the user build a custom health report request from a date range, optional case and
 * lifestyle selections and a remark, then submits it with OperateHealthReportTask. Each choice
 * goes straight into one HealthReport as it is made: the date dialog sets the begin and end times,
 * and results from CaseManagerActivity (request 1) and MoreInfoActivity (request 2) set the case
 * and lifestyle strings. submit needs only the date label to be filled, and the task callbacks
 * close the screen on success or show the error.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.task.OperateHealthReportTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.util.List;

import org.apache.thrift.TException;

/**
 * 自定义报告
 */
public class CustomHealthReportActivity extends BaseActivity implements
		SessionTask.Callback {
	private RelativeLayout dateLayout, riskLayout, caseLayout;
	private TextView remarkEt;
	private HealthReport healthReport;
	/**
	 * Underscore-joined id lists built in onActivityResult; each new result rebuilds them from
	 * empty.
	 */
	private String riskStr = "", caseStr = "";
	private TextView dateTv, riskTv, caseTv;
	private OperateHealthReportTask operateHealthReportTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_health_report);
		// One report object collects every field chosen on this screen and is what submit sends.
		healthReport = new HealthReport();
		dateTv = (TextView) findViewById(R.id.custom_date_tv);
		riskTv = (TextView) findViewById(R.id.custom_risk_tv);
		caseTv = (TextView) findViewById(R.id.custom_case_tv);
		remarkEt = (EditText) findViewById(R.id.custom_report_remark_tv);
		dateLayout = (RelativeLayout) findViewById(R.id.custom_date_layout);
		riskLayout = (RelativeLayout) findViewById(R.id.custom_risk_layout);
		caseLayout = (RelativeLayout) findViewById(R.id.custom_case_layout);

		dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始结束日期选择框
				final BpDataDateDialog dialog = new BpDataDateDialog(
						CustomHealthReportActivity.this, "", "");
				dialog.setOnClickDateDialogListener(new BpDataDateDialog.OnClickDateDialogListener() {

					@Override
					public void getTime(String startTime, String endTime) {
						dateTv.setText(startTime+"至"+endTime);
						// The picked dates are converted by AESUtil.getStringToDate and narrowed
						// to int. The label is set in the same callback, so a non-empty label
						// means both times are stored.
						healthReport.setTime_begin((int) AESUtil
								.getStringToDate(startTime));
						healthReport.setTime_end((int) AESUtil
								.getStringToDate(endTime));
						dialog.dismiss();
					}
				});
				dialog.setOnCancelClickListener(new BpDataDateDialog.OnCancelClickListener() {

					@Override
					public void onCancel(View view) {

						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		caseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomHealthReportActivity.this,
						CaseManagerActivity.class);
				// CaseManagerActivity opens in report_request_case mode; its selected ids come
				// back under request code 1.
				intent.putExtra("mode", "report_request_case");
				startActivityForResult(intent, 1);
			}
		});

		riskLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomHealthReportActivity.this,
						MoreInfoActivity.class);
				startActivityForResult(intent, 2);
			}
		});

	}

	public void submit(View view) {
		// The date label is the only required input, since only the date dialog callback fills it.
		if (dateTv.getText().toString().length() > 0) {
			// A blank remark is skipped; a non-blank one is stored untrimmed.
			if (remarkEt.getText().toString().trim().length() > 0) {
				healthReport.setRemark(remarkEt.getText().toString());
			}

			 // Operation code 1 is passed with the filled report, and a progress dialog shows
			 // while it runs.
			 operateHealthReportTask = new OperateHealthReportTask(
					CustomHealthReportActivity.this,
					1,
					healthReport);

			operateHealthReportTask.setCallback(this);
			operateHealthReportTask.setShowProgressDialog(true);
			operateHealthReportTask.execute();

		} else {
			Toast.makeText(CustomHealthReportActivity.this, "请选择时间段",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void finish(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// Selected ids come back as integers and are joined with a trailing underscore, so
				// 3 and 7 give 3_7_. An empty selection resets caseStr but leaves the label and
				// the report's earlier value as they were.
				List<Integer> list = data.getIntegerArrayListExtra("case");
				caseStr = "";
				if (list.size() > 0) {
					
					caseTv.setText("已添加");
					for (int i = 0; i < list.size(); i++) {
						caseStr += list.get(i) + "_";
					}
					caseTv.setText("已添加");
					healthReport.setBingli(caseStr);
				}
			}

			break;

		case 2:
			if (resultCode == RESULT_OK) {
				// Same joining as the case branch, read from the risk extra and stored as the
				// report's life data.
				List<Integer> list = data.getIntegerArrayListExtra("risk");
				riskStr = "";
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						riskStr += list.get(i) + "_";
					}
					riskTv.setText("已添加");
					healthReport.setLife_data(riskStr);
				}

			}

			break;
		}
	}

	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof OperateHealthReportTask) {
			Toast.makeText(CustomHealthReportActivity.this, "报告生成成功",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Thrift and AException errors show their message for any task. Other failures of the
		// report task show the session-expired text, open the login dialog, or show the
		// exception's own message.
		if (e instanceof TException) {
			Toast.makeText(CustomHealthReportActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(CustomHealthReportActivity.this, e.getMessage(),
					Toast.LENGTH_SHORT).show();

		} else if (task instanceof OperateHealthReportTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(CustomHealthReportActivity.this,
						R.string.session_expired, Toast.LENGTH_SHORT).show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(CustomHealthReportActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
