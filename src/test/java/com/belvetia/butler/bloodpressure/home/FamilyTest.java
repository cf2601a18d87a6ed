/*
 * Tests the family screens against a BackendServer shared by the class, with
 * Accounts.freshInstall() before each test. family() signs up the phone's own user and opens the
 * family list, and invite() goes through the add dialog and returns its toast. Phone objects sign
 * up relatives, who accept invitations with the main user's id. actFor() combines these to reach a
 * relative's dashboard, from which tests check switching users, renaming and alert switches, both
 * on screen and in the server's records. Each test uses its own phone numbers, so accounts on the
 * shared server stay apart.
 */
package com.belvetia.butler.bloodpressure.home;

import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static com.belvetia.butler.bloodpressure.Accounts.clickRow;
import static com.belvetia.butler.bloodpressure.Accounts.mainId;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.rows;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.FamilyAllActivity;
import com.belvetia.butler.bloodpressure.activity.FamilyManagerActivity;
import com.belvetia.butler.bloodpressure.activity.FamilySettingActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.WarningSettingActivity;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.io.IOException;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The relatives: invite, the member dashboard, the nickname and the family alerts. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Each test starts from a clean install, so no login or data from an earlier test carries
	 * over.
	 */
	@Before
	public void freshInstall() {
		Accounts.freshInstall();
	}

	/** The family list, from the Home tab. */
	private static FamilyManagerActivity family(String phone) {
		Accounts.signUp(server, phone);
		MainActivity main = Accounts.start().get();
		main.findViewById(R.id.home_family_ib).performClick();
		// The family button starts FamilyManagerActivity; next() builds it from that started
		// intent.
		return next(main, FamilyManagerActivity.class).get();
	}

	/** Types a phone number or invite code into the add dialog; returns the toast. */
	private static String invite(FamilyManagerActivity fm, String account) {
		fm.findViewById(R.id.add_family_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phone_number_et)).setText(account);
		// The latest dialog is the one opened by the click; its field is filled before the add
		// button is pressed inside toast().
		return toast(() -> dialog.findViewById(R.id.add_family_btn).performClick());
	}

	/** Two relatives invited by phone number and by invite code accept on their phones; one is deleted. */
	@Test
	public void inviteTwoRelativesAndDeleteOne() throws Exception {
		Phone mum = Phone.signUp(server, "13811110001");
		Phone dad = Phone.signUp(server, "13811110002");
		FamilyManagerActivity fm = family("13911110001");
		ListView list = fm.findViewById(R.id.family_lv);
		// With no relatives the empty layout is visible; waiting for it makes sure the first load
		// finished before the invitations go out.
		waitFor(() -> fm.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);

		assertEquals("邀请已经发送成功", invite(fm, mum.number));
		assertEquals("邀请已经发送成功", invite(fm, dad.inviteCode));
		mum.accept(mainId());
		dad.accept(mainId());
		// The acceptances happen on the server, so the list shows them only after onRefresh
		// reloads it.
		fm.onRefresh();
		waitFor(() -> rows(list) == 2);
		// Position 0 of the ListView is a header, so the relatives sit at 1 and 2, in the order
		// they were invited.
		assertEquals(mum.number, ((FamilyInfo) list.getItemAtPosition(1)).pet_name);
		assertEquals(dad.number, ((FamilyInfo) list.getItemAtPosition(2)).pet_name);

		fm.findViewById(R.id.edit_tv).performClick();
		// Position 1 is the first relative's row; getView builds it anew after edit mode, so its
		// delete button must be visible.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_ib).getVisibility());
		assertEquals("删除成功", toast(() -> row.findViewById(R.id.delete_ib).performClick()));
		assertEquals(1, rows(list));
		assertEquals(dad.number, ((FamilyInfo) list.getItemAtPosition(1)).pet_name);
		// Deleting removes the link on both sides: the second relative stays as the main user's
		// only family record, and the deleted relative's list is empty.
		assertEquals(dad.userId, server.store().records(Integer.parseInt(mainId()), "family").get(0).get("family_id"));
		assertTrue(server.store().records(Integer.parseInt(mum.userId), "family").isEmpty());
	}

	/** The invitation's checks: an empty field, an unknown account, editing with no relatives. */
	@Test
	public void relativeInputChecks() {
		FamilyManagerActivity fm = family("13911110002");
		// An empty field gets the same refusal as a malformed number; a well-formed but unknown
		// number is refused by the server.
		assertEquals("手机号或邀请码不正确", invite(fm, ""));
		assertEquals("该用户不存在", invite(fm, "13999999999"));
		// Edit mode needs at least one relative, so with none it is refused.
		assertEquals("您还没有亲人，还不能点击编辑哦~", toast(() -> fm.findViewById(R.id.edit_tv).performClick()));
	}

	/** Taps the accepted relative in the family list: the member dashboard. */
	private static FamilyAllActivity actFor(Phone relative, String phone) throws Exception {
		FamilyManagerActivity fm = family(phone);
		// The toast is not checked here; acceptance plus refresh must produce the single row.
		invite(fm, relative.number);
		relative.accept(mainId());
		fm.onRefresh();
		ListView list = fm.findViewById(R.id.family_lv);
		waitFor(() -> rows(list) == 1);
		clickRow(list, 0);
		// The row click starts the dashboard asynchronously; once it has started, next() builds it
		// from the started intent.
		waitFor(() -> shadowOf(fm).peekNextStartedActivity() != null);
		return next(fm, FamilyAllActivity.class).get();
	}

	/** Acting for a relative switches the user to the relative, and back on leaving. */
	@Test
	public void actForARelative() throws Exception {
		Phone mum = Phone.signUp(server, "13811110003");
		FamilyAllActivity all = actFor(mum, "13911110003");
		Context app = RuntimeEnvironment.getApplication();
		String me = mainId();
		assertEquals(mum.number, ((TextView) all.findViewById(R.id.family_title_tv)).getText().toString());
		// While the dashboard is open, key_user_id holds the relative's id, so the app reads the
		// relative's data.
		assertEquals(mum.userId, GlobalValueManager.getInstance(app).getString(app, "key_user_id"));
		// A relative with no readings shows "0/0" as the average.
		assertEquals("0/0", ((TextView) all.findViewById(R.id.family_average_bp_tv)).getText().toString());

		all.findViewById(R.id.family_all_back_ib).performClick();
		waitFor(all::isFinishing);
		// Leaving the dashboard restores the main user's id that was stored before.
		assertEquals(me, GlobalValueManager.getInstance(app).getString(app, "key_user_id"));
	}

	/** The relative's nickname; an empty one is refused. */
	@Test
	public void renameARelative() throws Exception {
		Phone mum = Phone.signUp(server, "13811110004");
		FamilyAllActivity all = actFor(mum, "13911110004");
		all.findViewById(R.id.family_setting_layout).performClick();
		Activity setting = next(all, FamilySettingActivity.class).get();
		// Saving with an empty nickname is refused before anything is sent.
		assertEquals("昵称不能为空", toast(() -> setting.findViewById(R.id.btn_save).performClick()));

		((EditText) setting.findViewById(R.id.family_nick_name_et)).setText("妈妈");
		assertEquals("设置成功", toast(() -> setting.findViewById(R.id.btn_save).performClick()));
		ShadowActivity result = shadowOf(setting);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// The result is passed back to the dashboard by hand, as Robolectric does not deliver it;
		// the dashboard's title then takes the nickname from it.
		shadowOf(all).receiveResult(shadowOf(all).getNextStartedActivityForResult().intent, result.getResultCode(),
				result.getResultIntent());
		assertEquals("妈妈", ((TextView) all.findViewById(R.id.family_title_tv)).getText().toString());
		// The nickname is saved on the main user's family record for this relative.
		assertEquals("妈妈", server.store().records(Integer.parseInt(mainId()), "family").get(0).get("nick"));
	}

	/** The family alerts are read, and a switch turned on is saved for this relative. */
	@Test
	public void setFamilyAlerts() throws Exception {
		Phone mum = Phone.signUp(server, "13811110005");
		FamilyAllActivity all = actFor(mum, "13911110005");
		all.findViewById(R.id.family_warning_setting_layout).performClick();
		Activity warning = next(all, WarningSettingActivity.class).get();
		// A dialog is shown while the alerts load; waiting for it to close means the switches show
		// the server's values.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Read before the click and checked after it, so the assertions expect the server to
		// change this same record in place.
		Map<String, String> alerts = server.store().records(Integer.parseInt(mum.userId), "alert").get(0);
		ToggleButton week = warning.findViewById(R.id.tb_weekreport_remine);
		// The weekly report alert starts off for a new relative.
		assertTrue(!week.isChecked());

		assertEquals("修改成功", toast(week::performClick));
		assertEquals("1", alerts.get("report_week"));
		// The changed record also names the main user who made the change.
		assertEquals(mainId(), alerts.get("main_userId"));
	}
}
