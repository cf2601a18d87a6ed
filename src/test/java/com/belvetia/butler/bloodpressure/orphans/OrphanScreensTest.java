/*
 * Robolectric tests that open screens nothing else in the app starts, either directly or, for
 * fragments, inside a plain FragmentActivity host. Each test signs up a user on a BackendServer
 * shared by the class and writes records into its store through add. It then checks that the
 * screen lists those records, shows the expected text, or passes a result back to the screen that
 * started it. The private open helper hands each test the window's decor view, so findViewById
 * covers the whole window. Because the app loads its data off the main thread, most checks go
 * through AppStart.waitFor rather than asserting straight away.
 */
package com.belvetia.butler.bloodpressure.orphans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.support.v4.app.FragmentActivity;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.DoctorInfo;
import com.belvetia.bloodpressure.rpc.GoodsInfo;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.bloodpressure.rpc.AskDoctor;
import com.belvetia.bloodpressure.rpc.Question;
import com.belvetia.butler.bloodpressure.activity.*;
import com.belvetia.butler.bloodpressure.bp.CuffTest;
import com.belvetia.butler.bloodpressure.bean.QaInfo;
import com.belvetia.butler.bloodpressure.fragment.*;
import com.belvetia.butler.bloodpressure.task.AskDoctorTask;
import com.belvetia.butler.bloodpressure.service.MessageReceiver;
import com.belvetia.butler.bloodpressure.viewimage.PicDetailActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.util.AESUtil;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The program's screens that nothing starts, each opened directly with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

	/**
	 * Started once in startServer and read by every test and by add, so records written in one
	 * test stay in the store for the tests that follow.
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

	/** The ask form shows the user's profile, goes on to the additional info, whose drug history comes from the user's records. */
	@Test
	public void askFormAdditionalInfoAndDrugHistory() {
		// Each test resets the app with freshInstall and signs up its own phone number, so the
		// tests do not share an account.
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000151");
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> row = new HashMap<String, String>();
		// nextId gives each record its own id in the "medicine_record" table.
		row.put("id", String.valueOf(server.store().nextId("medicine_record")));
		row.put("name", "硝苯地平");
		row.put("pinlv", "每日2次");
		row.put("jiliang", "1片");
		row.put("remark", "");
		// 86400 seconds is one day. The drug runs from three days ago to ten days ahead, so it
		// falls inside the week chosen below.
		row.put("begin_time", String.valueOf(now - 3 * 86400));
		row.put("end_time", String.valueOf(now + 10 * 86400));
		// Records are filed under the main user's id, which Accounts.mainId returns as a string.
		server.store().records(Integer.parseInt(Accounts.mainId()), "medicine_record").add(row);

		DoctorInfo doctor = new DoctorInfo().setId(7).setName("王医生");
		Activity form = Robolectric.buildActivity(AskDoctorFormActivity.class,
				new Intent().putExtra("doctorInfo", doctor)).setup().get();
		// The form fills in the sex from the signed-up user's profile; the expected text is "性别：
		// 女".
		assertEquals("性别： 女", ((TextView) form.findViewById(R.id.tv_sex)).getText().toString());
		((EditText) form.findViewById(R.id.et_illness_description)).setText("头晕");
		((EditText) form.findViewById(R.id.et_help_from_doctor)).setText("要不要换药");
		form.findViewById(R.id.bt_next_page).performClick();
		// The next button starts the additional-info screen, which Accounts.next builds from that
		// started intent.
		Activity info = Accounts.next(form, AdditionalInfoActivity.class).get();

		info.findViewById(R.id.bt_pill_condition).performClick();
		Intent pill = shadowOf(info).getNextStartedActivity();
		// The screen is built from the very intent the pill button started, so it gets the extras
		// the info screen put there.
		Activity history = Robolectric.buildActivity(DrugHistorySearchActivity.class, pill).setup().get();
		// The history screen opens its date dialog after setup, so the test waits for that dialog
		// before clicking it.
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BpDataDateDialog);
		Dialog dates = ShadowDialog.getLatestDialog();
		// The week range covers the record's dates, so the list ends up with one group.
		dates.findViewById(R.id.week_btn).performClick();
		ExpandableListView list = history.findViewById(R.id.search_drughistory_lv);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		history.findViewById(R.id.mydrug_sure_ib).performClick();
		assertTrue(history.isFinishing());
		// The history screen's result is fed back to the info screen under the same intent, as if
		// the drug history screen had returned normally.
		shadowOf(info).receiveResult(pill, Activity.RESULT_OK, shadowOf(history).getResultIntent());
		LinearLayout drugs = info.findViewById(R.id.ll_drug_using_history);
		assertEquals(1, drugs.getChildCount());
		assertEquals("硝苯地平", ((TextView) drugs.getChildAt(0).findViewById(R.id.tv_drug_name)).getText().toString());
	}

	/** The older account screens: the account shows the user's phone from the server; the legacy find-password and registration steps open. */
	@Test
	public void accountScreens() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000152");
		Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView phone = account.findViewById(R.id.tv_account_mobilephone);
		// The phone number arrives from the server after setup, so the test polls until the text
		// matches.
		AppStart.waitFor(() -> "13800000152".contentEquals(phone.getText()));
		assertNotNull(Robolectric.buildActivity(FindPwdActivity.class).setup().get().findViewById(R.id.find_btn));
		Activity register = Robolectric.buildActivity(RegisterTwoActivity.class, new Intent().putExtra("phone", "13800000153")).setup().get();
		register.findViewById(R.id.get_verify_code_btn).performClick();
		// Pressing the button makes the screen ask the server for a code for 13800000153; a stored
		// code proves the request got through.
		AppStart.waitFor(() -> server.lastCode("13800000153") != null);
	}

	/** The old points mall with the user's points, its goods screen, the old order form offering them, the old orders list. */
	@Test
	public void mallScreens() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000154");
		// Puts 120 points on the user's server record before the mall loads it.
		server.store().user(Integer.parseInt(Accounts.mainId())).info.put("points", "120");
		Activity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		TextView score = mall.findViewById(R.id.score_tv);
		AppStart.waitFor(() -> "120".contentEquals(score.getText()));
		Activity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("goodsinfo",
				new GoodsInfo().setGoods_id(101).setGoods_name("上臂式电子血压计").setPrice(199).setJifen_num(500))).setup().get();
		TextView points = pay.findViewById(R.id.tv_jifen);
		// The order form offers all 120 points and shows them as worth 1.2 yuan.
		AppStart.waitFor(() -> "可用120积分 抵1.2元".contentEquals(points.getText()));
		assertNotNull(Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.order_lv));
		// the points goods screen hands the bought order back to the points mall
		Activity goods = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("goodsinfo",
				new com.belvetia.butler.bloodpressure.bean.GoodsInfo())).setup().get();
		goods.findViewById(R.id.bt_go_to_buy).performClick();
		// Returning RESULT_OK with a trade_no to the goods screen makes it finish with that
		// trade_no in its own result.
		shadowOf(goods).receiveResult(shadowOf(goods).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("trade_no", "1"));
		assertTrue(goods.isFinishing());
		assertEquals("1", shadowOf(goods).getResultIntent().getStringExtra("trade_no"));
	}

	/** The rest: the knowledge list from the server, the cuff screen's backup (its connection closed with the screen), the picture viewer, the older push receiver. */
	@Test
	public void otherScreens() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000155");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its list view can be found on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BpKnowledgeFragment()).commitNow();
		ListView tips = host.findViewById(R.id.bp_knowledge_lv);
		AppStart.waitFor(() -> Accounts.rows(tips) == 3);

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is turned on so the cuff screen goes ahead and connects.
		shadowOf(adapter).setEnabled(true);
		ActivityController<YuYueBluetoothMeasureActivityBackup> cuff = Robolectric.buildActivity(YuYueBluetoothMeasureActivityBackup.class).setup();
		assertEquals(4, ((ViewGroup) cuff.get().findViewById(R.id.point_layout)).getChildCount());
		BluetoothDevice device = CuffTest.advertise("00:11:22:33:44:55");
		// Taken after advertise; the first GATT on the advertised device is the one the screen
		// opened.
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		// Destroying the screen must close that GATT connection.
		cuff.destroy();
		assertTrue(shadowOf(gatt).isClosed());
		Activity pictures = Robolectric.buildActivity(PicDetailActivity.class, new Intent().putStringArrayListExtra("urls",
				new ArrayList<String>(Arrays.asList("http://server.example/image/goods101.png")))).setup().get();
		// One URL in "urls" gives one child in the picture flipper.
		assertEquals(1, ((ViewFlipper) pictures.findViewById(R.id.pic_viewflipper)).getChildCount());

		MiPushMessage message = new MiPushMessage();
		message.setContent("type=05");
		// A push whose content is "type=05" makes the receiver start MyMessageActivity from the
		// application context.
		new MessageReceiver().onReceiveMessage(RuntimeEnvironment.getApplication(), message);
		assertEquals(MyMessageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Screens of the stand-in's data, each opened directly: its list filled or its text shown. */
	@Test
	public void screensShowServerData() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000156");
		// Records for each list screen in the table below are stored under this id.
		int user = Integer.parseInt(Accounts.mainId());
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		add(user, "reading", "id", "" + server.store().nextId("reading"), "time", now, "high_press", "135",
				"low_press", "85", "heart_rate", "70", "remark", "", "level", "2", "data_type", "0", "device_no", "", "weight", "", "user_id", "" + user);
		for (String kind : new String[] {"system_message", "question_message"}) {
			add(user, kind, "id", "" + server.store().nextId("message"), "cate", "1", "title", "消息", "summary", "摘要", "content", "",
					"url", "", "time", now, "question_id", "0", "read_status", "0");
		}
		add(user, "step", "step_id", "" + server.store().nextId("step"), "time", now, "count", "6000", "user_id", "" + user);
		add(user, "exchange", "amount", "500", "time", now, "content", "上臂式电子血压计", "status", "1", "reason", "");
		add(user, "wallet", "id", "" + server.store().nextId("wallet"), "cate", "4", "amount", "5.00", "content", "红包奖励", "status", "1", "time", now);
		// The time with "000" added is milliseconds; the other values follow it, separated by "&".
		add(user, "self_management", "content", now + "000&140&90&135&85&18.5&24&22.5&170&65", "time", now);
		new AskDoctorTask(RuntimeEnvironment.getApplication(), new AskDoctor().setDoctor_id(7).setDescript("头晕")
				.setMr_list(new ArrayList<>()).setBl_list(new ArrayList<>())).execute();
		// The task runs off the main thread, so the test waits until the server has stored the
		// ask.
		AppStart.waitFor(() -> !server.store().records(user, "ask_doctor").isEmpty());
		int ask = Integer.parseInt(server.store().records(user, "ask_doctor").get(0).get("id"));
		// Marks external storage as mounted for HealthExerciseActivity in the table.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each row holds a screen, its intent or null, a view id, and either the text that view
		// must show or null, meaning the view is a list that must get at least one row.
		Object[][] screens = {
			{BpListViewActivity.class, null, R.id.bp_data_lv, null},
			{BpListViewVerticalActivity.class, null, R.id.bp_data_lv_vertical, null},
			{BulterMessageListActivity.class, null, R.id.bulter_msg_lv, null},
			{CommunityMessageActivity.class, null, R.id.community_msg_lv, null},
			{SelectDrugActivity.class, null, R.id.lv_drug_list, null},
			{JiFenMallActivity.class, null, R.id.integral_mall_lv, null},
			{DailySelfManageHistoryActivity.class, null, R.id.lv_history, null},
			{StepHistoryLvActivity.class, null, R.id.step_history_lv, null},
			{HealthExerciseActivity.class, new Intent().putExtra("path", "1.mp4"), R.id.lv_action_list, null},
			{ExchangeRecordFragment.class, null, R.id.lv_exchange_record, null},
			{FanxianRecordFragment.class, null, R.id.lv_fanxian_record, null},
			{SmallTipsDetailsActivity.class, new Intent().putExtra("tipid", 1), R.id.tips_title_tv, "高血压患者每天该测几次血压"},
			{AskContentActivity.class, new Intent().putExtra("id", ask), R.id.et_illness_description, "头晕"},
			{YuyueActivity.class, new Intent().putExtra("goodsinfo", new GoodsInfo().setGoods_id(101).setGoods_name("上臂式电子血压计")),
				R.id.tv_goods_title, "上臂式电子血压计"},
		};
		for (Object[] screen : screens) {
			View shown = open((Class<?>) screen[0], (Intent) screen[1]).findViewById((Integer) screen[2]);
			// Polls until each screen has loaded: with a null text the list must have rows,
			// otherwise the TextView must show that text.
			AppStart.waitFor(() -> screen[3] == null ? Accounts.rows((ListView) shown) > 0 : ((String) screen[3]).contentEquals(((TextView) shown).getText()));
		}
		// 足浴方法：列表中的一项带着 "&&&&&&" 分开的两段内容打开详情与理疗设置
		ListView methods = open(ZuyuMethodActivity.class, null).findViewById(R.id.lv_zuyu_method);
		// Both foot-bath methods come from the server, so the test waits for two rows.
		AppStart.waitFor(() -> Accounts.rows(methods) == 2);
		// The position skips any header rows, so the first real item is taken; it is handed on as
		// a Serializable extra.
		Serializable method = (Serializable) methods.getItemAtPosition(methods.getHeaderViewsCount());
		TextView part = open(ZuyuDetailActivity.class, new Intent().putExtra("zuyu", method)).findViewById(R.id.tv_zuyu_content);
		assertEquals("艾叶30克，红花10克", part.getText().toString());
		// The same item passed as "commontext" opens the treatment settings with their submit
		// button.
		assertNotNull(open(TreatmentSettingActivity.class, new Intent().putExtra("commontext", method)).findViewById(R.id.bt_submit));
	}

	/** The other screens open with their layout from the extras their code reads (hosted fragments with their host). */
	@Test
	public void screensOpen() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000157");
		Bundle qa = new Bundle();
		qa.putSerializable("qa", new QaInfo());
		Bundle question = new Bundle();
		question.putSerializable("question", new Question());
		String page = "http://server.example/image/knowledge1.png";
		// Each row holds a screen, its extras or null, and a view it must have once set up; some
		// screens appear twice to check more than one view.
		Object[][] screens = {
			{BindPhoneActivity.class, null, R.id.get_identifying_code_btn},
			{SingleImageActivity.class, new Intent().putExtra("url", page), R.id.iv_photo},
			{BackIntroduceActivity.class, null, R.id.wv_content},
			{RuleActivity.class, new Intent().putExtra("url", page), R.id.wv_content},
			{WebViewActivity.class, new Intent().putExtra("url", page).putExtra("title", "标题"), R.id.wv_content},
			{DemoActivity.class, null, R.id.xlv},
			{CustomBaseActivity.class, null, android.R.id.content},
			{ReferenceLinkingActivity.class, null, android.R.id.content},
			{GroupChatMessageActivity.class, null, R.id.chat_msg_lv},
			{ButlerDoctorChatActivity.class, new Intent().putExtra("flag", "1").putExtra("ask_id", "1")
				.putExtra("di", new com.belvetia.butler.bloodpressure.bean.DoctorInfo()).putExtra("chatList", new ArrayList<>()), R.id.chat_lv},
			{CustomHealthReportActivity.class, new Intent().putIntegerArrayListExtra("case", new ArrayList<>(Arrays.asList(1)))
				.putIntegerArrayListExtra("risk", new ArrayList<>(Arrays.asList(1))), R.id.custom_case_tv},
			{MoreInfoActivity.class, null, R.id.rb_eight_option_1},
			{MoreInfoActivity.class, null, R.id.rb_five_option_1},
			{MoreInfoActivity.class, null, R.id.rb_eleven_option_1},
			{ResetPwdActivity.class, new Intent().putExtra("phone", "13800000157").putExtra("code", "1"), R.id.reset_pwd_commit_btn},
			{HealthKnowledgeSearchActivity.class, null, R.id.search_healthknowledge_lv},
			{HealthReportDetailsActivity.class, new Intent().putExtra("message", page), R.id.wv_content},
			{RaiseAnswerActivity.class, new Intent().putExtras(qa), R.id.et_raise},
			{JiFenActivity.class, null, R.id.lv_jifen_task},
			{GoodsDetailActivity.class, new Intent().putExtra("goodsinfo", new com.belvetia.butler.bloodpressure.bean.GoodsInfo()), R.id.bt_go_to_buy},
			{HuoDongActivity.class, new Intent().putExtra("url", page), R.id.tv_title},
			{AddFamilyActivity.class, null, R.id.et_phone},
			{PrivateMesActivity.class, new Intent().putExtras(question), R.id.et_sentmes},
			{RecordActivity.class, null, R.id.tv_time},
			{RegisterThreeActivity.class, new Intent().putExtra("phone", "13800000158").putExtra("code", "1"), R.id.register_pwd_et},
			{StepCounterActivity.class, null, R.id.step_btn},
			{DailySelfManageActivity.class, null, R.id.et_height},
			{DailySelfManageActivity.class, null, R.id.ll_recover_1},
			{DailySelfManageDetailActivity.class, null, android.R.id.content},
			{FoodAndDrinkActivity.class, null, R.id.wv_content},
			{VideoActivity.class, new Intent().putExtra("path", new String[] {"1.mp4"}), R.id.videoView},
			{AboutVideoFragment.class, null, R.id.about_video_lv},
			{ExpertAdviceFragment.class, null, R.id.expert_advice_lv},
			{HealthRecipesFragment.class, null, R.id.health_recipes_lv},
		};
		for (Object[] screen : screens) {
			// The simple class name is the failure message, so a failing row names its screen.
			assertNotNull(((Class<?>) screen[0]).getSimpleName(), open((Class<?>) screen[0], (Intent) screen[1]).findViewById((Integer) screen[2]));
		}
	}

	/** 每日自我管理 on an install without the user's profile opens; a height that is no number gives a BMI of 0. */
	@Test
	public void dailySelfManageWithoutProfile() {
		// No signUp here, so the screen opens without a user profile.
		Accounts.freshInstall();
		Activity manage = Robolectric.buildActivity(DailySelfManageActivity.class).setup().get();
		Accounts.view(manage, R.id.et_height);
		Accounts.type(manage, R.id.et_weight, "65");
		// Weight 65 with the height "abc" gives a BMI shown as "0" instead of a failure.
		Accounts.type(manage, R.id.et_height, "abc");
		assertEquals("0", ((TextView) manage.findViewById(R.id.et_today_bmi)).getText().toString());
	}

	/** 保健操 with no SD card: the exercises from the server are listed. */
	@Test
	public void healthExerciseWithoutSdCard() {
		Accounts.freshInstall();
		// With storage removed, the exercise list still fills from the server.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView actions = open(HealthExerciseActivity.class, new Intent().putExtra("path", "1.mp4")).findViewById(R.id.lv_action_list);
		AppStart.waitFor(() -> Accounts.rows(actions) == 2);
		// The first row's view is built straight from the adapter to read its name.
		assertEquals("降压操", ((TextView) actions.getAdapter().getView(0, null, actions).findViewById(R.id.tv_video_name)).getText().toString());
	}

	/**
	 * The toolbox's ask-a-doctor tile opens AskDoctorActivity with its two pages; the ask history lists
	 * the user's consultation, whose counseling room shows its messages and sends a typed one.
	 */
	@Test
	public void askDoctorHistoryAndCounselingRoom() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000161");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolboxFragment()).commitNow();
		// The toolbox's ask-a-doctor tile starts the next screen, which Accounts.next builds.
		host.findViewById(R.id.toolbox_warning_layout).performClick();
		Activity askDoctor = Accounts.next(host);
		assertNotNull(Accounts.view(askDoctor, R.id.expert_doctor_layout));
		assertNotNull(Accounts.view(askDoctor, R.id.ask_hostory_lv));

		int user = Integer.parseInt(Accounts.mainId());
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		String askId = String.valueOf(server.store().nextId("ask"));
		// An ask with one chat message stored under "chat_" plus the ask id, the key the
		// counseling room uses to find its messages.
		add(user, "ask", "ask_id", askId, "doctor_id", "0", "name", "管家医师", "head_portrait", "", "hospital", "",
				"doctor_type", "0", "content", "血压偏高怎么办", "time", now, "status", "0", "end_time", "0", "type", "0", "comment_status", "0");
		add(user, "chat_" + askId, "chat_id", String.valueOf(server.store().nextId("chat")), "type", "1",
				"content", "血压偏高怎么办", "small_image", "", "time", now, "belongTo", "1", "read", "1");
		Activity withAsk = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
		ListView asks = withAsk.findViewById(R.id.record_lv);
		AppStart.waitFor(() -> Accounts.rows(asks) == 1);
		// With one ask loaded, the empty-record layout stays hidden.
		assertEquals(View.GONE, withAsk.findViewById(R.id.no_record_layout).getVisibility());
		FragmentActivity historyHost = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		historyHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AskHostoryFragment()).commitNow();
		ListView history = historyHost.findViewById(R.id.ask_hostory_lv);
		AppStart.waitFor(() -> Accounts.rows(history) == 1);

		Accounts.clickRow(history, 0);
		// Clicking the ask's row opens the counseling room, which shows the ask's content after
		// "咨询内容:".
		Activity room = Accounts.next(historyHost);
		assertEquals("咨询内容:血压偏高怎么办", ((TextView) room.findViewById(R.id.tv_ask_content_in_chat)).getText().toString());
		ListView chat = room.findViewById(R.id.chat_lv);
		AppStart.waitFor(() -> Accounts.rows(chat) == 1);
		Accounts.type(room, R.id.counseling_room_ask_et, "早上量了150/95");
		// Sending shows "发送成功". The message is added to the list on screen and stored as the
		// second chat record on the server.
		assertEquals("发送成功", Accounts.toast(room, R.id.counseling_room_send_tv));
		assertEquals(2, Accounts.rows(chat));
		assertEquals("早上量了150/95", server.store().records(user, "chat_" + askId).get(1).get("content"));
	}

	/** My doctors lists the doctors the user has; the health pages show the plans, the plan in use and the foot-bath course set. */
	@Test
	public void myDoctorsAndHealthPlans() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000162");
		int user = Integer.parseInt(Accounts.mainId());
		// The user's link to doctor 1; the list below shows that doctor.
		add(user, "doctor", "doctor_id", "1", "relation", "1", "remark", "");
		// Stored under user 0, with the user named in its user_id field.
		add(0, "health_plan_user", "plan_id", "3", "user_id", String.valueOf(user));
		Bundle args = new Bundle();
		// ask_content goes to the fragment as an argument and is shown later in the counseling
		// room opened from a doctor's row.
		args.putString("ask_content", "头晕");
		MyDoctorFragment doctors = new MyDoctorFragment();
		doctors.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, doctors).commitNow();
		ListView doctorList = host.findViewById(R.id.my_doctor_lv);
		AppStart.waitFor(() -> Accounts.rows(doctorList) == 1);
		assertEquals(1, ((DoctorInfo) doctorList.getItemAtPosition(doctorList.getHeaderViewsCount())).getId());

		Activity course = Robolectric.buildActivity(TreatmentSettingActivity.class, new Intent().putExtra("commontext",
				new com.belvetia.bloodpressure.rpc.CommonText().setArgs_id(1).setTitle("艾叶泡脚"))).setup().get();
		// Lets background work settle for a second before and after submitting, so the course is
		// saved before the health page reads it.
		AppStart.idle(Duration.ofSeconds(1));
		assertEquals("疗程设置成功", Accounts.toast(course, R.id.bt_submit));
		AppStart.idle(Duration.ofSeconds(1));

		// Opened through open, so the fragment sits in a plain host and the decor view is
		// searched.
		View health = open(HealthyFragment.class, null);
		AppStart.waitFor(() -> health.findViewById(R.id.lv_everyday_task) != null);
		LinearLayout left = health.findViewById(R.id.layout01), right = health.findViewById(R.id.layout02);
		// The plans are split between two columns, four in total.
		AppStart.waitFor(() -> left.getChildCount() + right.getChildCount() == 4);
		LinearLayout inUse = health.findViewById(R.id.ll_my_method);
		AppStart.waitFor(() -> inUse.getChildCount() == 1);
		assertEquals("外出计步", ((TextView) inUse.getChildAt(0).findViewById(R.id.tv_method_title)).getText().toString());
		ListView tasks = health.findViewById(R.id.lv_everyday_task);
		AppStart.waitFor(() -> Accounts.rows(tasks) == 1);
		// The task set above shows as its kind followed by the course title, "艾叶泡脚".
		assertEquals("足浴疗法:艾叶泡脚", ((TextView) tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.tv_left)).getText().toString());
		// a doctor's row opens the counseling room with the text the page was given
		Accounts.clickRow(doctorList, 0);
		assertEquals("咨询内容:头晕", ((TextView) Accounts.next(host).findViewById(R.id.tv_ask_content_in_chat)).getText().toString());
	}

	/** A measurement's result: the week's readings and weights from the local database give both trends; the measuring reminder is shown. */
	@Test
	public void measureResult() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000163");
		// Readings are stored against the member id the app keeps under "key_user_id".
		String member = GlobalValueManager.getInstance(Accounts.app()).getString(Accounts.app(), "key_user_id");
		add(Integer.parseInt(Accounts.mainId()), "remind", "remind_id", "1", "title", "测量血压", "remind_time", "08:00",
				"isRemind", "1", "type", "1", "content", "", "repeat", "", "remind_type", "", "begin_time", "", "repeat_type", "", "remark", "");
		long today = System.currentTimeMillis() / 1000;
		String[][] week = {{"120", "80", "70"}, {"150", "95", "72"}};
		for (int day = 0; day < week.length; day++) {
			com.belvetia.butler.bloodpressure.bean.BloodPressInfo reading = new com.belvetia.butler.bloodpressure.bean.BloodPressInfo();
			// stored as the app stores a reading's time, in seconds
			reading.setTime(String.valueOf(AESUtil.getStringToDates(AESUtil.getDateToString(today - (1 - day) * 86400) + " 09:00")));
			reading.setHigh_press(week[day][0]);
			reading.setLow_press(week[day][1]);
			reading.setHeart_rate("70");
			// The weight column goes from 70 to 72 as the pressure goes from 120/80 to 150/95, so
			// both trends come out rising.
			reading.setWeight(week[day][2]);
			reading.setUser_id(member);
			DataBaseManager.getInstance(Accounts.app()).addUnUploadBloodPress(reading);
		}
		Activity result = Robolectric.buildActivity(MeasureResultActivity.class, new Intent().putExtra("bpInfo",
				new com.belvetia.bloodpressure.rpc.BloodPressInfo().setHigh_press("150").setLow_press("95").setHeart_rate("70").setLevel((byte) 3)))
				.setup().get();
		// 55 is 150 minus 95, the high minus the low pressure of the reading passed in.
		assertEquals("55", ((TextView) result.findViewById(R.id.mr_hlp_tv)).getText().toString());
		assertEquals("上升趋势", ((TextView) result.findViewById(R.id.mr_bp_trend_tv)).getText().toString());
		assertEquals("上升趋势", ((TextView) result.findViewById(R.id.mr_weight_trend_tv)).getText().toString());
		TextView tips = result.findViewById(R.id.mr_tips_tv);
		// The reminder stored above is loaded later and shown as its time followed by its title.
		AppStart.waitFor(() -> "08:00 测量血压".contentEquals(tips.getText()));
	}

	/** A screen (or a fragment in a plain host) started with these extras; its window's view. */
	private static View open(Class<?> screen, Intent extras) {
		// A null extras becomes an empty Intent, so table rows may leave it out.
		Intent intent = extras == null ? new Intent() : extras;
		if (Activity.class.isAssignableFrom(screen)) {
			// Activities are built with the intent as given; only their decor view is returned.
			return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get().getWindow().getDecorView();
		}
		// A fragment is placed in a plain host started with the intent, so the fragment can read
		// those extras from its host.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, (Fragment) ReflectionHelpers.callConstructor(screen)).commitNow();
		return host.getWindow().getDecorView();
	}

	/** Keeps a record of the user in the stand-in's store, from key, value pairs. */
	private static void add(int user, String kind, String... pairs) {
		Map<String, String> row = new HashMap<String, String>();
		// Keys and values alternate; with an odd count of arguments the read of pairs[i + 1] runs
		// past the end of the array, and a repeated key keeps its last value.
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		// The row joins the user's list of that kind, after any records already there.
		server.store().records(user, kind).add(row);
	}
}
