/*
 * Runs the app's doctor screens from launch, as a new user in each test, and checks both what the
 * screens show and the records the backend server stored. The server and a temporary storage card
 * are shared by the whole class. Each test's setup clears the app's singletons and takes a fresh
 * phone number. Flows chain screens through next, which takes the activity another one started,
 * builds it with open and keeps its controller for teardown. started and allow get past permission
 * requests, and the list helpers read the adapter under any header wrapper.
 */
package com.belvetia.butler.bloodpressure.doctor;

import static com.belvetia.butler.bloodpressure.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorChatActivity;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorInfoActivity;
import com.belvetia.butler.bloodpressure.activity.ButlerDoctorListActivity;
import com.belvetia.butler.bloodpressure.activity.CameraScanActivity;
import com.belvetia.butler.bloodpressure.activity.ChatListActivity;
import com.belvetia.butler.bloodpressure.activity.DoctorInfoActivity;
import com.belvetia.butler.bloodpressure.activity.ExpertDoctorListActivity;
import com.belvetia.butler.bloodpressure.activity.FastAskDoctorActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.MyDoctorActivity;
import com.belvetia.butler.bloodpressure.activity.RegionSelectActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterActivity;
import com.belvetia.butler.bloodpressure.activity.SupplyUserInfoOneActivity;
import com.belvetia.butler.bloodpressure.activity.SupplyUserInfoTwoActivity;
import com.belvetia.butler.bloodpressure.activity.WriteInquiryInfoActivity;
import com.belvetia.butler.bloodpressure.application.MainApplication;
import com.belvetia.butler.bloodpressure.bean.ChatInfo;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PersistenceManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.piccamera.Bimp;
import com.belvetia.butler.bloodpressure.util.AudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import backend.DoctorApi;

