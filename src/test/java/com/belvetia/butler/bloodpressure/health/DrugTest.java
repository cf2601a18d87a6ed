/*
 * Drives the medication screens through the UI against a BackendServer shared by the class. Each
 * test starts from a fresh NewUser. Some tests seed data through user.call and then open 用药管理 with
 * medicines(). The helpers find views inside the screen's fragments (page), count data rows (rows)
 * and fill the add form without submitting (newRecord). The tests cover adding, editing, ending
 * and deleting current records, deleting from the expandable history, retrying a failed next page,
 * the form's validation toasts in order, and browsing, collecting and commenting on drugs in the
 * catalogue's two fragments.
 */
package com.belvetia.butler.bloodpressure.health;

import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.Accounts.find;
import static com.belvetia.butler.bloodpressure.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.bean.Medicine4;
import com.belvetia.butler.bloodpressure.bean.MedicineRecord;
import com.belvetia.butler.bloodpressure.fragment.DrugFragment;
import com.belvetia.butler.bloodpressure.fragment.DrugStoreFragment;
import com.belvetia.butler.bloodpressure.fragment.HistoryDrugFragment;
import com.belvetia.butler.bloodpressure.fragment.MyDrugFragment;
import com.belvetia.butler.bloodpressure.view.WheelView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** Drugs: the medication record, the drug catalogue. */
@RunWith(RobolectricTestRunner.class)
public class DrugTest {

	/**
	 * Created once per class; every NewUser registers against it with a distinct phone number.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Home → 用药管理, from the main screen the login opens. */
	private static Activity medicines(NewUser user) {
		Activity main = user.login();
		main.findViewById(R.id.tab_home_layout).performClick();
		return open(main, view(main, R.id.use_drug_layout));
	}

