/*
 * Edits one field of the first stored user profile, chosen by the "name" intent extra: name,
 * height and weight use a text box, while sex and family illness history use two choice rows.
 * onCreate reads that extra, shows only the matching rows, sets the title and a type code, and
 * fills the box from the "value" extra. Text edits are written only on leaving through the back
 * key or finish(View), both of which run setUserInfo to check the text by type code. Choice rows
 * write their field and close at once in onClick, and every write sets RESULT_OK.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

/**
 * Listens for clicks on the four choice rows only; the text row and the clear button have their
 * own anonymous listeners.
 */
public class InfoChangeActivity extends BaseActivity implements View.OnClickListener{
	/** The intent. */
	private Intent intent;
	/** The context. */
	private Context mContext;
	/** The user info. */
	private UserInfo userInfo;
	/** The manager. */
	private InputMethodManager manager;

	/** The ll_changed_info. */
	private LinearLayout ll_changed_info;
	/** The ll_familill_no. */
	private LinearLayout ll_familill_no;
	/** The ll_familill_yes. */
	private LinearLayout ll_familill_yes;
	/** The ll_sex_female. */
	private LinearLayout ll_sex_female;
	/** The ll_sex_male. */
	private LinearLayout ll_sex_male;

	/** The et_changed_info. */
	private EditText et_changed_info;