/**
 * The Doctor tab: consultations, the chat, my doctors, butler and expert doctors, a
 * doctor's QR code and the quick question, each from the app's start by a new user, against the
 * backend stand-in and the doctors of its catalogue (1 王立平, 2 李静 管家医生; 3 张建国, 4 陈敏
 * 专家医生 in 北京, 5 刘洋 in 上海). No doctor answers: the consultations hold what the user sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class DoctorTest {

	/**
	 * Started once for the class and stopped after all tests; tests read its store directly to
	 * check what the app sent.
	 */
	private static BackendServer server;
	/** The phone's storage card, the same for every test (the app keeps some of its folders in static fields). */
	private static Path sdcard;
	/**
	 * Counts the tests begun so far; newInstall increments it before building the phone number, so
	 * the first test gets suffix 0001 and the third 0003.
	 */
	private static int users;
	/**
	 * Controller of each activity built through open, keyed by the activity, so closeScreens can
	 * tear them down and a test can replay a screen's lifecycle, as backToDoctorTab does with
	 * main.
	 */
	private final Map<Activity, ActivityController<?>> opened = new HashMap<Activity, ActivityController<?>>();
	/**
	 * Registers this test's account and is the key for finding the user's id in the server's
	 * store.
	 */
	private String phone;
	/**
	 * The main screen the launcher leads to; most flows begin from one of its tabs.
	 */
	private MainActivity main;
	/** The profile screens that the registration went on to. */
	private Intent supplyInfo;

	/**
	 * Creates the storage directory once, before any test points the app's external storage at it.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
		sdcard = Files.createTempDirectory("sdcard");
	}

	@AfterClass
	public static void stopServer() throws IOException {
		// Stops the server first, then removes the storage tree.
		server.stop();
		try (Stream<Path> files = Files.walk(sdcard)) {
			// Walking in reverse order puts every file before the directory that holds it, so each
			// directory is already empty when it is deleted.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** Each test is a new install: the app's singletons start again on this test's files. */
	@Before
	public void newInstall() {
		// Nulls the static field named instance on each of the four managers, so state held from
		// an earlier test isn't reused.
		for (Class<?> c : new Class<?>[] {GlobalValueManager.class, PersistenceManager.class, PreferenceManager.class, ProfileManager.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		// Storage is set and mounted before the launcher starts, so every screen created
		// afterwards sees the same mounted directory.
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The counter is zero-padded to four digits, so each test registers a different number.
		phone = "1380000" + String.format("%04d", ++users);
		Activity logo = AppStart.launcher(true);
		// Waits for the logo screen's ad image to switch to center-crop, then lets 3 seconds of
		// app time pass before expecting the main screen.
		waitFor(() -> ((ImageView) logo.findViewById(R.id.ad_iv)).getScaleType() == ImageView.ScaleType.CENTER_CROP);
		AppStart.idle(Duration.ofSeconds(3));
		main = next(logo, MainActivity.class);
	}

	@After
	public void closeScreens() {
		// Pauses, stops and destroys every screen the test opened, so none carries over into the
		// next test's fresh install.
		for (ActivityController<?> c : opened.values()) {
			c.pause().stop().destroy();
		}
	}

	/** The consultation shows in the Doctor tab; the user rates and ends it, then deletes it. */
	@Test
	public void consultationIsListedEndedAndDeleted() {
		register();
		consult("1");
		ListView records = backToDoctorTab();
		waitFor(() -> rows(records) == 1);
		// rowView builds the row from current adapter data, so it reflects the consultation as
		// loaded.
		View row = rowView(records, 0);
		assertEquals("王立平", text(row, R.id.item_name_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.finish_btn).getVisibility());

		row.findViewById(R.id.finish_btn).performClick();
		// The middle rating is what the server stores as evaluate "2".
		dialog().findViewById(R.id.rb_middle).performClick();
		dialog().findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", asks().get(0).get("evaluate"));
		// The row is built again after rating, because the old view still shows the finish button
		// rather than delete.
		row = rowView(records, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());

		row.findViewById(R.id.delete_btn).performClick();
		dialog().findViewById(R.id.sure_btn).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(records));
		// Deleting removes the row from the list, but the server keeps the record with status "2".
		assertEquals("2", asks().get(0).get("status"));
	}

	/** The butler doctor's chat of an ended consultation asks for a rating and sends the one chosen. */
	@Test
	public void butlerChatRatesAnEndedConsultation() {
		register();
		consult("1");
		// Opens the chat directly with extras for the server's first consultation, status "1" and
		// comment_status "0", the state in which the test expects a rating dialog.
		open(ButlerDoctorChatActivity.class, new Intent().putExtra("flag", "2").putExtra("ask_id", asks().get(0).get("ask_id"))
				.putExtra("status", "1").putExtra("comment_status", "0").putExtra("end_time", "0"));
		// Ten seconds of app time let the chat load and show its dialog before the test looks for
		// it.
		AppStart.idle(Duration.ofSeconds(10));
		dialog().findViewById(R.id.rb_resolved).performClick();
		dialog().findViewById(R.id.rb_middle).performClick();
		dialog().findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "2".equals(asks().get(0).get("evaluate")));
		// Choosing rb_resolved is what the server records as solved "1".
		assertEquals("1", asks().get(0).get("solved"));
	}

	/** Text, a photo and a voice message go to the doctor; the chat opened again shows them. */
	@Test
	public void chatSendsTextPhotoAndVoice() throws IOException {
		register();
		ChatListActivity chat = consult("1");
		ListView messages = chat.findViewById(R.id.chat_lv);

		chat.findViewById(R.id.send_ib).performClick();
		// An empty text field is refused with a toast before anything is sent.
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.content_et)).setText("最近早上血压偏高");
		chat.findViewById(R.id.send_ib).performClick();
		waitFor(() -> rows(messages) == 1);

		// the camera writes its photo where the app asked
		chat.findViewById(R.id.add_more_btn).performClick();
		chat.findViewById(R.id.camera_tv).performClick();
		// The capture request is taken from the shadow instead of running a camera; the test
		// writes the photo at its output URI itself.
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data Intent, so the app has to find the photo at the URI it gave.
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> rows(messages) == 2);

		// the microphone: Robolectric's recorder records, the test speaks into the file it was given
		chat.findViewById(R.id.voice_tv).performClick();
		// Writes these bytes as the recording before the send button is pressed.
		record(chat, new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		chat.findViewById(R.id.chat_voice_send_ib).performClick();
		waitFor(() -> rows(messages) == 3);

		ListView records = backToDoctorTab();
		waitFor(() -> rows(records) == 1);
		records.performItemClick(rowView(records, 0), 1, 0);
		// Reopening the consultation from the list reloads its messages, so they show in the order
		// they were sent.
		ListView shown = next(main, ChatListActivity.class).findViewById(R.id.chat_lv);
		waitFor(() -> rows(shown) == 3);
		assertEquals("最近早上血压偏高", text(rowView(shown, 0), R.id.right_text_tv));
		// Items 1 and 2 are the photo and the voice message; their types are compared as strings.
		ChatInfo picture = (ChatInfo) data(shown).getItem(1), voice = (ChatInfo) data(shown).getItem(2);
		assertEquals("2", picture.getType());
		// The large image points into the server's file path, which shows the upload reached the
		// server.
		assertTrue(picture.getBig_image().startsWith("http://server.example/bloodPress/file/"));
		assertEquals("3", voice.getType());
		assertTrue(voice.getVoice_file().endsWith(".amr"));
	}

	/** A doctor applied to is in my doctors and opens the profile; once the doctor agrees, the chat. */
	@Test
	public void myDoctorOpensProfileThenChat() {
		register();
		doctorTab();
		main.findViewById(R.id.my_doctor_layout).performClick();
		MyDoctorActivity mine = next(main, MyDoctorActivity.class);
		// A new user has no doctors, so the empty layout shows with its apply button.
		waitFor(() -> mine.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
		mine.findViewById(R.id.go_apply_btn).performClick();
		apply(next(mine, ButlerDoctorListActivity.class), 2);

		// Before the doctor agrees, a tap on the row opens the profile; after DoctorApi.agree the
		// same tap opens the chat.
		RecyclerView applied = myDoctors();
		doctorRow(applied, 0).performClick();
		assertEquals("李静", text(next(applied.getContext(), ButlerDoctorInfoActivity.class), R.id.doctor_name_tv));

		assertTrue(DoctorApi.agree(server, userId(), "2"));
		RecyclerView agreed = myDoctors();
		doctorRow(agreed, 0).performClick();
		// Waits until the tap has started a screen, since the chat may open only after a server
		// reply.
		waitFor(() -> started((Activity) agreed.getContext()));
		ChatListActivity chat = next(agreed.getContext(), ChatListActivity.class);
		assertEquals("李静", text(chat, R.id.title_tv));
		// Opening the chat created a consultation record that names doctor 2.
		assertEquals("2", asks().get(0).get("doctor_id"));
	}

	/** The butler doctors need a login; the 管家医师 row takes a written question to the Doctor tab. */
	@Test
	public void butlerDoctorsNeedLoginAndTakeAQuestion() {
		doctorTab();
		main.findViewById(R.id.bulter_doctor_layout).performClick();
		ButlerDoctorListActivity list = next(main, ButlerDoctorListActivity.class);
		ListView lv = list.findViewById(R.id.butler_doctor_lv);
		waitFor(() -> rows(lv) == 2);
		assertEquals("王立平", text(rowView(lv, 0), R.id.item_doctor_name));
		// Without a login, the tap only shows the SimpleDialog and starts no screen.
		lv.performItemClick(rowView(lv, 1), 3, 0);
		assertTrue(dialog() instanceof SimpleDialog && dialog().isShowing());
		assertFalse(started(list));

		register();
		profile();
		// Only position 1 is passed, with no view; after registration and profile it opens the
		// question form instead of the login dialog.
		lv.performItemClick(null, 1, 0);
		WriteInquiryInfoActivity write = next(list, WriteInquiryInfoActivity.class);
		((EditText) write.findViewById(R.id.content_et)).setText("血压忽高忽低，需要调整用药吗");
		write.findViewById(R.id.submit_btn).performClick();
		// Submitting returns to the main screen, whose record list then shows the question.
		waitFor(() -> started(write));
		ListView records = next(write, MainActivity.class).findViewById(R.id.record_lv);
		waitFor(() -> rows(records) == 1);
		assertEquals("管家医师", text(rowView(records, 0), R.id.item_name_tv));
		assertEquals("血压忽高忽低，需要调整用药吗", text(rowView(records, 0), R.id.item_title_tv));
	}

	/** The user applies to a doctor; after the doctor agreed, the user releases the relationship. */
	@Test
	public void applyForAndReleaseTheDoctor() {
		register();
		doctorTab();
		main.findViewById(R.id.bulter_doctor_layout).performClick();
		apply(next(main, ButlerDoctorListActivity.class), 1);
		// A relation of "0" is an application that the doctor has not yet answered.
		assertEquals("0", relations().get(0).get("relation"));

		DoctorApi.agree(server, userId(), "1");
		RecyclerView mine = myDoctors();
		// The tap goes to the image inside the row, which opens the profile rather than the chat.
		doctorRow(mine, 0).findViewById(R.id.my_doctor_lv_item_iv).performClick();
		ButlerDoctorInfoActivity info = next(mine.getContext(), ButlerDoctorInfoActivity.class);
		TextView button = info.findViewById(R.id.ralative_btn);
		assertEquals("解除医患关系", button.getText().toString());
		button.performClick();
		waitFor(() -> "医患关系解除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Releasing the relationship closes the profile, removes the server record and empties the
		// already open list.
		assertTrue(info.isFinishing());
		assertTrue(relations().isEmpty());
		assertEquals(0, mine.getAdapter().getItemCount());
	}

	/** The expert doctors of the user's province, by praise, then of another region, and one's profile. */
	@Test
	public void expertDoctorsBySortAndRegion() {
		doctorTab();
		main.findViewById(R.id.expert_doctor_layout).performClick();
		ExpertDoctorListActivity experts = next(main, ExpertDoctorListActivity.class);
		ListView lv = experts.findViewById(R.id.expert_doctor_lv);
		// Two experts show before any sort or region is chosen.
		waitFor(() -> rows(lv) == 2);

		experts.findViewById(R.id.type_layout).performClick();
		// The sort menu is a PopupWindow, found through the application's shadow.
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sorts = sort.getContentView().findViewById(R.id.bp_data_popup_window_lv);
		// The second choice sorts by praise, which puts 陈敏 first.
		sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
		waitFor(() -> "好评率排序".equals(text(experts, R.id.type_tv)));
		assertEquals("陈敏", ((DoctorInfo) data(lv).getItem(0)).getName());

		experts.findViewById(R.id.region_layout).performClick();
		// The region picker is started for a result; the test builds it from that same Intent and
		// sends its result back by hand.
		Intent pick = shadowOf(experts).getNextStartedActivityForResult().intent;
		RegionSelectActivity region = open(RegionSelectActivity.class, pick);
		ListView regions = region.findViewById(R.id.region_lv);
		// Row 2 of the region list is 上海, which leaves only 刘洋.
		regions.performItemClick(regions.getAdapter().getView(2, null, regions), 2, 2);
		shadowOf(experts).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		waitFor(() -> rows(lv) == 1 && "上海".equals(text(experts, R.id.region_tv)));

		lv.performItemClick(rowView(lv, 0), 1, 0);
		DoctorInfoActivity doctor = next(experts, DoctorInfoActivity.class);
		assertEquals("刘洋", text(doctor, R.id.doctor_name_tv));
		assertEquals("上海市东方医院", text(doctor, R.id.hospital_tv));
	}

	/** After a location fix in 浙江省杭州市: the expert doctors of the province 浙江, not of the city. */
	@Test
	public void expertDoctorsOfTheLocatedProvince() {
		((MainApplication) RuntimeEnvironment.getApplication()).onLocationChanged(new AMapLocation("lbs", "浙江省", "杭州市"));
		doctorTab();
		main.findViewById(R.id.expert_doctor_layout).performClick();
		ExpertDoctorListActivity experts = next(main, ExpertDoctorListActivity.class);
		// The label starts as 地区 and changes once the located region is applied.
		waitFor(() -> !"地区".equals(text(experts, R.id.region_tv)));
		// The label shows the province name 浙江 without its 省 suffix, not the city.
		assertEquals("浙江", text(experts, R.id.region_tv));
	}

	/** The Doctor tab's scanner reads a doctor's QR code into the profile; a foreign code is refused. */
	@Test
	public void doctorQrCodeOpensTheProfile() {
		CameraScanActivity scan = scanner();
		scan.onScanQRCodeSuccess("http://www.bloodpressure.example/doctor.html?doctor_id=3");
		ButlerDoctorInfoActivity info = next(scan, ButlerDoctorInfoActivity.class);
		waitFor(() -> "张建国".equals(text(info, R.id.doctor_name_tv)));
		// This button text belongs to a doctor the user has not applied to.
		assertEquals("申请成为我的医生", text(info, R.id.ralative_btn));

		// a code of a doctor the server does not know: the profile stays empty and its button does nothing
		CameraScanActivity unknown = scanner();
		// For doctor_id 999 the profile opens but the server finds no doctor.
		unknown.onScanQRCodeSuccess("http://www.bloodpressure.example/doctor.html?doctor_id=999");
		ButlerDoctorInfoActivity none = next(unknown, ButlerDoctorInfoActivity.class);
		waitFor(() -> "没有找到该医生".equals(ShadowToast.getTextOfLatestToast()));
		none.findViewById(R.id.ralative_btn).performClick();
		// With no doctor loaded, the button only repeats the toast and the screen stays open.
		assertFalse(none.isFinishing());
		assertEquals("没有找到该医生", ShadowToast.getTextOfLatestToast());

		CameraScanActivity other = scanner();
		// A code from another site is refused, and the scanner closes.
		other.onScanQRCodeSuccess("http://shop.example/item?id=3");
		assertEquals("此二维码非官方认证的二维码，请核实", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
	}

	/** The quick question with a photo goes to the Doctor tab; the chat waits for a doctor. */
	@Test
	public void quickQuestionWithPhoto() throws IOException {
		register();
		profile();
		FastAskDoctorActivity ask = fastAsk();
		answerAll(ask);
		ask.findViewById(R.id.case_layout).performClick();
		popupView(R.id.popup_take_photo).performClick();
		Intent capture = shadowOf(ask).getNextStartedActivityForResult().intent;
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(ask).receiveResult(capture, Activity.RESULT_OK, null);
		// Cycling the form through pause, stop, restart and resume lets it take in the photo just
		// delivered; the test then waits for Bimp.max to reach 1 before submitting.
		opened.get(ask).pause().stop().restart().resume();
		waitFor(() -> Bimp.max == 1);
		ask.findViewById(R.id.bt_submit).performClick();
		waitFor(() -> started(ask));

		MainActivity tab = next(ask, MainActivity.class);
		ListView records = tab.findViewById(R.id.record_lv);
		waitFor(() -> rows(records) == 1);
		assertEquals("快速提问", text(rowView(records, 0), R.id.item_name_tv));
		// The server stores a quick question as type "1", with the uploaded case photo.
		assertEquals("1", asks().get(0).get("type"));
		assertTrue(asks().get(0).get("cases_image").startsWith("http://server.example/bloodPress/file/"));
		records.performItemClick(rowView(records, 0), 1, 0);
		ChatListActivity chat = next(tab, ChatListActivity.class);
		ListView shown = chat.findViewById(R.id.chat_lv);
		waitFor(() -> rows(shown) == 2);
		// The first chat row repeats the form's answers and the second the description.
		assertEquals("睡眠良好", text(rowView(shown, 0), R.id.sleep_how_tv));
		assertEquals("头晕，早上血压160/100", text(rowView(shown, 1), R.id.right_text_tv));
		((EditText) chat.findViewById(R.id.content_et)).setText("还有别的问题");
		chat.findViewById(R.id.send_ib).performClick();
		// A quick question takes no further messages until a doctor has answered.
		assertEquals("请等待医生回复后，再发送咨询", ShadowToast.getTextOfLatestToast());
	}

	/** The quick question's checks: missing profile, each unanswered question, more than 3 photos. */
	@Test
	public void quickQuestionChecks() {
		register();
		FastAskDoctorActivity ask = fastAsk();
		ask.findViewById(R.id.bt_submit).performClick();
		// Submitting before the profile is filled is refused first, ahead of any question check.
		assertEquals("请补全用户个人信息，再进行提交", ShadowToast.getTextOfLatestToast());

		profile();
		FastAskDoctorActivity form = fastAsk();
		String[] messages = {"请选择高血压多久了", "请选择睡眠怎么样", "请选择饮食如何", "请选择是否经常感觉压力很大"};
		int[] layouts = {R.id.blood_press_date_layout, R.id.sleep_how_layout, R.id.food_how_layout, R.id.pressure_how_layout};
		// Each submit reports the first question still unanswered; the test then confirms that
		// picker's default. For example, in the first round the toast asks how long the high blood
		// pressure has lasted, and the date picker is answered; the last round handles stress.
		for (int i = 0; i < messages.length; i++) {
			form.findViewById(R.id.bt_submit).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			form.findViewById(layouts[i]).performClick();
			dialog().findViewById(R.id.picker_submit).performClick();
		}
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选择是否有其他的疾病", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.no_illness_cb).performClick();
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请选择都做过哪些检查", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.check_no_cb).performClick();
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("请填写详细描述", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.info_et)).setText("头晕");
		// Four paths in Bimp.drr are one more than the three-photo limit the form checks.
		for (int i = 0; i < 4; i++) {
			Bimp.drr.add("/sdcard/myimage/" + i + ".jpg");
		}
		form.findViewById(R.id.bt_submit).performClick();
		assertEquals("目前仅支持最多上传3张图片", ShadowToast.getTextOfLatestToast());
		// Bimp.drr is static, so it is emptied here to keep the four paths out of later tests.
		Bimp.drr.clear();
		// None of the refused submissions created a consultation on the server.
		assertTrue(asks().isEmpty());
	}

	/** The chat's rules: a recording is cut at 60 s; an ended consultation takes no more messages. */
	@Test
	public void chatLimitsAndEnd() throws IOException {
		register();
		ChatListActivity chat = consult("2");
		chat.findViewById(R.id.voice_tv).performClick();
		startRecording(chat, new byte[] {1, 2, 3});
		// a minute of recording has gone by on the screen's seconds counter
		ReflectionHelpers.setField(chat, "time", 60);
		waitFor(() -> "录音时间不能超过60S".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("点击开始", text(chat, R.id.chat_voice_tips_tv));

		ListView records = backToDoctorTab();
		waitFor(() -> rows(records) == 1);
		rowView(records, 0).findViewById(R.id.finish_btn).performClick();
		// Submits with the dialog's default choice, which still ends the consultation.
		dialog().findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		records.performItemClick(rowView(records, 0), 1, 0);
		ChatListActivity ended = next(main, ChatListActivity.class);
		// An ended consultation hides the text input and shows the ended button instead.
		assertEquals(View.GONE, ended.findViewById(R.id.text_layout).getVisibility());
		assertEquals(View.VISIBLE, ended.findViewById(R.id.ask_finish_btn).getVisibility());
		ended.findViewById(R.id.chat_voice_send_ib).performClick();
		assertEquals("此次咨询已结束，请重新开始", ShadowToast.getTextOfLatestToast());
	}

	/** A new user registers from the Personal tab with the code the SMS would carry, and comes back. */
	private void register() {
		main.findViewById(R.id.tab_personal_layout).performClick();
		// Waits for the Personal tab to show its login entry, since the tab's content may appear
		// after the click.
		waitFor(() -> main.findViewById(R.id.login_layout) != null);
		main.findViewById(R.id.login_layout).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		login.findViewById(R.id.register_ib).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		((EditText) register.findViewById(R.id.phone_et)).setText(phone);
		((EditText) register.findViewById(R.id.pwd_et)).setText("abc12345");
		register.findViewById(R.id.sms_get_btn).performClick();
		waitFor(() -> ShadowToast.showedToast(register.getString(R.string.verify_code_send_success)));
		((EditText) register.findViewById(R.id.verify_code_et)).setText(server.lastCode(phone));
		register.findViewById(R.id.register_btn).performClick();
		waitFor(() -> started(register));
		// Kept for profile(), which opens these profile screens only in the tests that need a
		// completed profile.
		supplyInfo = shadowOf(register).getNextStartedActivity();
		assertEquals(SupplyUserInfoOneActivity.class.getName(), supplyInfo.getComponent().getClassName());
	}

	/** The registration's next two steps: name, gender, birthday, history, a portrait, then height and weight. */
	private void profile() {
		SupplyUserInfoOneActivity one = open(SupplyUserInfoOneActivity.class, supplyInfo);
		((EditText) one.findViewById(R.id.pet_name_et)).setText("老张");
		one.findViewById(R.id.male_rb).performClick();
		one.findViewById(R.id.history_yes_rb).performClick();
		one.findViewById(R.id.birthday_tv).performClick();
		// Confirms the birthday picker's preset date.
		popupView(R.id.bt_sure).performClick();
		one.findViewById(R.id.head_iv).performClick();
		popupView(R.id.popup_pick_photo).performClick();
		Intent pick = shadowOf(one).getNextStartedActivityForResult().intent;
		// The gallery returns an image URI, and the app then asks for a crop.
		shadowOf(one).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(one).getNextStartedActivityForResult().intent;
		Bitmap portrait = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop result hands back a 150 by 150 bitmap in the "data" extra.
		shadowOf(one).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", portrait));
		one.findViewById(R.id.next_btn).performClick();
		SupplyUserInfoTwoActivity two = next(one, SupplyUserInfoTwoActivity.class);
		two.findViewById(R.id.finish_btn).performClick();
		waitFor(() -> started(two));
		assertEquals(MainActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
		// The nickname entered on the first screen is now in the app's stored user info.
		assertEquals("老张", GlobalValueManager.getInstance(two).getUserInfoList().get(0).pet_name);
	}

	/** The user applies to butler doctor n (1 or 2) from its profile; the application waits for the doctor. */
	private void apply(ButlerDoctorListActivity list, int n) {
		ListView lv = list.findViewById(R.id.butler_doctor_lv);
		waitFor(() -> rows(lv) == 2);
		// Tapping uses row index n - 1 with list position n + 1, so n = 2 taps row 1 at position
		// 3.
		lv.performItemClick(rowView(lv, n - 1), n + 1, 0);
		ButlerDoctorInfoActivity info = next(list, ButlerDoctorInfoActivity.class);
		info.findViewById(R.id.ralative_btn).performClick();
		((EditText) dialog().findViewById(R.id.remark_et)).setText("我是高血压患者，希望请您长期指导");
		dialog().findViewById(R.id.sure_btn).performClick();
		// The application stays pending until the doctor agrees through DoctorApi.
		waitFor(() -> ShadowToast.showedToast("申请已发送成功"));
	}

	/** The user applies to butler doctor n from the Doctor tab, the doctor agrees, and a tap on the doctor opens the chat. */
	private ChatListActivity consult(String n) {
		doctorTab();
		main.findViewById(R.id.bulter_doctor_layout).performClick();
		ButlerDoctorListActivity list = next(main, ButlerDoctorListActivity.class);
		// n is a string because the server's records and DoctorApi use string ids.
		apply(list, Integer.parseInt(n));
		assertTrue(DoctorApi.agree(server, userId(), n));
		ListView lv = list.findViewById(R.id.butler_doctor_lv);
		// Reloads the list so the doctor's new relation "1" is seen, and the tap then opens the
		// chat instead of the profile.
		list.onRefresh();
		waitFor(() -> "1".equals(((DoctorInfo) data(lv).getItem(Integer.parseInt(n) - 1)).getRelation()));
		lv.performItemClick(rowView(lv, Integer.parseInt(n) - 1), Integer.parseInt(n) + 1, 0);
		waitFor(() -> started(list));
		return next(list, ChatListActivity.class);
	}

	private ListView doctorTab() {
		main.findViewById(R.id.tab_ask_doctor_layout).performClick();
		// The tab's list may be created after the click, so the method waits for it to exist.
		waitFor(() -> main.findViewById(R.id.record_lv) != null);
		return main.findViewById(R.id.record_lv);
	}

	/** The user comes back to the main screen (which refreshes the Doctor tab). */
	private ListView backToDoctorTab() {
		// Replays main's lifecycle so its resume reloads the Doctor tab's records.
		opened.get(main).pause().stop().restart().resume();
		return doctorTab();
	}

	/** My doctors, opened from the Doctor tab, once loaded. */
	private RecyclerView myDoctors() {
		main.findViewById(R.id.my_doctor_layout).performClick();
		MyDoctorActivity mine = next(main, MyDoctorActivity.class);
		RecyclerView rv = mine.findViewById(R.id.my_doctor_rv);
		// Waits for a row that is laid out as well as loaded, because doctorRow needs a view
		// holder for position 0.
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
		return rv;
	}

	private static View doctorRow(RecyclerView rv, int i) {
		// Finds the holder only for a row that is laid out; for any other row it returns null and
		// this call fails.
		return rv.findViewHolderForAdapterPosition(i).itemView;
	}

	private FastAskDoctorActivity fastAsk() {
		main.findViewById(R.id.tab_home_layout).performClick();
		waitFor(() -> main.findViewById(R.id.fast_ask_doctor_btn) != null);
		// The quick-question form is reached from the Home tab's button.
		main.findViewById(R.id.fast_ask_doctor_btn).performClick();
		return next(main, FastAskDoctorActivity.class);
	}

	/** Every question of the form answered with a picker's choice or a box, and the description. */
	private void answerAll(FastAskDoctorActivity ask) {
		// Confirms each picker's default choice, the same four pickers quickQuestionChecks walks
		// in order.
		for (int id : new int[] {R.id.blood_press_date_layout, R.id.sleep_how_layout, R.id.food_how_layout, R.id.pressure_how_layout}) {
			ask.findViewById(id).performClick();
			dialog().findViewById(R.id.picker_submit).performClick();
		}
		ask.findViewById(R.id.diabetes_cb).performClick();
		ask.findViewById(R.id.check_glucose_cb).performClick();
		((EditText) ask.findViewById(R.id.info_et)).setText("头晕，早上血压160/100");
	}

	/** The Doctor tab's scan button, its camera permissions granted: the scanner for doctors' codes. */
	private CameraScanActivity scanner() {
		doctorTab();
		main.findViewById(R.id.scan_ib).performClick();
		// Grants the camera permission the scan button asked for before the scanner screen is
		// started.
		allow(main);
		waitFor(() -> started(main));
		CameraScanActivity scan = next(main, CameraScanActivity.class);
		// The flag 1 is what the Doctor tab's scan button passes to the scanner.
		assertEquals(1, scan.getIntent().getIntExtra("flag", 0));
		return scan;
	}

	/** Starts and stops a recording (its permissions granted); the test speaks the bytes into the recorder's file. */
	private static void record(ChatListActivity chat, byte[] sound) throws IOException {
		startRecording(chat, sound);
		// The second click stops the recording, which may ask for permission again.
		chat.findViewById(R.id.record_voice_ib).performClick();
		allow(chat);
		waitFor(() -> "点击开始".equals(text(chat, R.id.chat_voice_tips_tv)));
	}

	private static void startRecording(ChatListActivity chat, byte[] sound) throws IOException {
		chat.findViewById(R.id.record_voice_ib).performClick();
		allow(chat);
		waitFor(() -> "点击停止".equals(text(chat, R.id.chat_voice_tips_tv)));
		// Reads the screen's private recorder to find its output file, then writes the sound there
		// before the message is sent.
		write(new File(((AudioRecord) ReflectionHelpers.getField(chat, "audioRecord")).fileName), sound);
	}

	private int userId() {
		// Finds the user by the phone_number column, so it works only after register() has created
		// the account.
		return server.store().findUser("phone_number", phone).id;
	}

	private List<Map<String, String>> asks() {
		// Consultation records on the server, in the order the store returns them.
		return server.store().records(userId(), "ask");
	}

	private List<Map<String, String>> relations() {
		// Relationship records, pending or agreed, between the user and doctors.
		return server.store().records(userId(), "doctor");
	}

	/** The screen that `from` started (past the system's permission requests), created and shown. */
	private <T extends Activity> T next(Context from, Class<T> type) {
		// started drops any permission requests still queued, so the Intent taken next is the
		// screen itself.
		assertTrue("no screen started", started((Activity) from));
		Intent intent = shadowOf((Activity) from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** The user allows what the screen asked for, in the system's permission dialog. */
	private static void allow(Activity a) {
		Intent request;
		do {
			// Every Intent before the permission request is taken off the queue and dropped.
			request = shadowOf(a).getNextStartedActivity();
			assertNotNull("no permission asked for", request);
		} while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// The results are an array of zeros, which is PackageManager.PERMISSION_GRANTED for each
		// requested name.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
	}

	/** Whether the activity has started a screen (the permission requests it made are let by). */
	private static boolean started(Activity a) {
		// Permission requests are Intents with an action and no component, so only these are
		// dropped; peek leaves the screen Intent queued for next.
		while (shadowOf(a).peekNextStartedActivity() != null && shadowOf(a).peekNextStartedActivity().getComponent() == null) {
			shadowOf(a).getNextStartedActivity();
		}
		return shadowOf(a).peekNextStartedActivity() != null;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume until it is visible.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.put(c.get(), c);
		return c.get();
	}

	private static Dialog dialog() {
		// Fails the test at once when no dialog has been shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	private static View popupView(int id) {
		// Only the most recent popup is found, so it must be the one just opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(id);
	}

	private static ListAdapter data(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Lists with headers wrap their adapter, and the data rows sit in the wrapped adapter.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView lv) {
		// A list with no adapter yet counts as empty, so waitFor can poll it while the data loads.
		return data(lv) == null ? 0 : data(lv).getCount();
	}

	private static View rowView(ListView lv, int i) {
		// Passing no convertView builds a fresh row from the adapter's current data.
		return data(lv).getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** What a camera writes: a small JPEG. */
	private static void photo(File file) throws IOException {
		// Fills a 64 by 48 bitmap with one colour and saves it as a JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		// The camera's target folder may not exist yet, so it is created first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void write(File file, byte[] bytes) throws IOException {
		// Creates the recorder's folder if needed, then writes over any file already there.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
