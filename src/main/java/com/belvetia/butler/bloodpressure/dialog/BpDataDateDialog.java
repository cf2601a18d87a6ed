/*
 * A full-screen dialog for choosing a start date and an end date, each a "yyyy-MM-dd" string, and
 * handing both to a listener. Tapping either date row opens an InputDateYmdPopup seeded from that
 * row's string, and the picked date is written back to the string and its label. The confirm
 * button sends the current pair. The week and month buttons replace the pair with a range ending
 * now and send it at once. The popups, the buttons and updateDate all share startTime and endTime,
 * and onClick calls both listeners without null checks, so both listeners must be set before the
 * buttons are tapped.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.view.InputDateYmdPopup;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BpDataDateDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private LinearLayout ll_bp_data_date_all;
	private RelativeLayout rl_start_time;
	private RelativeLayout rl_end_time;
	
	private TextView startTimeTv;
	private TextView endTimeTv;
	
	private Button sureBtn;
	private Button cancleBtn;
	private Button weekBtn;
	private Button monthBtn;
	
	private View customView;
	
	private OnClickDateDialogListener onClickDateDialogListener;
	private OnCancelClickListener onCancelClickListener;
	
	/**
	 * Holds the moment the dialog was built; it supplies today's date for the defaults and is
	 * overwritten by the DatePicker listener.
	 */
	private Calendar cal = Calendar.getInstance();
	private String startTime;
	private String endTime;
	private SimpleDateFormat mFormat;
	
	/**
	 * Records which row was tapped last, so updateDate knows whether to write the start string or
	 * the end string.
	 */
	private boolean isStart = true;
	
	/**
	 * Both strings must be non-null because equals is called on them; an empty string means today.
	 */
	public BpDataDateDialog(Context context,String startTime,String endTime) {
		super(context,R.style.FullScreenDialog);
		this.context = context;
		mFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The view is inflated here so that the fields and labels can be set in the constructor;
		// it is attached to the dialog only in onCreate.
		customView = LayoutInflater.from(context).inflate(R.layout.bp_data_date_dialog, null);
		ll_bp_data_date_all = (LinearLayout) customView.findViewById(R.id.ll_bp_data_date_all);
		
		rl_start_time = (RelativeLayout) customView.findViewById(R.id.rl_start_time);
		rl_start_time.setOnClickListener(this);
		rl_end_time = (RelativeLayout) customView.findViewById(R.id.rl_end_time);
		rl_end_time.setOnClickListener(this);
		
		startTimeTv = (TextView) customView.findViewById(R.id.start_time_tv);
		endTimeTv = (TextView) customView.findViewById(R.id.end_time_tv);
		
		sureBtn = (Button) customView.findViewById(R.id.bp_data_date_sure_btn);
		sureBtn.setOnClickListener(this);
		cancleBtn = (Button)customView.findViewById(R.id.bp_data_date_cancle_btn);
		cancleBtn.setOnClickListener(this);
		weekBtn = (Button) customView.findViewById(R.id.week_btn);
		monthBtn = (Button) customView.findViewById(R.id.month_btn);
		weekBtn.setOnClickListener(this);
		monthBtn.setOnClickListener(this);
		

		// Both defaults come from the same cal, so when both strings are empty the start and end
		// labels show the same day.
		if (startTime.equals("")) {
			this.startTime = mFormat.format(cal.getTime());
		}else {
			this.startTime = startTime;
		}
		if (endTime.equals("")) {
			this.endTime = mFormat.format(cal.getTime());
		}else {
			this.endTime = endTime;
		}
		
		startTimeTv.setText(this.startTime);
		endTimeTv.setText(this.endTime);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.rl_start_time:
			isStart = true;
			
			// The string must split into exactly three numeric parts; fewer parts throws
			// ArrayIndexOutOfBoundsException, and a part that is not a number throws
			// NumberFormatException.
			String [] start_date = startTime.split("-");
			final InputDateYmdPopup datePopupStart = new InputDateYmdPopup(context,
					Integer.valueOf(start_date[0]),
					Integer.valueOf(start_date[1]),
					Integer.valueOf(start_date[2]));
			datePopupStart.showPopup(ll_bp_data_date_all);
			
			datePopupStart.setOnInputDatePopupListener(new InputDateYmdPopup.InputDatePopupOnClickListener() {
				
				@Override
				public void obtainMessage(String year, String month, String day) {
					// The parts are joined with "-" exactly as the popup passes them, so the next
					// tap on this row splits the same three values back out.
					startTime = year + "-" + month + "-" + day;
					startTimeTv.setText(startTime);
					
					datePopupStart.dismiss();
				}
			});
			
			break;
			
		case R.id.rl_end_time:
			
			isStart = false;
			
			String [] end_date = endTime.split("-");
			final InputDateYmdPopup datePopupEnd = new InputDateYmdPopup(context,
					Integer.valueOf(end_date[0]),
					Integer.valueOf(end_date[1]),
					Integer.valueOf(end_date[2]));

			datePopupEnd.showPopup(ll_bp_data_date_all);
			
			datePopupEnd.setOnInputDatePopupListener(new InputDateYmdPopup.InputDatePopupOnClickListener() {
				
				@Override
				public void obtainMessage(String year, String month, String day) {
					endTime = year + "-" + month + "-" + day;
					endTimeTv.setText(endTime);
					
					datePopupEnd.dismiss();
				}
			});
			
			break;

		case R.id.bp_data_date_cancle_btn:
			onCancelClickListener.onCancel(cancleBtn);
			break;
			
		case R.id.bp_data_date_sure_btn:
			// The current pair is sent as it is, with no check that the start comes before the
			// end.
			onClickDateDialogListener.getTime(startTime, endTime);
			break;
			
		case R.id.week_btn:

			// 一天86400秒
			startTime=AESUtil.getDateToString(System.currentTimeMillis()/1000-86400*6);
			endTime=AESUtil.getDateToString(System.currentTimeMillis()/1000);
			onClickDateDialogListener.getTime(startTime, endTime);
			
			break;
			
		case R.id.month_btn:
			
			// 一天86400秒
			startTime=AESUtil.getDateToString(System.currentTimeMillis()/1000-86400*30);
			endTime=AESUtil.getDateToString(System.currentTimeMillis()/1000);
			onClickDateDialogListener.getTime(startTime, endTime);
			
			break;
			
		default:
			break;
		}
	}
    
    /**
     * Calendar.MONTH is zero-based like monthOfYear, so the value is set directly before
     * updateDate formats it.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };
    
    @SuppressLint("SimpleDateFormat")
    private void updateDate() {
    	 SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	 
    	 if (isStart) {
    		 startTime = simpleDateFormat.format(cal.getTime());
    		 startTimeTv.setText(simpleDateFormat.format(cal.getTime()));
		}else {
			endTime = simpleDateFormat.format(cal.getTime());
			endTimeTv.setText(simpleDateFormat.format(cal.getTime()));
		}		
    }
    
	public void setOnClickDateDialogListener(OnClickDateDialogListener onClickDateDialogListener) {
		this.onClickDateDialogListener = onClickDateDialogListener;
	}
	
	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}


	public interface OnClickDateDialogListener{ 
		public void getTime(String startTime, String endTime);
	}
	
	public interface OnCancelClickListener{
		public void onCancel(View v);
	}
}