	/** The title. */
	private String title;
	/** The tv_info_change_title. */
	private TextView tv_info_change_title;
	/** The rl_delete. */
	private RelativeLayout rl_delete;
	/** The type. */
	private int type;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belvetia.butler.bloodpressure.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_change_layout);
		mContext = getApplicationContext();
		// The list must hold at least one entry or get(0) throws; every edit below changes this
		// object directly, and nothing in this class writes it anywhere else.
		userInfo = GlobalValueManager.getInstance(mContext).getUserInfoList().get(0);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_info_change_title = (TextView) findViewById(R.id.tv_info_change_title);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		ll_changed_info = (LinearLayout) findViewById(R.id.ll_changed_info);
		// A tap anywhere on the text row focuses the box, puts the cursor after the text and opens
		// the keyboard; et_changed_info is assigned further down, before any click can arrive.
		ll_changed_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_changed_info.requestFocus();
				et_changed_info.setSelection(et_changed_info.getText().toString().length());
				manager.showSoftInput(et_changed_info, 0);
			}
		});
		ll_sex_male = (LinearLayout) findViewById(R.id.ll_sex_male);
		ll_sex_male.setOnClickListener(this);
		ll_sex_female = (LinearLayout) findViewById(R.id.ll_sex_female);
		ll_sex_female.setOnClickListener(this);
		ll_familill_yes = (LinearLayout) findViewById(R.id.ll_familill_yes);
		ll_familill_yes.setOnClickListener(this);
		ll_familill_no = (LinearLayout) findViewById(R.id.ll_familill_no);
		ll_familill_no.setOnClickListener(this);

		et_changed_info = (EditText) findViewById(R.id.et_changed_info);
		// The clear button empties the box and reopens the keyboard so new text can be typed at
		// once.
		rl_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_changed_info.setText("");
				et_changed_info.requestFocus();
				manager.showSoftInput(et_changed_info, 0);
			}
		});
		intent = getIntent();
		// The "name" extra must be present, since equals is called on it; a value matching no
		// branch leaves type at 0, so setUserInfo then stores nothing.
		if (intent.getStringExtra("name").equals("name")) {
			ll_changed_info.setVisibility(View.VISIBLE);
			ll_sex_male.setVisibility(View.GONE);
			ll_sex_female.setVisibility(View.GONE);
			ll_familill_no.setVisibility(View.GONE);
			ll_familill_yes.setVisibility(View.GONE);
			title = "姓名";
			tv_info_change_title.setText(title);
			et_changed_info.setText(intent.getStringExtra("value"));
			// Type 1 is the code setUserInfo uses for the name field.
			type = 1;
		} else if (intent.getStringExtra("name").equals("sex")) {
			// Sex is chosen from rows only, so the keyboard is hidden and no value is loaded into
			// the box.
			manager.hideSoftInputFromWindow(et_changed_info.getWindowToken(),
					0);
			ll_changed_info.setVisibility(View.GONE);
			ll_sex_male.setVisibility(View.VISIBLE);
			ll_sex_female.setVisibility(View.VISIBLE);
			ll_familill_no.setVisibility(View.GONE);
			ll_familill_yes.setVisibility(View.GONE);
			title = "性别";
			tv_info_change_title.setText(title);
			type = 2;
		} else if (intent.getStringExtra("name").equals("height")) {
			ll_changed_info.setVisibility(View.VISIBLE);
			ll_sex_male.setVisibility(View.GONE);
			ll_sex_female.setVisibility(View.GONE);
			ll_familill_no.setVisibility(View.GONE);
			ll_familill_yes.setVisibility(View.GONE);
			title = "身高";
			tv_info_change_title.setText(title);
			// The phone input class brings up a numeric keypad that still allows symbols, so
			// isNumeric does the real checking.
			et_changed_info.setInputType(InputType.TYPE_CLASS_PHONE);
			et_changed_info.setText(intent.getStringExtra("value"));
			type = 3;
		} else if (intent.getStringExtra("name").equals("weight")) {
			ll_changed_info.setVisibility(View.VISIBLE);
			ll_sex_male.setVisibility(View.GONE);
			ll_sex_female.setVisibility(View.GONE);
			ll_familill_no.setVisibility(View.GONE);
			ll_familill_yes.setVisibility(View.GONE);
			title = "体重";
			tv_info_change_title.setText(title);
			et_changed_info.setInputType(InputType.TYPE_CLASS_PHONE);
			et_changed_info.setText(intent.getStringExtra("value"));
			// Only the weight branch moves the cursor to the end of the loaded text.
			et_changed_info.setSelection(intent.getStringExtra("value").length());
			type = 4;
		} else if (intent.getStringExtra("name").equals("familyill")) {
			manager.hideSoftInputFromWindow(et_changed_info.getWindowToken(),
					0);
			ll_changed_info.setVisibility(View.GONE);
			ll_sex_male.setVisibility(View.GONE);
			ll_sex_female.setVisibility(View.GONE);
			ll_familill_no.setVisibility(View.VISIBLE);
			ll_familill_yes.setVisibility(View.VISIBLE);
			title = "家族病史";
			tv_info_change_title.setText(title);
			et_changed_info.setText(intent.getStringExtra("value"));
			// Types 2 and 6 have no case in setUserInfo; these fields are stored only through
			// onClick.
			type = 6;
		}
	}

	/**
	 * Sets the user info.
	 */
	private void setUserInfo() {
		// When a check fails, the profile is left as it was and no result is set, but the caller
		// still finishes, so that edit is lost.
		switch (type) {
		case 1:
			// A blank or all-space name shows a toast saying the name cannot be empty.
			if (et_changed_info.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				userInfo.pet_name = et_changed_info.getText().toString();
				setResult(RESULT_OK);
			}
			break;
		case 3:
			// The trimmed text is checked but the untrimmed text is stored. An empty entry fails
			// isNumeric.
			if (isNumeric(et_changed_info.getText().toString().trim())) {
				userInfo.height = et_changed_info.getText().toString();
				setResult(RESULT_OK);
			}
			break;
		case 4:
			// Same rule as height: " 72.5 " passes the trimmed check and is stored with its
			// spaces.
			if (isNumeric(et_changed_info.getText().toString().trim())) {
				userInfo.weight = et_changed_info.getText().toString();
				setResult(RESULT_OK);
			}
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The save runs before finish so that a valid text edit is kept when leaving by the
			// back key.
			setUserInfo();
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden when the screen goes to the background so it does not stay over
		// the next one.
		manager.hideSoftInputFromWindow(et_changed_info.getWindowToken(), 0);
	}

	/**
	 * Finish.
	 * 
	 * @param view
	 *            the view
	 */
	public void finish(View view) {
		// Same save-then-close path as the back key.
		setUserInfo();
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Male stores "1" and female "0"; family history yes stores "1" and no "0".
		if (v == ll_sex_male) {
			userInfo.gender = "1";

		} else if (v == ll_sex_female) {
			userInfo.gender = "0";

		} else if (v == ll_familill_yes) {
			userInfo.history = "1";

		} else if (v == ll_familill_no) {
			userInfo.history = "0";

		}
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Checks if is numeric.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is numeric
	 */
	private boolean isNumeric(String str) {
		// Accepts digits with at most one '.', and needs at least one digit. For example "1.7.5"
		// and "" both return false.
		boolean hasDot = false;
		boolean hasDigit = false;
		// The scan runs from the last character; a second '.' or any other character returns false
		// at once, so "." gives false (no digit) and "-5" gives false. Character.isDigit also
		// accepts non-ASCII Unicode digits.
		for (int i = str.length(); --i >= 0;) {
			if (Character.isDigit(str.charAt(i))) {
				hasDigit = true;
			} else if (str.charAt(i) == '.' && !hasDot) {
				hasDot = true;
			} else {
				return false;
			}
		}
		return hasDigit;
	}
}
