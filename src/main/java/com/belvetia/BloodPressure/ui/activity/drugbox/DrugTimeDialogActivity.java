/*
 * Lets the user pick up to four medication times from four spinners and hands them back to the
 * calling activity as one joined string plus a count. Each spinner selection is stored in its own
 * field, and the confirm button joins the non-empty fields, sets RESULT_OK and closes the
 * activity.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;

import com.belvetia.BloodPressure.R;

public class DrugTimeDialogActivity extends Activity implements
		OnClickListener, OnItemSelectedListener {
	private Button btnYes;
	private Spinner spOne, spTwo, spThree, spFour;

	/**
	 * Each field holds the current choice of one spinner, and an empty value means no choice, so
	 * the field starts empty and adds nothing to the result.
	 */
	private String strOne = "";
	private String strTwo = "";
	private String strThree = "";
	private String strFour = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		initViews();
	}

	/**
	 * The layout id is kept in its own protected method so a subclass can override it and supply
	 * another layout with the same view ids.
	 */
	protected int getLayout() {
		return R.layout.activity_drug_time_dialog;
	}

	protected void initViews() {
		btnYes = (Button) findViewById(R.id.btn_drug_time_yes);
		btnYes.setOnClickListener(this);
		spOne = (Spinner) findViewById(R.id.sp_one);
		spOne.setOnItemSelectedListener(this);
		spTwo = (Spinner) findViewById(R.id.sp_two);
		spTwo.setOnItemSelectedListener(this);
		spThree = (Spinner) findViewById(R.id.sp_three);
		spThree.setOnItemSelectedListener(this);
		spFour = (Spinner) findViewById(R.id.sp_four);
		spFour.setOnItemSelectedListener(this);

	}

	/**
	 * Joins the non-empty choices in spinner order, putting " ; " after each one, and counts them.
	 * For example, the choices "8:00", none, "20:00", none give display "8:00 ; 20:00 ; " and
	 * count 2. The caller reads these from the "display" and "count" extras.
	 */
	public void submit() {
		// 随便定义一个输入的服药时间显示
		String display = "";
		int count = 0;
		if (!TextUtils.isEmpty(strOne)) {
			display += strOne + " ; ";
			count++;
		}
		if (!TextUtils.isEmpty(strTwo)) {
			display += strTwo + " ; ";
			count++;
		}
		if (!TextUtils.isEmpty(strThree)) {
			display += strThree + " ; ";
			count++;
		}
		if (!TextUtils.isEmpty(strFour)) {
			display += strFour + " ; ";
			count++;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("display", display);
		bundle.putInt("count", count);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == btnYes) {
			submit();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The item "无" is mapped to an empty string so that submit skips it, the same as a spinner
		// that has no choice.
		String str = parent.getItemAtPosition(position).toString();
		if (str.equals("无"))
			str = "";
		// The spinner that fired is found by comparing references, which routes the value into
		// that spinner's field.
		if (parent == spOne) {
			strOne = str;
		} else if (parent == spTwo) {
			strTwo = str;
		} else if (parent == spThree) {
			strThree = str;
		} else if (parent == spFour) {
			strFour = str;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