	/** The view of the page (fragment) of the screen. */
	private static <T extends android.view.View> T page(Activity screen, Class<? extends Fragment> page, int id) {
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				AppStart.waitFor(() -> f.getView() != null);
				return f.getView().findViewById(id);
			}
		}
		// No fragment of that class is attached to the screen.
		throw new AssertionError("no page " + page.getSimpleName());
	}

	/**
	 * Subtracts headers and footers from the adapter count: 12 entries with one header and one
	 * footer are 10 rows. Returns 0 while no adapter is set.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Fills the new record as the user does: name, 2 a day at 08:00 and 20:00, 1 a time, from today. */
	private static Activity newRecord(Activity manage, String name) {
		Activity add = open(manage, page(manage, MyDrugFragment.class, R.id.add_use_drug_layout));
		((EditText) add.findViewById(R.id.drug_name_tv)).setText(name);
		((EditText) add.findViewById(R.id.edt_drug_rate)).setText("2");
		// The time picker is a separate activity opened for a result; two list positions are
		// chosen on it, and commit_tv sets its result intent.
		Activity times = open(add, add.findViewById(R.id.select_date_layout));
		((ListView) times.findViewById(R.id.lv_drug_list)).performItemClick(null, 16, 0);
		((ListView) times.findViewById(R.id.lv_drug_list)).performItemClick(null, 40, 0);
		times.findViewById(R.id.commit_tv).performClick();
		// Robolectric does not carry a result back between activities, so the add screen's pending
		// request is answered by hand with the picker's result intent.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(times).getResultIntent());
		((EditText) add.findViewById(R.id.edt_drug_ammount)).setText("1");
		// Confirming the date dialog without moving a wheel keeps its initial value.
		add.findViewById(R.id.begin_time_layout).performClick();
		click("确定");
		return add;
	}

	/**
	 * Walks one record through add, an edit refused and then accepted, ending, and deletion from
	 * the history.
	 */
	@Test
	public void medicationIsRecordedEndedAndDeleted() throws Exception {
		NewUser user = new NewUser(server);
		Activity manage = medicines(user);

		Activity add = newRecord(manage, "苯磺酸氨氯地平片");
		add.findViewById(R.id.bt_submit).performClick();
		AppStart.waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// the second ends a year from now
		Activity add2 = newRecord(manage, "缬沙坦胶囊");
		add2.findViewById(R.id.end_time_layout).performClick();
		// find picks the year wheel of the dialog just opened; moving it one item on pushes the
		// end a year later.
		WheelView year = find(R.id.edit_year_show);
		year.setCurrentItem(year.getCurrentItem() + 1);
		click("确定");
		add2.findViewById(R.id.bt_submit).performClick();
		AppStart.waitFor(add2::isFinishing);

		Accounts.back(manage);
		ListView current = page(manage, MyDrugFragment.class, R.id.lv_mydrug);
		// Both records are listed. The first-added one sits at header count + 1, as the name
		// assertion shows, and having no end chosen its end time is empty.
		AppStart.waitFor(() -> rows(current) == 2);
		MedicineRecord first = (MedicineRecord) current.getItemAtPosition(current.getHeaderViewsCount() + 1);
		assertEquals("苯磺酸氨氯地平片", first.getName());
		assertEquals("每天2次", first.getPinlv());
		assertEquals("08:00,20:00", first.getMedicine_time());
		assertEquals("每次1片（粒）", first.getJiliang());
		assertEquals("", first.getEnd_time());

		// an end refused (the dose cleared), then the dose typed again and 编辑: the first stays in use
		current.performItemClick(null, current.getHeaderViewsCount() + 1, 0);
		Activity change = next(manage);
		((EditText) change.findViewById(R.id.edt_drug_ammount)).setText("");
		change.findViewById(R.id.tv_drug_etime).performClick();
		click("确定");
		assertEquals("用药剂量不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.edt_drug_ammount)).setText("1");
		change.findViewById(R.id.edit_btn).performClick();
		AppStart.waitFor(change::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server still returns 2 current records after 编辑, so editing did not move the first
		// record to the history.
		assertEquals(2, user.call("getCurrentMedicineRecord", Collections.singletonMap("page", "1")).getCommonList().size());

		// the user ends the first: it goes to the history
		current.performItemClick(null, current.getHeaderViewsCount() + 1, 0);
		Activity edit = next(manage);
		// An open-ended record offers 结束用药 in the end-time field, and pressing it then confirming
		// ends it.
		assertEquals("结束用药", ((TextView) edit.findViewById(R.id.tv_drug_etime)).getText().toString());
		edit.findViewById(R.id.tv_drug_etime).performClick();
		click("确定");
		AppStart.waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1000); // its end is now; the history shows what ended before the present second

		// Logging in afresh reloads both fragments, so the history and current lists reflect the
		// ended record.
		Activity again = medicines(user);
		ExpandableListView history = page(again, HistoryDrugFragment.class, R.id.lv_mydrug);
		AppStart.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("苯磺酸氨氯地平片", ((MedicineRecord) history.getExpandableListAdapter().getGroup(0)).getName());
		ListView now = page(again, MyDrugFragment.class, R.id.lv_mydrug);
		AppStart.waitFor(() -> rows(now) == 1);

		// and deletes it from the history
		history.getOnItemLongClickListener().onItemLongClick(history, null, 0, 0);
		click("确定");
		// Deletion finishes asynchronously, so the test waits for the toast and then for the group
		// count to drop.
		AppStart.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppStart.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 0);
		Map<String, String> page = new HashMap<String, String>();
		page.put("page", "1");
		// The server's own history listing confirms the deletion, beyond the list on screen.
		assertTrue(user.call("getHistoryMedicineRecord", page).getCommonList().isEmpty());
	}

	@Test
	public void historyDeletesTheRecordPressedBelowAnOpenedOne() throws Exception {
		NewUser user = new NewUser(server);
		for (String name : new String[] {"氢氯噻嗪片", "缬沙坦胶囊"}) {
			Map<String, String> record = new HashMap<String, String>();
			record.put("name", name);
			record.put("begin_time", "1700000000");
			record.put("remark", "");
			record.put("end_time", "1700086400");
			user.call("addMedicineRecord", record);
		}
		Activity manage = medicines(user);
		ExpandableListView history = page(manage, HistoryDrugFragment.class, R.id.lv_mydrug);
		AppStart.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 2);
		// the newest first, opened: the older one's row comes after its detail row
		history.expandGroup(0);
		history.getOnItemLongClickListener().onItemLongClick(history, null, 2, 0);
		click("确定");
		AppStart.waitFor(() -> history.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("缬沙坦胶囊", ((MedicineRecord) history.getExpandableListAdapter().getGroup(0)).getName());
	}

	@Test
	public void aNextPageOfMedicationsThatFailedIsAskedAgain() throws Exception {
		NewUser user = new NewUser(server);
		for (int i = 1; i <= 11; i++) {
			Map<String, String> record = new HashMap<String, String>();
			record.put("name", "氢氯噻嗪片" + i);
			record.put("begin_time", "1700000000");
			record.put("remark", "");
			user.call("addMedicineRecord", record);
		}
		Activity manage = medicines(user);
		ListView current = page(manage, MyDrugFragment.class, R.id.lv_mydrug);
		AppStart.waitFor(() -> rows(current) == 10);
		// The footer is read through reflection from the list's mFooterView field; it is the view
		// that asks for the next page.
		TextView more = ReflectionHelpers.getField(current, "mFooterView");
		// the network is lost while the next page loads, then back
		System.setProperty("http.proxyPort", "1");
		try {
			more.performClick();
			AppStart.waitFor(() -> "查看更多".contentEquals(more.getText()));
		} finally {
			// Runs even if the wait fails, so the later tests are not left with a broken proxy.
			server.setProxy();
		}
		more.performClick();
		// Pressing the footer again loads the 11th record, so the failed page was asked for again
		// rather than skipped.
		AppStart.waitFor(() -> rows(current) == 11);
	}

	@Test
	public void medicationRecordChecks() throws Exception {
		Activity manage = medicines(new NewUser(server));
		Activity add = open(manage, page(manage, MyDrugFragment.class, R.id.add_use_drug_layout));
		String[] checks = {"药品名称不能为空", "用药频次不能为空", "用药时间不能为空", "用药剂量不能为空", "开始时间不能为空"};
		for (int i = 0; i < checks.length; i++) {
			add.findViewById(R.id.bt_submit).performClick();
			assertEquals(checks[i], ShadowToast.getTextOfLatestToast());
			if (i == 0) {
				((EditText) add.findViewById(R.id.drug_name_tv)).setText("氢氯噻嗪片");
			} else if (i == 1) {
				((EditText) add.findViewById(R.id.edt_drug_rate)).setText("1");
			} else if (i == 2) {
				Activity times = open(add, add.findViewById(R.id.select_date_layout));
				((ListView) times.findViewById(R.id.lv_drug_list)).performItemClick(null, 14, 0);
				times.findViewById(R.id.commit_tv).performClick();
				shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
						shadowOf(times).getResultIntent());
			} else if (i == 3) {
				((EditText) add.findViewById(R.id.edt_drug_ammount)).setText("1");
			}
		}
		// from today to a day before: refused; to a day last year: refused as past
		add.findViewById(R.id.begin_time_layout).performClick();
		click("确定");
		add.findViewById(R.id.end_time_layout).performClick();
		WheelView year = find(R.id.edit_year_show);
		year.setCurrentItem(year.getCurrentItem() - 1);
		click("确定");
		add.findViewById(R.id.bt_submit).performClick();
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.begin_time_layout).performClick();
		WheelView beginYear = find(R.id.edit_year_show);
		// Moving the begin two years back puts it before the end, which is still a year in the
		// past, so the end-in-the-past check is what refuses it.
		beginYear.setCurrentItem(beginYear.getCurrentItem() - 2);
		click("确定");
		add.findViewById(R.id.bt_submit).performClick();
		assertEquals("结束时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		// Neither refused submit closes the form.
		assertTrue(!add.isFinishing());
	}

	@Test
	public void drugCatalogueBrowsedCollectedAndCommented() throws Exception {
		NewUser user = new NewUser(server);
		Activity manage = medicines(user);

		// 药品库: the sub-categories of a class, their drugs, a drug's page
		ListView subs = page(manage, DrugStoreFragment.class, R.id.sub_drug_store_lv);
		AppStart.waitFor(() -> subs.getCount() == 3); // ACEI
		page(manage, DrugStoreFragment.class, R.id.drug_rb_two).performClick(); // CCB
		// Switching to the second class radio button reloads the same sub-category list.
		AppStart.waitFor(() -> subs.getCount() == 2);
		subs.performItemClick(null, 0, 0); // 硝苯地平
		Activity drugs = next(manage);
		ListView list = drugs.findViewById(R.id.drug_sub_lv);
		AppStart.waitFor(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 0);
		// The detail screen receives the drug as a serialized Medicine4 extra named "medicine".
		Activity details = next(drugs);
		assertEquals("硝苯地平缓释片", ((Medicine4) details.getIntent().getSerializableExtra("medicine")).getName());

		details.findViewById(R.id.button_drug_detail_2).performClick();
		// The collect result arrives asynchronously, so the test waits for its toast.
		AppStart.waitFor(() -> "药品收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// its evaluations: the user comments
		Activity evaluations = open(details, details.findViewById(R.id.button_drug_detail_1));
		Activity comment = open(evaluations, evaluations.findViewById(R.id.togo_evalution_linearlayout));
		((EditText) comment.findViewById(R.id.et_raise)).setText("降压平稳，没有头痛");
		comment.findViewById(R.id.commit_tv).performClick();
		AppStart.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Returning to the evaluations reloads them, and the new comment becomes the list's only
		// row.
		Accounts.back(evaluations);
		ListView comments = evaluations.findViewById(R.id.evalution_listView);
		AppStart.waitFor(() -> rows(comments) == 1);

		// 药品分类: a sub-category opens on its drugs; the drug opens with its page, collected
		ExpandableListView categories = page(manage, DrugFragment.class, R.id.drug_store_expandableListView);
		AppStart.waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 13);
		// No group is expanded yet, so flat position 3 is group 3's own row. Clicking it expands
		// that group.
		categories.performItemClick(null, 3, 0); // 硝苯地平
		AppStart.waitFor(() -> categories.isGroupExpanded(3));
		assertEquals(2, categories.getExpandableListAdapter().getChildrenCount(3));
		// Group 3 has 2 children, which take flat positions 4 and 5, so position 5 is its second
		// drug.
		categories.performItemClick(null, 5, 0); // its second drug, below it
		Activity collected = next(manage);
		Medicine4 m = (Medicine4) collected.getIntent().getSerializableExtra("medicine");
		assertEquals("硝苯地平缓释片", m.getName());
		// The drug collected earlier in this test comes back with isCollected "1".
		assertEquals("1", m.getIsCollected());
	}
}
