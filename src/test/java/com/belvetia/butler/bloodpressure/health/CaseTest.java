/*
 * Drives one lab-sheet case end to end through the app's screens against a BackendServer started
 * once for the class and stopped after it. The test walks from the main screen to the case list,
 * adds a sheet with a remark and a gallery picture, and checks the result in three places: the
 * list row, the local DataBaseManager and the server's store. It then opens the details, checks
 * that the delete controls are hidden when the current user id differs from the owner, and deletes
 * the case. The two static helpers find the lab-sheet list inside its fragment and count its data
 * rows.
 */
package com.belvetia.butler.bloodpressure.health;

import static com.belvetia.butler.bloodpressure.Accounts.click;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.Accounts.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.CaseDetailsActivity;
import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.butler.bloodpressure.fragment.LaboratorySheetFragment;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Medical cases, added with a picture, kept locally, looked at and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CaseTest {

	/**
	 * Shared by every test in the class; each test makes its own NewUser against it, so one server
	 * serves all accounts.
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

	/**
	 * Looks for the LaboratorySheetFragment among the activity's support fragments, because the
	 * list lives in that fragment's view rather than in the activity's own layout.
	 */
	private static ListView labSheets(Activity cases) {
		for (Fragment f : ((FragmentActivity) cases).getSupportFragmentManager().getFragments()) {
			if (f instanceof LaboratorySheetFragment) {
				// The fragment can already be attached before its view is created, so the lookup
				// waits until getView is non-null.
				AppStart.waitFor(() -> f.getView() != null);
				return f.getView().findViewById(R.id.lab_case_lv);
			}
		}
		// Reached only when no LaboratorySheetFragment is attached, which fails the test at once.
		throw new AssertionError("no 化验单 page");
	}

	/**
	 * Counts data rows only: with headers the adapter's count includes them, so 12 entries with
	 * one header and one footer give 10. A list with no adapter yet counts as 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void aLabSheetIsAddedSeenAndDeleted() throws Exception {
		NewUser user = new NewUser(server);
		Activity main = user.login();
		main.findViewById(R.id.tab_home_layout).performClick();
		Activity more = open(main, view(main, R.id.home_more_layout));
		Activity cases = open(more, more.findViewById(R.id.case_layout));

		// Selects the 化验单 tab before pressing add, so the new case is created with that type, as
		// the details screen later confirms.
		click("化验单");
		cases.findViewById(R.id.case_manager_add_ib).performClick();
		Activity add = next(cases);
		((EditText) add.findViewById(R.id.remark_et)).setText("血常规");
		// Saving with only a remark is refused; the toast shows that a picture is required.
		add.findViewById(R.id.save_btn).performClick();
		assertEquals("请添加病历图片", ShadowToast.getTextOfLatestToast());

		// a picture from the gallery
		File picture = new File(add.getCacheDir(), "sheet.png");
		// Writes a real 60×80 PNG into the cache dir so the picked URI points at a readable image
		// file.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		add.findViewById(R.id.add_pic_btn).performClick();
		click("从相册选择");
		// The app's pick request is not launched by Robolectric; the test reads it from the shadow
		// and answers it itself with the file URI.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// One child in images_layout shows that the returned picture was accepted as the case's
		// only image.
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.images_layout)).getChildCount());
		add.findViewById(R.id.save_btn).performClick();
		// Saving is asynchronous, so the test waits for the screen to finish before reading the
		// toast.
		AppStart.waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// back on the cases, the sheet is listed and kept on the phone
		Accounts.back(cases);
		ListView sheets = labSheets(cases);
		// The list reloads asynchronously after returning to the cases screen, so the test waits
		// until it holds exactly one data row.
		AppStart.waitFor(() -> rows(sheets) == 1);
		String userId = GlobalValueManager.getInstance(cases).getString(cases, "key_user_id");
		// The same user id that the app stores under key_user_id is used to read the local copy
		// and the server records, so all three views refer to one account.
		List<BingLi> kept = DataBaseManager.getInstance(cases).getBingLiList(userId, 2);
		assertEquals(1, kept.size());
		assertEquals(1, kept.get(0).img_url.size());
		assertEquals(1, server.store().records(Integer.parseInt(userId), "case").size());

		// Position getHeaderViewsCount is the first data row, the only sheet.
		sheets.performItemClick(null, sheets.getHeaderViewsCount(), 0);
		Activity details = next(cases);
		assertEquals("化验单", ((TextView) details.findViewById(R.id.case_details_type_tv)).getText().toString());
		assertEquals("血常规", ((TextView) details.findViewById(R.id.case_details_remark_tv)).getText().toString());
		// one's own case can be deleted; looked at while a relative is the current user, it can't
		assertTrue(details.findViewById(R.id.btn_save_layout).isShown());
		// Setting the current user id to "0" makes the viewer differ from the owner. A fresh
		// CaseDetailsActivity built from the same intent then shows the view a relative would get.
		GlobalValueManager.getInstance(cases).setString(cases, "key_user_id", "0");
		Activity relative = Robolectric.buildActivity(CaseDetailsActivity.class, details.getIntent()).setup().get();
		assertFalse(relative.findViewById(R.id.btn_save_layout).isShown());
		relative.finish();
		// The owner's id is restored before deleting, so the delete runs as the owner and the
		// later lookups by userId still match.
		GlobalValueManager.getInstance(cases).setString(cases, "key_user_id", userId);
		click("删除");
		click("确定");
		AppStart.waitFor(details::isFinishing);
		// Deleting clears both the local list and the server's "case" records.
		assertTrue(DataBaseManager.getInstance(cases).getBingLiList(userId, 2).isEmpty());
		assertTrue(server.store().records(Integer.parseInt(userId), "case").isEmpty());
		Accounts.back(cases);
		// The same ListView object is reused after returning, so its adapter must reload to zero
		// rows.
		AppStart.waitFor(() -> rows(sheets) == 0);
	}
}
