/*
 * Tests editing the profile on PersonalInfoActivity, including a new portrait taken with the
 * camera, and the edit screen's input checks. Each field goes through InfoChangeActivity, which
 * edit() builds from the request intent, drives, closes and answers back to the profile screen.
 * Camera and crop requests are answered with shadow results instead of real activities. After
 * saving, the test checks that the server's stored user map and the app's cached user list agree.
 */
package com.belvetia.butler.bloodpressure.account;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.Accounts.Phone;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.InfoChangeActivity;
import com.belvetia.butler.bloodpressure.activity.PersonalInfoActivity;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Edit the profile (one field per visit of the edit screen, a new portrait from the camera); its input checks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Shared by every test, started once before them and stopped after them.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newInstall() {
		// Clears app state before each test so every test starts logged out.
		Accounts.freshInstall();
	}

	/** Name, gender and height edited, a photo taken, its crop cancelled once and then cropped, saved: the server holds them and the portrait. */
	@Test
	public void editsProfile() throws Exception {
		Phone.signUp(server, "13855550001", "secret12").profile("170", "60");
		Accounts.logIn("13855550001", "secret12");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The default name matches the phone number's last four digits, 0001.
		assertEquals("用户0001", ((TextView) info.findViewById(R.id.tv_personal_info_name)).getText().toString());
		edit(info, R.id.rl_personal_info_name, change -> Accounts.type(change, R.id.et_changed_info, "王小明"));
		edit(info, R.id.rl_personal_info_height, change -> Accounts.type(change, R.id.et_changed_info, "175"));
		// Choosing female is later stored on the server as gender "0".
		edit(info, R.id.rl_personal_info_sex, change -> change.findViewById(R.id.ll_sex_female).performClick());

		info.findViewById(R.id.rl_personal_info_portrait).performClick();
		// The portrait row opens a popup window; its take-photo entry then asks for permissions.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_take_photo).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
		shadowOf(app()).grantPermissions(asked.requestedPermissions);
		// The request is answered with two grants, one for each of the two permissions it is
		// expected to ask for.
		info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// Storage is marked mounted before the camera result is handed back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera answers RESULT_OK with no data intent.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A cancelled crop carrying crop=true must not end the flow: the same crop request is
		// answered again with OK and a 150x150 green bitmap under "data".
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent().putExtra("crop", "true"));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.GREEN);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		info.findViewById(R.id.save_tv).performClick();
		AppStart.waitFor(info::isFinishing);
		Map<String, String> stored = server.store().findUser("phone_number", "13855550001").info;
		// Name and height come from the edits, gender 0 from the female choice, and weight 60 is
		// unchanged from sign-up.
		assertEquals("王小明 0 175 60", stored.get("pet_name") + " " + stored.get("gender") + " " + stored.get("height") + " " + stored.get("weight"));
		assertEquals(stored.get("head_portrait"), GlobalValueManager.getInstance(app()).getUserInfoList().get(0).head_portrait);
		// The stored portrait URL must serve a non-empty file, not just be recorded.
		try (InputStream in = new URL(stored.get("head_portrait")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	/** A blank name is refused with a message, a height that is not a number (letters, nothing, two points) silently: neither is kept. */
	@Test
	public void profileEditRefusesBlankNameAndNonNumericHeight() throws Exception {
		Phone.signUp(server, "13855550002", "secret12").profile("168", "58");
		Accounts.logIn("13855550002", "secret12");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// A name of spaces only counts as blank: the screen toasts and hands back RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, edit(info, R.id.rl_personal_info_name, change -> Accounts.type(change, R.id.et_changed_info, "  ")));
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		// Letters, nothing and two decimal points are each refused without any message check, only
		// the cancelled result.
		assertEquals(Activity.RESULT_CANCELED, edit(info, R.id.rl_personal_info_height, change -> Accounts.type(change, R.id.et_changed_info, "一七五")));
		assertEquals(Activity.RESULT_CANCELED, edit(info, R.id.rl_personal_info_height, change -> Accounts.type(change, R.id.et_changed_info, "")));
		assertEquals(Activity.RESULT_CANCELED, edit(info, R.id.rl_personal_info_height, change -> Accounts.type(change, R.id.et_changed_info, "1.7.5")));
		// The cached name and height still hold their sign-up values after the refused edits.
		assertEquals("用户0002 168", GlobalValueManager.getInstance(app()).getUserInfoList().get(0).pet_name + " "
				+ GlobalValueManager.getInstance(app()).getUserInfoList().get(0).height);
	}

	/** Opens the edit screen from the row, does the edit, leaves it with Back; returns its result, handed back to the profile. */
	private static int edit(PersonalInfoActivity info, int row, Consumer<InfoChangeActivity> doEdit) {
		info.findViewById(row).performClick();
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		// Robolectric only records the started intent, so the edit screen is built here from that
		// intent.
		InfoChangeActivity change = Robolectric.buildActivity(InfoChangeActivity.class, request.intent).setup().get();
		doEdit.accept(change);
		if (!change.isFinishing()) {
			// Back is sent only if the edit did not already close the screen; either way it must
			// end finishing.
			change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(change.isFinishing());
		// The edit screen's result is forwarded so the profile screen handles it as its activity
		// result.
		shadowOf(info).receiveResult(request.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		return shadowOf(change).getResultCode();
	}
}
