/*
 * Robolectric tests that open several screens at a fixed small screen size and check the views
 * each one builds from its intent extras. They drive the drug pickers through to the results they
 * return, and check that the account and answer forms show a toast for each bad input. A
 * BackendServer is started once for the whole class and stopped after it, and
 * Accounts.freshInstall runs before every test. Every screen is built through open, which aims the
 * given intent at the screen class and runs the activity through setup.
 */
package com.belvetia.butler.bloodpressure.oldtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.ui.activity.account.ChangeByPhoneNumberActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.DrugDialogActivity;
import com.belvetia.BloodPressure.ui.activity.drugbox.DrugTimeDialogActivity;
import com.belvetia.BloodPressure.ui.activity.more.AboutActivity;
import com.belvetia.BloodPressure.ui.activity.more.MyHealthReportActivity;
import com.belvetia.BloodPressure.ui.activity.q2a.AnswerActivity;
import com.belvetia.BloodPressure.wxapi.WXEntryActivity;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.butler.bloodpressure.Accounts;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The older version's screens the build takes in: each opens with its layout; their pickers and input checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class OldTreeScreensTest {

	/**
	 * Shared by every test in the class; it is created in startServer and stopped in stopServer.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once, before any test, so that every screen opened here can reach this server.
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void install() {
		// Runs before each test, so that no test sees the state left by another.
		Accounts.freshInstall();
	}

	/**
	 * Sets the screen class on the caller's intent, so the extras the caller put there reach the
	 * activity. setup takes it through create, start, resume and visible before it is returned.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private static String text(Activity a, int id) {
		// Cast to TextView so that EditText fields, which are TextViews, can be read as well.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eachScreenOpensWithItsLayout() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The about screen shows the installed versionName with a "V" in front of it.
		assertEquals("V" + version, text(open(AboutActivity.class, new Intent()), R.id.tv_version));

		String url = "http://127.0.0.1/report/1.html";
		Activity report = open(MyHealthReportActivity.class, new Intent().putExtra("health", url));
		// The report screen loads the "health" extra into its WebView, so the last loaded URL
		// equals the string it was given.
		assertEquals(url, shadowOf((WebView) report.findViewById(R.id.wv_health_content)).getLastLoadedUrl());

		Question question = new Question();
		question.setId(7);
		Activity answer = open(AnswerActivity.class, new Intent().putExtra("question", question));
		assertTrue(answer.findViewById(R.id.et_content).isShown());

		Activity change = open(ChangeByPhoneNumberActivity.class, new Intent().putExtra("phone", "13800000001"));
		assertEquals("13800000001", text(change, R.id.et_phone));

		// The "list" extra holds the options separated by "@", so "口服@外用" gives two radio buttons
		// in the group, the first child of ll_drug_dialog.
		Activity drug = open(DrugDialogActivity.class, new Intent().putExtra("title", "服药方式").putExtra("list", "口服@外用"));
		assertEquals("服药方式", text(drug, R.id.tv_remind_drugdialog));
		assertEquals(2, ((RadioGroup) ((LinearLayout) drug.findViewById(R.id.ll_drug_dialog)).getChildAt(0)).getChildCount());

		Activity time = open(DrugTimeDialogActivity.class, new Intent());
		// With no extras, the fourth time slot starts on "无".
		assertEquals("无", ((Spinner) time.findViewById(R.id.sp_four)).getSelectedItem());

		// the WeChat SDK starts its callback screen from outside the app
		open(WXEntryActivity.class, new Intent());
		assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), PackageManager.GET_META_DATA).exported);
	}

	@Test
	public void pickersReturnWhatTheUserChose() {
		// The trailing "@" adds no option: three names give three buttons.
		Activity drug = open(DrugDialogActivity.class, new Intent().putExtra("list", "早饭前@早饭后@睡前@"));
		RadioGroup options = (RadioGroup) ((LinearLayout) drug.findViewById(R.id.ll_drug_dialog)).getChildAt(0);
		assertEquals(3, options.getChildCount());
		// Clicking an option sets RESULT_OK at once, with that option's text as "display"; here
		// the second child gives "早饭后".
		options.getChildAt(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(drug).getResultCode());
		assertEquals("早饭后", shadowOf(drug).getResultIntent().getStringExtra("display"));

		// slots left at "无" count for nothing
		Activity time = open(DrugTimeDialogActivity.class, new Intent());
		((Spinner) time.findViewById(R.id.sp_one)).setSelection(3);
		((Spinner) time.findViewById(R.id.sp_three)).setSelection(7);
		// the spinners tell the screen their choice on the next layout
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming reads every slot. Only sp_one and sp_three were moved off "无", so the result
		// joins their two times, each followed by " ; ".
		time.findViewById(R.id.btn_drug_time_yes).performClick();
		assertTrue(time.isFinishing());
		Intent result = shadowOf(time).getResultIntent();
		assertEquals("08:00 ; 12:00 ; ", result.getStringExtra("display"));
		// count is 2, one for each slot that is not left at "无".
		assertEquals(2, result.getIntExtra("count", -1));
	}

	@Test
	public void inputChecksStopBeforeTheServer() {
		Activity change = open(ChangeByPhoneNumberActivity.class, new Intent());
		EditText phone = change.findViewById(R.id.et_phone);
		EditText password = change.findViewById(R.id.et_password);
		// The screen rejects this number when a code is requested, shows the invalid-number toast
		// and keeps the button enabled.
		phone.setText("12800000001");
		assertEquals(change.getString(R.string.account_register_email_invalid),
				Accounts.toast(change.findViewById(R.id.btn_get_verification_code)::performClick));
		assertTrue(change.findViewById(R.id.btn_get_verification_code).isEnabled());
		phone.setText("13800000001");
		// The phone is valid and the password has six characters, but the verification code is
		// still empty; register then shows the password_empty message.
		password.setText("123456");
		assertEquals(change.getString(R.string.account_register_password_empty),
				Accounts.toast(change.findViewById(R.id.btn_register)::performClick));
		((EditText) change.findViewById(R.id.et_verification_code)).setText("1234");
		// With the code filled in, a password of 5 characters and one of 21 both give the length
		// error, so the accepted lengths lie between them.
		password.setText("12345");
		assertEquals(change.getString(R.string.account_register_password_length_error),
				Accounts.toast(change.findViewById(R.id.btn_register)::performClick));
		password.setText("123456789012345678901");
		assertEquals(change.getString(R.string.account_register_password_length_error),
				Accounts.toast(change.findViewById(R.id.btn_register)::performClick));

		Question question = new Question();
		question.setId(7);
		Activity answer = open(AnswerActivity.class, new Intent().putExtra("question", question));
		EditText content = answer.findViewById(R.id.et_content);
		// A blank answer is trimmed to "" on submit; the screen shows the empty-answer toast and
		// stays open.
		content.setText("   ");
		assertEquals("回答不能为空~", Accounts.toast(answer.findViewById(R.id.btn_finish)::performClick));
		assertEquals("", content.getText().toString());
		assertFalse(answer.isFinishing());
	}
}
