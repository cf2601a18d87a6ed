/*
 * Lets the user mark up to twelve risk factors by tapping image toggles and keeps a count of how
 * many are marked. On submit it returns that count, uploads the flags with a server task and saves
 * them locally. onCreate loads the string saved for this member id and, once the views exist,
 * setSpecInfo replays it. After that, each tap in onClick flips one factor, updating its selN
 * flag, its icon, grade and the matching UserSpecInfo field. uploadGrade writes the selN values
 * back in the same order, so the saved string returns to setSpecInfo intact on the next visit.
 */
package com.belvetia.BloodPressure.ui.activity.measure;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.GetUserSpecInfoTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.UserSpecInfo;

public class AssessActivity extends Activity implements OnClickListener,
		SessionTask.Callback {

	private ImageView pfSmoke;
	private ImageView pfDrink;
	private ImageView pfExercises;
	private ImageView pfSleep;
	private ImageView pfObesity;
	private ImageView pfSalinity;
	private ImageView pfMood;
	private ImageView pfHyperlipidemia;
	private ImageView pfAngiocarpy;
	private ImageView pfDiabetes;
	private ImageView pfCholesterol;
	private ImageView pfGlucose;
	private TextView pfCancel;
	private TextView pfSubmit;
	/**
	 * Counts the factors currently marked. Toggling a factor on adds one and toggling it off
	 * subtracts one, and setSpecInfo adds one for each '1' it restores, so with twelve toggles the
	 * value stays between 0 and 12.
	 */
	private int grade = 0;
	/**
	 * The member id from the "memberid" extra, 0 if the extra is absent. It is the key for the
	 * locally saved selection and is also passed to the upload task.
	 */
	private int id;

	/**
	 * sel1 to sel12 each hold "1" or "0" for one factor, in the order uploadGrade joins them;
	 * character n-1 of the saved string maps to seln.
	 */
	private String sel1 = "0";
	private String sel2 = "0";
	private String sel3 = "0";
	private String sel4 = "0";
	private String sel5 = "0";
	private String sel6 = "0";
	private String sel7 = "0";
	private String sel8 = "0";
	private String sel9 = "0";
	private String sel10 = "0";
	private String sel11 = "0";
	private String sel12 = "0";
    /**
     * Holds the per-factor byte flags that GetUserSpecInfoTask sends. It starts new for each
     * activity and is filled from the saved string and then from taps.
     */
    private UserSpecInfo mSpecInfo = new UserSpecInfo();
	
	/**
	 * The selection string loaded in onCreate, empty until then.
	 */
	private String sel = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_measure_assess);

		// The id must be read before getLastUpdate, because the saved selection is looked up by
		// this id as a string.
		id = getIntent().getIntExtra("memberid", 0);
		sel = GlobalValueManager.getInstance(this).getLastUpdate(this,
				id + "");
		// views must exist before the saved selection is applied to them
		initViews();
		setSpecInfo(sel);
	}

	private void initViews() {
		pfSmoke = (ImageView) findViewById(R.id.iv_pf_smoke);
		pfDrink = (ImageView) findViewById(R.id.iv_pf_drink);
		pfExercises = (ImageView) findViewById(R.id.iv_pf_lackexercises);
		pfSleep = (ImageView) findViewById(R.id.iv_pf_sleep);
		pfObesity = (ImageView) findViewById(R.id.iv_pf_obesity);
		pfSalinity = (ImageView) findViewById(R.id.iv_pf_highsalinity);
		pfMood = (ImageView) findViewById(R.id.iv_pf_mood);
		pfHyperlipidemia = (ImageView) findViewById(R.id.iv_pf_hyperlipidemia);
		pfAngiocarpy = (ImageView) findViewById(R.id.iv_pf_angiocarpy);
		pfDiabetes = (ImageView) findViewById(R.id.iv_pf_diabetes);
		pfCholesterol = (ImageView) findViewById(R.id.iv_pf_cholesterol);
		pfGlucose = (ImageView) findViewById(R.id.iv_pf_bloodglucose);
		pfCancel = (TextView) findViewById(R.id.tv_pf_cancel);
		pfSubmit = (TextView) findViewById(R.id.tv_pf_submit);

		pfSmoke.setOnClickListener(this);
		pfDrink.setOnClickListener(this);
		pfExercises.setOnClickListener(this);
		pfSleep.setOnClickListener(this);
		pfObesity.setOnClickListener(this);
		pfSalinity.setOnClickListener(this);
		pfMood.setOnClickListener(this);
		pfHyperlipidemia.setOnClickListener(this);
		pfAngiocarpy.setOnClickListener(this);
		pfDiabetes.setOnClickListener(this);
		pfCholesterol.setOnClickListener(this);
		pfGlucose.setOnClickListener(this);
		pfCancel.setOnClickListener(this);
		pfSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Every factor branch follows the same toggle. If the factor is "1", it restores the _nor
		// icon, writes "0", clears the flag and decrements grade; otherwise it sets the _act icon,
		// writes "1", sets the flag and increments grade. For example, with nothing marked,
		// tapping smoke, then drink, then smoke again leaves only drink marked and grade at 1.
		if (v == pfSmoke) {
			if ("1".equals(sel1)) {
				pfSmoke.setImageResource(R.drawable.pf_xiyan_nor);
				sel1 = "0";
				mSpecInfo.setSmoke((byte)0);
				grade--;
			} else {
				pfSmoke.setImageResource(R.drawable.pf_xiyan_act);
				sel1 = "1";
				mSpecInfo.setSmoke((byte)1);
				grade++;
			}
		} else if (v == pfDrink) {
			if ("1".equals(sel2)) {
				pfDrink.setImageResource(R.drawable.pf_yinjiu_nor);
				sel2 = "0";
				mSpecInfo.setDrink((byte)0);
				grade--;
			} else {
				pfDrink.setImageResource(R.drawable.pf_yinjiu_act);
				sel2 = "1";
				mSpecInfo.setDrink((byte)1);
				grade++;
			}
		} else if (v == pfExercises) {
			if ("1".equals(sel3)) {
				pfExercises.setImageResource(R.drawable.pf_noyundong_nor);
				sel3 = "0";
				mSpecInfo.setSports((byte)0);
				grade--;
			} else {
				pfExercises.setImageResource(R.drawable.pf_noyundong_act);
				sel3 = "1";
				mSpecInfo.setSports((byte)1);
				grade++;
			}
		} else if (v == pfSleep) {
			if ("1".equals(sel4)) {
				pfSleep.setImageResource(R.drawable.pf_shuimianbad_nor);
				sel4 = "0";
				mSpecInfo.setSleep((byte)0);
				grade--;
			} else {
				pfSleep.setImageResource(R.drawable.pf_shuimianbad_act);
				sel4 = "1";
				mSpecInfo.setSleep((byte)1);
				grade++;
			}

		} else if (v == pfObesity) {
			if ("1".equals(sel5)) {
				pfObesity.setImageResource(R.drawable.pf_feipang_nor);
				sel5 = "0";
				mSpecInfo.setFat((byte)0);
				grade--;
			} else {
				pfObesity.setImageResource(R.drawable.pf_feipang_act);
				sel5 = "1";
				mSpecInfo.setFat((byte)1);
				grade++;
			}
		} else if (v == pfSalinity) {
			if ("1".equals(sel6)) {
				pfSalinity.setImageResource(R.drawable.pf_gaoyan_nor);
				sel6 = "0";
				mSpecInfo.setFood((byte)0);
				grade--;
			} else {
				pfSalinity.setImageResource(R.drawable.pf_gaoyan_act);
				sel6 = "1";
				mSpecInfo.setFood((byte)1);
				grade++;
			}
		} else if (v == pfMood) {
			if ("1".equals(sel7)) {
				pfMood.setImageResource(R.drawable.pf_qingxubad_nor);
				sel7 = "0";
				mSpecInfo.setMood((byte)0);
				grade--;
			} else {
				pfMood.setImageResource(R.drawable.pf_qingxubad_act);
				sel7 = "1";
				mSpecInfo.setMood((byte)1);
				grade++;
			}
		} else if (v == pfHyperlipidemia) {
			if ("1".equals(sel8)) {
				pfHyperlipidemia.setImageResource(R.drawable.pf_gaoxuezhi_nor);
				sel8 = "0";
				mSpecInfo.setGao_xuezhi((byte)0);
				grade--;
			} else {
				pfHyperlipidemia.setImageResource(R.drawable.pf_gaoxuezhi_act);
				sel8 = "1";
				mSpecInfo.setGao_xuezhi((byte)1);
				grade++;
			}
		} else if (v == pfAngiocarpy) {
			// This branch updates only sel9, the icon and grade; no UserSpecInfo field is touched.
			if ("1".equals(sel9)) {
				pfAngiocarpy.setImageResource(R.drawable.pf_xinxueguan_nor);
				sel9 = "0";
				grade--;
			} else {
				pfAngiocarpy.setImageResource(R.drawable.pf_xinxueguan_act);
				sel9 = "1";
				grade++;
			}
		} else if (v == pfDiabetes) {
			if ("1".equals(sel10)) {
				pfDiabetes.setImageResource(R.drawable.pf_tangniaobing_nor);
				sel10 = "0";
				mSpecInfo.setTangniaobing((byte)0);
				grade--;
			} else {
				pfDiabetes.setImageResource(R.drawable.pf_tangniaobing_act);
				sel10 = "1";
				mSpecInfo.setTangniaobing((byte)1);
				grade++;
			}
		} else if (v == pfCholesterol) {
			if ("1".equals(sel11)) {
				pfCholesterol.setImageResource(R.drawable.pf_dangucungao_nor);
				sel11 = "0";
				mSpecInfo.setGao_danguchun((byte)0);
				grade--;
			} else {
				pfCholesterol.setImageResource(R.drawable.pf_dangucungao_act);
				sel11 = "1";
				mSpecInfo.setGao_danguchun((byte)1);
				grade++;
			}
		} else if (v == pfGlucose) {
			if ("1".equals(sel12)) {
				pfGlucose.setImageResource(R.drawable.pf_xuetanggao_nor);
				sel12 = "0";
				mSpecInfo.setGao_xuetang((byte)0);
				grade--;
			} else {
				pfGlucose.setImageResource(R.drawable.pf_xuetanggao_act);
				sel12 = "1";
				mSpecInfo.setGao_xuetang((byte)1);
				grade++;
			}
		} else if (v == pfCancel) {
			// Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED
			// and no grade.
			pfCancel.setBackgroundResource(R.drawable.pf_cancel_act);
			finish();
		} else if (v == pfSubmit) {
			// The result uses code 5 with the "grade" extra. uploadGrade runs before finish so the
			// task is started and the selection is saved while the activity is still alive.
			pfSubmit.setBackgroundResource(R.drawable.pf_submit_act);
			Intent data = new Intent();
			data.putExtra("grade", grade);
			setResult(5, data);
			uploadGrade();
			finish();
		}
	}

	/**
	 * Ignores an empty string and any string whose length is not exactly 12. Character i, counted
	 * from 0, equal to '1' marks factor i+1, and any other character leaves that factor off. For
	 * example, "100000000011" marks smoke, cholesterol and blood glucose and brings grade to 3.
	 * The method only ever adds, so it depends on the selN fields being "0" and grade being 0 when
	 * it runs.
	 */
	private void setSpecInfo(String sel) {
		if (!TextUtils.isEmpty(sel)) {
			if (sel.length() != 12) {
				return;
			}
			if (sel.substring(0, 1).equals("1")) {
				sel1 = "1";
				pfSmoke.setImageResource(R.drawable.pf_xiyan_act);
				mSpecInfo.setSmoke((byte)1);
				grade++;
			}
			if (sel.substring(1, 2).equals("1")) {
				sel2 = "1";
				pfDrink.setImageResource(R.drawable.pf_yinjiu_act);
				mSpecInfo.setDrink((byte)1);
				grade++;
			}
			if (sel.substring(2, 3).equals("1")) {
				sel3 = "1";
				pfExercises.setImageResource(R.drawable.pf_noyundong_act);
				mSpecInfo.setSports((byte)1);
				grade++;
			}
			if (sel.substring(3, 4).equals("1")) {
				sel4 = "1";
				pfSleep.setImageResource(R.drawable.pf_shuimianbad_act);
				mSpecInfo.setSleep((byte)1);
				grade++;
			}
			if (sel.substring(4, 5).equals("1")) {
				sel5 = "1";
				pfObesity.setImageResource(R.drawable.pf_feipang_act);
				mSpecInfo.setFat((byte)1);
				grade++;
			}
			if (sel.substring(5, 6).equals("1")) {
				sel6 = "1";
				pfSalinity.setImageResource(R.drawable.pf_gaoyan_act);
				mSpecInfo.setFood((byte)1);
				grade++;
			}
			if (sel.substring(6, 7).equals("1")) {
				sel7 = "1";
				pfMood.setImageResource(R.drawable.pf_qingxubad_act);
				mSpecInfo.setMood((byte)1);
				grade++;
			}
			if (sel.substring(7, 8).equals("1")) {
				sel8 = "1";
				pfHyperlipidemia.setImageResource(R.drawable.pf_gaoxuezhi_act);
				mSpecInfo.setGao_xuezhi((byte)1);
				grade++;
			}
			if (sel.substring(8, 9).equals("1")) {
				pfAngiocarpy.setImageResource(R.drawable.pf_xinxueguan_act);
				sel9 = "1";
				grade++;
			}
			if (sel.substring(9, 10).equals("1")) {
				pfDiabetes.setImageResource(R.drawable.pf_tangniaobing_act);
				sel10 = "1";
				mSpecInfo.setTangniaobing((byte)1);
				grade++;
			}
			if (sel.substring(10, 11).equals("1")) {
				pfCholesterol.setImageResource(R.drawable.pf_dangucungao_act);
				sel11 = "1";
				mSpecInfo.setGao_danguchun((byte)1);
				grade++;
			}
			if (sel.substring(11, 12).equals("1")) {
				pfGlucose.setImageResource(R.drawable.pf_xuetanggao_act);
				sel12 = "1";
				mSpecInfo.setGao_xuetang((byte)1);
				grade++;
			}

		}
	}

	/**
	 * Starts a GetUserSpecInfoTask for this member with the collected flags, with no progress
	 * dialog and with this activity as its callback. It then saves the selection locally.
	 */
	public void uploadGrade() {
		GetUserSpecInfoTask mTask = null;  
		if (mTask == null || mTask.getStatus() != Status.RUNNING) {
	    	mTask = new GetUserSpecInfoTask(this, id, mSpecInfo);
			mTask.setCallback(this);
			mTask.setShowProgressDialog(false);
			mTask.execute();
		}
		
		// Joining sel1 to sel12 gives exactly twelve '0'/'1' characters, which is the format
		// setSpecInfo accepts. The string is saved right after the asynchronous task starts, so it
		// is stored whether or not the upload later succeeds.
		GlobalValueManager.getInstance(this).setLastUpdate(
				this,
				id + "",
				sel1 + sel2 + sel3 + sel4 + sel5 + sel6 + sel7 + sel8 + sel9
						+ sel10 + sel11 + sel12);
	}

	/**
	 * Both callbacks react only to GetUserSpecInfoTask, and only by showing a short toast; they
	 * change no state and do not touch the result already set.
	 */
	@Override
	public void onSuccess(SessionTask task) {
		if (task instanceof GetUserSpecInfoTask) {
			Toast.makeText(this, "评估成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		if (task instanceof GetUserSpecInfoTask) {
			Toast.makeText(this, "评估失败", Toast.LENGTH_SHORT).show();
		}
	}

}
