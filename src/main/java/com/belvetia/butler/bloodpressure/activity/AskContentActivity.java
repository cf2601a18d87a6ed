/*
 * Shows one previously submitted doctor consultation, fetched by the id passed in the intent, and
 * in resubmit mode lets the user send the same consultation again. onCreate reads the mode and id,
 * builds the views, then starts GetAskDoctorTask. Its success stores the record, enables the
 * resubmit button and fills every view through initData. The resubmit button sends that stored
 * record through AskDoctorTask, whose success returns RESULT_OK and closes the screen. Both tasks
 * report back to this activity as their SessionTask.Callback, so onSuccess and onFail tell them
 * apart by the task's class. Times in the record are seconds and are multiplied by 1000 before
 * formatting.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.belvetia.butler.bloodpressure.adapter.CaseGvAdapter;
import com.belvetia.butler.bloodpressure.task.AskDoctorTask;
import com.belvetia.butler.bloodpressure.task.GetAskDoctorTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.CustomGridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AskContentActivity extends BaseActivity implements SessionTask.Callback{
	/**
	 * MODE_VIEW hides the resubmit bar and MODE_RESUBMIT shows it; a missing "mode" extra falls
	 * back to MODE_VIEW.
	 */
	public static final int MODE_VIEW = 1001;
	public static final int MODE_RESUBMIT = 1002;
	private int mode;
	private LinearLayout ll_drug_using_history;
	private RelativeLayout rl_resubmit;
	private Button bt_resubmit;
	private Context mContext;
	private List<MedicineRecord> mList;
	private ImageView iv_portrait;
	private TextView tv_name,tv_sex,tv_age,tv_weight,tv_history,tv_data_time;
	private EditText et_description,et_doctor_help,et_history;
	private ImageView iv_bp_data;
	private Button bt_choose_case,bt_choose_data,bt_choose_pill;
	private CustomGridView gv_bingli;
	private AskDoctor askdoctor;
	private GetAskDoctorTask askDoctorTask;
	private AskDoctorTask mAskDoctorTask;
	private List<BingLi> caseList;
	/**
	 * Record id from the "id" extra, or -1 when absent; it is passed unchanged to
	 * GetAskDoctorTask.
	 */
	private int id;
	/**
	 * Shared yyyy-MM-dd formatter for both the measurement data range and each drug row's date
	 * range.
	 */
	private SimpleDateFormat formatter;
	private CaseGvAdapter adapter;
	private int windowWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_content_layout);
		mode = getIntent().getIntExtra("mode", MODE_VIEW);
		mContext = this.getApplicationContext();
		id = getIntent().getIntExtra("id", -1);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		WindowManager wm = this.getWindowManager();
		windowWidth = wm.getDefaultDisplay().getWidth();
		initViews();
		// Starts the load only after initViews so the callback finds every view already bound.
		GetAskDoctorTask();
	}

	private void initViews(){
		rl_resubmit = (RelativeLayout) findViewById(R.id.rl_resubmit);
		bt_resubmit = (Button) findViewById(R.id.bt_resubmit);
		bt_resubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				askDoctorTask();
			}
		});
		if(mode == MODE_VIEW){
			rl_resubmit.setVisibility(View.GONE);
		}else{
			rl_resubmit.setVisibility(View.VISIBLE);
			// Kept disabled until the record arrives; onSuccess enables it, and askDoctorTask also
			// does nothing while askdoctor is null.
			bt_resubmit.setEnabled(false);
		}
		iv_portrait = (ImageView) findViewById(R.id.iv_ask_portrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_history = (TextView) findViewById(R.id.tv_history);
		et_description = (EditText) findViewById(R.id.et_illness_description);
		// The three text fields are only displayed here, so focus is turned off to stop editing.
		et_description.setFocusable(false);
		et_doctor_help = (EditText) findViewById(R.id.et_help_from_doctor);
		et_doctor_help.setFocusable(false);
		et_history = (EditText) findViewById(R.id.et_history);
		et_history.setFocusable(false);
		tv_data_time = (TextView) findViewById(R.id.tv_data_time);
		iv_bp_data = (ImageView) findViewById(R.id.iv_bp_data);
		bt_choose_case = (Button) findViewById(R.id.bt_history_case);
		// The picker buttons used when composing a consultation are hidden, since this screen only
		// shows an existing one.
		bt_choose_case.setVisibility(View.GONE);
		bt_choose_data = (Button) findViewById(R.id.bt_bp_data);
		bt_choose_data.setVisibility(View.GONE);
		bt_choose_pill = (Button) findViewById(R.id.bt_pill_condition);
		bt_choose_pill.setVisibility(View.GONE);
		
		ll_drug_using_history = (LinearLayout) findViewById(R.id.ll_drug_using_history);
		gv_bingli = (CustomGridView) findViewById(R.id.gv_case_list);
	}
	
	private void askDoctorTask(){
		if(askdoctor != null){
			// Sets the doctor id on the loaded record to 0 before it is sent again; everything
			// else is sent as fetched.
			askdoctor.setDoctor_id(0);
			mAskDoctorTask = new AskDoctorTask(AskContentActivity.this,askdoctor);
			mAskDoctorTask.setCallback(AskContentActivity.this);
			// The progress dialog cannot be dismissed, so the user waits for onSuccess or onFail.
			mAskDoctorTask.setProgressDialogCancle(false);
			mAskDoctorTask.setShowProgressDialog(true);
			mAskDoctorTask.execute();
		}
	}
	
	/**
	 * Requires askdoctor to be set; it is only called from onSuccess after the fetch.
	 */
	private void initData(){
		LoadImageUtil.displayImage(askdoctor.getHead_portrait(), iv_portrait, AskContentActivity.this, R.drawable.personal_portrait);
		tv_name.setText(askdoctor.getUser_name());
		tv_sex.setText(askdoctor.getGender() == 0 ? "女" :"男");
		Calendar c = Calendar.getInstance();
		// The birth value is seconds since the epoch, and age is the difference of calendar years
		// only. For example, a birth year 40 years before the current one shows 40, even if the
		// birthday has not come yet this year.
		c.setTimeInMillis(askdoctor.getAge()*1000L);
		int age = Calendar.getInstance().get(Calendar.YEAR)-c.get(Calendar.YEAR);
		tv_age.setText(age+"岁");
		tv_weight.setText(askdoctor.getWeight()+"kg");
		tv_history.setText(askdoctor.getHistory() == 0 ? "无" : "有");
		et_description.setText(askdoctor.getDescript());
		et_doctor_help.setText(askdoctor.getQuestion());
		// The treatment history text is filled only when the record has that field set.
		if(askdoctor.isSetTreat_history())
			et_history.setText(askdoctor.getTreat_history());
		
		// With an empty medicine or case list, that section is left as inflated from the layout.
		if(askdoctor.getMr_list().size()>0){
			mList = askdoctor.getMr_list();
			updateDrugHistory();
		}
		
		if(askdoctor.getBl_list().size()>0){
			caseList = askdoctor.getBl_list();
			updateCaseList();
		}
		
		// The date range and the tap-to-enlarge handler are set only when displayImage returns
		// true; otherwise tv_data_time keeps its layout visibility.
		if(LoadImageUtil.displayImage(askdoctor.getData_image_url(), iv_bp_data, AskContentActivity.this,
				R.drawable.loading)){
			String startTime = formatter.format(new Date(askdoctor.getData_begin_time()*1000L));
			String endTime = formatter.format(new Date(askdoctor.getData_end_time()*1000L));
			tv_data_time.setText(startTime+"到"+endTime);
			tv_data_time.setVisibility(View.VISIBLE);
			iv_bp_data.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AskContentActivity.this,SingleImageActivity.class);
					intent.putExtra("url", askdoctor.getData_image_url());
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Has the public (View) signature that an XML onClick attribute needs; it just closes the
	 * screen.
	 */
	public void finish(View view){
		finish();
	}
	
	private void GetAskDoctorTask(){
		askDoctorTask = new GetAskDoctorTask(AskContentActivity.this, id);
		askDoctorTask.setCallback(AskContentActivity.this);
		askDoctorTask.setShowProgressDialog(true);
		askDoctorTask.execute();
	}
	
	/**
	 * 更新用药历史模块
	 */
	private void updateDrugHistory(){
		// Clears old rows first, so calling this again replaces the list instead of appending to
		// it; a null or empty list leaves the section empty.
		ll_drug_using_history.removeAllViews();
		if(mList == null || mList.size() <= 0)
			return;
		for(int i=0;i<mList.size();i++){
			MedicineRecord mr = mList.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.drug_history_item, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_drug_name);
			TextView tv_date = (TextView) view.findViewById(R.id.tv_drug_date);
			TextView tv_freq = (TextView) view.findViewById(R.id.tv_drug_freq);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_drug_count);
			tv_name.setText(mr.getName());
			// begin_time and end_time are seconds, turned into milliseconds for Date.
			String from = formatter.format(new Date(mr.begin_time*1000L));
			String to = formatter.format(new Date(mr.end_time*1000L));
			tv_date.setText(from+"到"+to);
			tv_freq.setText(mr.getPinlv());
			tv_count.setText(mr.getJiliang());
			ll_drug_using_history.addView(view);
		}
	}
	
	private void updateCaseList(){
		// A new adapter is built on each call from the current caseList and the screen width taken
		// in onCreate.
		adapter = new CaseGvAdapter(AskContentActivity.this, caseList, windowWidth);
		gv_bingli.setAdapter(adapter);
		gv_bingli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AskContentActivity.this,SingleImageActivity.class);
				// Opens the tapped case item's url full screen in SingleImageActivity.
				intent.putExtra("url", ((BingLi)arg0.getItemAtPosition(arg2)).getUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		if(task instanceof GetAskDoctorTask){
			askdoctor = ((GetAskDoctorTask)task).getAskDoctor();
			bt_resubmit.setEnabled(true);
			initData();
		}else if(task instanceof AskDoctorTask){
			// Tells the launching activity that the resubmission succeeded before closing.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if(task instanceof GetAskDoctorTask){
			// After a failed load the views stay empty and the resubmit button stays disabled.
			Toast.makeText(AskContentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}else if(task instanceof AskDoctorTask){
			Toast.makeText(AskContentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
		}
	}
}
