/*
 * Collects optional extra material for a doctor consultation request and submits it. The AskDoctor
 * request arrives in the launching intent. The user can add a treatment history text, case records
 * picked or created in other activities, a blood-pressure date range whose chart image
 * GetBpPicTask fetches, and a medicine history from DrugHistorySearchActivity. Sub-activity
 * results come back through onActivityResult, and both background tasks report to this activity's
 * onSuccess and onFail. Skip or submit opens a confirm dialog whose buttons both start
 * AskDoctorTask; on success a final dialog appears, and dismissing it returns RESULT_OK and closes
 * the activity.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.BingLi;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.butler.bloodpressure.adapter.CaseGvAdapter;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog.OnCancelClickListener;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog.OnClickDateDialogListener;
import com.belvetia.butler.bloodpressure.dialog.SelectOptionDialog;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.AskDoctorTask;
import com.belvetia.butler.bloodpressure.task.GetBpPicTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask.Callback;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.util.TimeUtil;
import com.belvetia.butler.bloodpressure.view.CustomGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.thrift.TException;

public class AdditionalInfoActivity extends BaseActivity implements OnClickListener,
		Callback {
	
	private EditText et_history;
	private TextView tv_data_time;
	private Button bt_choose_case;
	private Button bt_choose_data;
	private Button bt_choose_pill;
	private Button bt_skip;
	private Button bt_submit;
	private ImageView iv_bp_data;
	private LinearLayout ll_drug_using_history;
	private CustomGridView gv_bingli;
	private Context mContext;
	
	private AskDoctor ad;
	private SimpleDateFormat formatter;
	private int windowWidth;
	
	private AskDoctorTask mAskDoctorTask;
	private GetBpPicTask bpPicTask;
	/**
	 * Remembers whether skip or submit opened the confirm dialog, because askDoctorTask runs later
	 * from that dialog's buttons.
	 */
	private boolean isSkip;
	private int record_code = 1002;
	/**
	 * Request codes matched in onActivityResult; each must stay distinct so results reach the
	 * right branch.
	 */
	private int record_case_code = 1004;
	private int record_drughistory_code = 1005;
	private int add_case_code = 1006;
	/**
	 * Medicine range from the drug history screen; zero means not chosen, and askDoctorTask only
	 * sends it when both ends are non-zero.
	 */
	private long drug_begin;
	private long drug_end;
	/**
	 * Blood-pressure range, stored only after the date dialog accepts it; it is multiplied by 1000
	 * before TimeUtil.isFuture, so it is handled as seconds there.
	 */
	private int data_begin;
	private int data_end;
	private String img_url;
	private ArrayList<MedicineRecord> mList;
	/**
	 * Backs the grid adapter; it is only cleared and refilled, never reassigned, so the adapter
	 * keeps seeing the same list.
	 */
	private ArrayList<BingLi> bingliList = new ArrayList<BingLi>();
	
	private Calendar mCalendar = Calendar.getInstance();
	private String startTime;
	private String endTime;
	private CaseGvAdapter caseAdapter;
	/**
	 * Ids sent as the request's id list, kept alongside bingliList and cleared together with it.
	 */
	private List<Integer> caseIdList = new ArrayList<Integer>();
	/**
	 * Name of the last chart image, empty at first; each new GetBpPicTask receives it, and
	 * onSuccess replaces it with the name the task returns.
	 */
	private String old_filename = "";
	private String allId;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_info_layout);
		// The request object completed on this screen; askDoctorTask and the confirm dialog write
		// into it.
		ad = (AskDoctor)getIntent().getSerializableExtra("askdoctor");
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		WindowManager wm = this.getWindowManager(); 
		// The screen width goes to CaseGvAdapter when the grid is first filled; getWidth is
		// deprecated, hence the suppression.
		windowWidth = wm.getDefaultDisplay().getWidth();
		// Application context, used to inflate drug rows, show toasts and build the chart task.
		mContext = getApplicationContext();
		allId = GlobalValueManager.getInstance(AdditionalInfoActivity.this).getString(AdditionalInfoActivity.this, "key_main_id");
		
		initViews();
	}
	
	private void initViews() {
		et_history = (EditText)findViewById(R.id.et_history);
		tv_data_time = (TextView)findViewById(R.id.tv_data_time);
		iv_bp_data = (ImageView)findViewById(R.id.iv_bp_data);
		
		bt_choose_case = (Button)findViewById(R.id.bt_history_case);
		bt_choose_case.setOnClickListener(this);
		bt_choose_data = (Button)findViewById(R.id.bt_bp_data);
		bt_choose_data.setOnClickListener(this);
		bt_choose_pill = (Button)findViewById(R.id.bt_pill_condition);
		bt_choose_pill.setOnClickListener(this);
		bt_skip = (Button)findViewById(R.id.bt_skip);
		bt_skip.setOnClickListener(this);
		bt_submit = (Button)findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		ll_drug_using_history = (LinearLayout)findViewById(R.id.ll_drug_using_history);
		gv_bingli = (CustomGridView)findViewById(R.id.gv_case_list);
	}
	
	/**
	 * The View parameter lets a layout click attribute bind to this method; it only closes the
	 * screen.
	 */
	public void finish(View v){
		finish();
	}
	
	/**
	 * 回调
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A newly added case is appended to the current selection, but only the id of the first
		// returned record goes into caseIdList.
		if(requestCode == add_case_code){
			if(resultCode == Activity.RESULT_OK){
				ArrayList<BingLi> bl = (ArrayList<BingLi>) data.getSerializableExtra("bingli");
				if(bl.size() > 0){
					bingliList.addAll(bl);
					caseIdList.add(bl.get(0).getId());
					updateCaseList();
				}
			}
		}else if(requestCode == record_case_code){
			if(resultCode == Activity.RESULT_OK){
				ArrayList<BingLi> bl = (ArrayList<BingLi>) data.getSerializableExtra("bingli");
				ArrayList<Integer> blid = (ArrayList<Integer>) data.getSerializableExtra("caseId");
				if(bl.size() > 0){
					bingliList.clear();
					caseIdList.clear();
					bingliList.addAll(bl);
					caseIdList.addAll(blid);
					updateCaseList();
				}
			}
		} else if(data != null) {
			if(requestCode == record_drughistory_code){
				String btime = data.getExtras().getString("btime");
				String etime =  data.getExtras().getString("etime");
				drug_begin = AESUtil.getStringToDate(btime);
				drug_end = AESUtil.getStringToDate(etime);
				mList = (ArrayList<MedicineRecord>) data.getExtras().getSerializable("data");
				updateDrugHistory();
			}
		}
	}
	
	/**
	 * 更新用药记录
	 */
	private void updateDrugHistory() {
		// Rows are rebuilt from scratch, so a repeated pick replaces the previous list; a null or
		// empty list leaves the container empty.
		ll_drug_using_history.removeAllViews();
		if(mList != null && mList.size() > 0) {
			for(int i = 0; i < mList.size(); i++){
				MedicineRecord record = mList.get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.drug_history_item, null);
				TextView tv_name = (TextView)view.findViewById(R.id.tv_drug_name);
				TextView tv_date = (TextView)view.findViewById(R.id.tv_drug_date);
				TextView tv_freq = (TextView)view.findViewById(R.id.tv_drug_freq);
				TextView tv_count = (TextView)view.findViewById(R.id.tv_drug_count);
				tv_name.setText(record.getName());
				// begin_time and end_time are treated as seconds, parsed to long before the
				// multiplication.
				String from = formatter.format(new Date((Long.parseLong(record.getBegin_time()) * 1000L)));
				String to   = formatter.format(new Date((Long.parseLong(record.getEnd_time()) * 1000L)));
				// Both formatted ends are joined with 到 into one label per medicine.
				tv_date.setText(from + "到" + to);
				tv_freq.setText(record.getPinlv());
				tv_count.setText(record.getJiliang());
				ll_drug_using_history.addView(view);
			}
		} else {
			return;
		}
	}
	
	/**
	 * 执行询问医生任务
	 */
	private void askDoctorTask(boolean isSkip){
		// When skipping, none of the collected values are copied, so ad is sent as it arrived,
		// apart from a doctor id the confirm dialog may set.
		if(!isSkip) {
			if(!et_history.getText().toString().trim().equals("")) {
				ad.setTreat_history(et_history.getText().toString().trim());
			}
			if(caseIdList.size() > 0) {
				ad.setId_list(caseIdList);
			}
			// Zero marks an unset range; both ends must be set, and the long values are narrowed
			// to int for the request.
			if(drug_begin != 0 && drug_end != 0) {
				ad.setMedicine_begin_time((int)drug_begin);
				ad.setMedicine_end_time((int)drug_end);
			} 
			if(data_begin != 0 && data_end != 0){
				ad.setData_begin_time(data_begin);
				ad.setData_end_time(data_end);
			}
			if(img_url != null && !img_url.trim().equals("")) {
				ad.setData_image_url(img_url);
			}
		}
		// A new task is built for each submission; its progress dialog is shown and cannot be
		// cancelled, and the outcome comes back through onSuccess or onFail.
		mAskDoctorTask = new AskDoctorTask(this, ad);
		mAskDoctorTask.setCallback(this);
		mAskDoctorTask.setProgressDialogCancle(false);
		mAskDoctorTask.setShowProgressDialog(true);
		mAskDoctorTask.execute();
	}
	
	/**
	 * 获取图片网址
	 */
	private void getBpPicTask() {
		// Requests the chart for the accepted range together with the previous image name; no
		// progress dialog is shown.
		bpPicTask = new GetBpPicTask(mContext, data_begin, data_end, old_filename);
		bpPicTask.setCallback(this);
		bpPicTask.setShowProgressDialog(false);
		bpPicTask.execute();
	}

	/**
	 * The adapter is built once around bingliList; later changes only notify it, which works
	 * because the list object is never replaced.
	 */
	private void updateCaseList(){
		if(bingliList != null){
			if(caseAdapter == null){
				caseAdapter = new CaseGvAdapter(mContext, bingliList, windowWidth);
				gv_bingli.setAdapter(caseAdapter);
			} else {
				caseAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == bt_choose_case){
			final SelectOptionDialog dialog = new SelectOptionDialog(this, R.style.Theme_dialog);
			dialog.tv_option_one.setText("从病例管理中选取");
			dialog.tv_option_two.setText("添加新的病例");
			dialog.tv_option_three.setText("重新选取");
			dialog.setClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v == dialog.tv_option_one){
						Intent intent = new Intent(AdditionalInfoActivity.this, CaseManagerActivity.class);
						intent.putExtra("mode", "doctor_request_case");
						startActivityForResult(intent, record_case_code);
					}else if(v == dialog.tv_option_two){
						Intent intent = new Intent(AdditionalInfoActivity.this, AddCaseActivity.class);
						intent.putExtra("mode", "mode_add_for_ask");
						startActivityForResult(intent, add_case_code);
					}else if(v == dialog.tv_option_three){
						// Clearing both lists and notifying the adapter resets the selection
						// without leaving the screen.
						if(bingliList != null){
							bingliList.clear();
							caseIdList.clear();
							if(caseAdapter != null){
								caseAdapter.notifyDataSetChanged();
							}
						}
					}
					// Every option closes the dialog after it acts.
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(v == bt_choose_data) {
			// The date dialog stays open on invalid input and closes only once a valid range is
			// stored and the chart request has started.
			final BpDataDateDialog dialog = new BpDataDateDialog(this,"","");
			dialog.setOnClickDateDialogListener(new OnClickDateDialogListener() {

				@Override
				public void getTime(String StartConfirmTime,String EndConfirmTime) {
					startTime = StartConfirmTime;
					endTime = EndConfirmTime;
					// These locals shadow the fields, hence the AdditionalInfoActivity.this
					// qualifier when storing them below.
					long data_begin = AESUtil.getStringToDate(StartConfirmTime);
					long data_end = AESUtil.getStringToDate(EndConfirmTime);
					// An end earlier than the start is rejected, while equal ends pass; a range
					// with either end in the future is also rejected.
					if(data_end < data_begin){
						Toast.makeText(mContext, "开始时间要早于结束时间", Toast.LENGTH_SHORT).show();
					}else if(TimeUtil.isFuture(data_begin*1000) || TimeUtil.isFuture(data_end*1000)) {
						Toast.makeText(mContext, "请选择正确的时间", Toast.LENGTH_SHORT).show();
					}else{
						AdditionalInfoActivity.this.data_begin = (int)data_begin;
						AdditionalInfoActivity.this.data_end = (int)data_end;
						getBpPicTask();
						dialog.dismiss();
					}
				}
			});
			dialog.setOnCancelClickListener(new OnCancelClickListener() {
				
				@Override
				public void onCancel(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
		} else if(v == bt_choose_pill) {
			Intent pill = new Intent(mContext, DrugHistorySearchActivity.class);
			pill.putExtra("flag", "mode_history");
			startActivityForResult(pill, record_drughistory_code);
		}else if(v == bt_skip) {
			// Skip and submit differ only in this flag, which the confirm dialog reads when it
			// starts the request.
			isSkip = true;
			showResultDialog();
		}else if(v == bt_submit) {
			isSkip = false;
			showResultDialog();
		}
	}
	
	private void showResultDialog() {
		final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
		
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示信息");
        String result = getResources().getString(R.string.ask_result);
        String str = result + "\n\n是否提交给系统推荐医生？";
        SpannableString ss = new SpannableString(str);
        // The span covers only the appended question, from result.length() to the end, and sets
        // its size to 40 pixels.
        ss.setSpan(new AbsoluteSizeSpan(40), result.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        dialog.dialog_message.setText(ss);
        dialog.bt_cancel.setText("不了，谢谢");
        dialog.bt_confirm.setText("咨询系统推荐医生");
        dialog.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons submit the request; the confirm button first sets the doctor id to
				// 0, while the cancel button keeps the id ad arrived with.
				if(v == dialog.bt_cancel) {
					askDoctorTask(isSkip);
					dialog.dismiss();
				}else if(v == dialog.bt_confirm) {
					ad.setDoctor_id(0);
					askDoctorTask(isSkip);
					dialog.dismiss();
				}
			}
		});
        dialog.show();
	}
	
	private void showFinalDialog(){
		final SimpleDialog dialog = new SimpleDialog(this, R.style.Theme_dialog, SimpleDialog.TYPE_NO_BT);
		// With no buttons, touching outside closes it, and any dismissal returns RESULT_OK and
		// ends the activity.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("提交成功");
		dialog.dialog_message.setText(R.string.ask_success);
        dialog.show();
        dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Both tasks report to this callback, so the task's type picks the branch.
		if(task instanceof AskDoctorTask) {
			showFinalDialog();
		}else if(task instanceof GetBpPicTask) {
			String url = ((GetBpPicTask) task).getImageURL();
			String name = ((GetBpPicTask) task).getImageName();
			// Name and url are stored before display, so the next chart request passes this name
			// and a submission sends this url even if display fails; the time label appears only
			// when displayImage returns true.
			old_filename = name;
			img_url = url;
			if(LoadImageUtil.displayImage(img_url, iv_bp_data, mContext, R.drawable.loading)){
				tv_data_time.setText(startTime + "到" + endTime);
				tv_data_time.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// Thrift, AException and unrecognised failures show the exception message, an expired
		// session shows a fixed string, and a missing login opens the login dialog inherited from
		// BaseActivity.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof SessionExpiredException) {
			Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT)
					.show();
		} else if (e instanceof UserNotLoginException) {
			userLoginDialog();
		} else {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
