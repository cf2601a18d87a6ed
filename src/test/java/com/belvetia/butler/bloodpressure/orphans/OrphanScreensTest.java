package com.belvetia.butler.bloodpressure.orphans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.belvetia.butler.bloodpressure.activity.AccountActivity;
import com.belvetia.butler.bloodpressure.activity.AdditionalInfoActivity;
import com.belvetia.butler.bloodpressure.activity.AskDoctorFormActivity;
import com.belvetia.butler.bloodpressure.activity.DrugHistorySearchActivity;
import com.belvetia.butler.bloodpressure.activity.FindPwdActivity;
import com.belvetia.butler.bloodpressure.activity.IntegralMallActivity;
import com.belvetia.butler.bloodpressure.activity.MyMessageActivity;
import com.belvetia.butler.bloodpressure.activity.MyOrderActivity;
import com.belvetia.butler.bloodpressure.activity.PayActivity;
import com.belvetia.butler.bloodpressure.activity.RegisterTwoActivity;
import com.belvetia.butler.bloodpressure.activity.YuYueBluetoothMeasureActivityBackup;
import com.belvetia.butler.bloodpressure.fragment.BpKnowledgeFragment;
import com.belvetia.butler.bloodpressure.service.MessageReceiver;
import com.belvetia.butler.bloodpressure.viewimage.PicDetailActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.belvetia.butler.bloodpressure.dialog.BpDataDateDialog;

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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The program's screens that nothing starts, each opened directly with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {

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
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000151");
		long now = System.currentTimeMillis() / 1000;
		Map<String, String> row = new HashMap<String, String>();
		row.put("id", String.valueOf(server.store().nextId("medicine_record")));
		row.put("name", "硝苯地平");
		row.put("pinlv", "每日2次");
		row.put("jiliang", "1片");
		row.put("remark", "");
		row.put("begin_time", String.valueOf(now - 3 * 86400));
		row.put("end_time", String.valueOf(now + 10 * 86400));
		server.store().records(Integer.parseInt(Accounts.mainId()), "medicine_record").add(row);

		DoctorInfo doctor = new DoctorInfo().setId(7).setName("王医生");
		Activity form = Robolectric.buildActivity(AskDoctorFormActivity.class,
				new Intent().putExtra("doctorInfo", doctor)).setup().get();
		assertEquals("性别： 女", ((TextView) form.findViewById(R.id.tv_sex)).getText().toString());
		((EditText) form.findViewById(R.id.et_illness_description)).setText("头晕");
		((EditText) form.findViewById(R.id.et_help_from_doctor)).setText("要不要换药");
		form.findViewById(R.id.bt_next_page).performClick();
		Activity info = Accounts.next(form, AdditionalInfoActivity.class).get();

		info.findViewById(R.id.bt_pill_condition).performClick();
		Intent pill = shadowOf(info).getNextStartedActivity();
		Activity history = Robolectric.buildActivity(DrugHistorySearchActivity.class, pill).setup().get();
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BpDataDateDialog);
		Dialog dates = ShadowDialog.getLatestDialog();
		dates.findViewById(R.id.week_btn).performClick();
		ExpandableListView list = history.findViewById(R.id.search_drughistory_lv);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		history.findViewById(R.id.mydrug_sure_ib).performClick();
		assertTrue(history.isFinishing());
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
		AppStart.waitFor(() -> "13800000152".contentEquals(phone.getText()));
		assertNotNull(Robolectric.buildActivity(FindPwdActivity.class).setup().get().findViewById(R.id.find_btn));
		Activity register = Robolectric.buildActivity(RegisterTwoActivity.class, new Intent().putExtra("phone", "13800000153")).setup().get();
		register.findViewById(R.id.get_verify_code_btn).performClick();
		AppStart.waitFor(() -> server.lastCode("13800000153") != null);
	}

	/** The old points mall with the user's points, the old order form offering them, the old orders list. */
	@Test
	public void mallScreens() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000154");
		server.store().user(Integer.parseInt(Accounts.mainId())).info.put("points", "120");
		Activity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		TextView score = mall.findViewById(R.id.score_tv);
		AppStart.waitFor(() -> "120".contentEquals(score.getText()));
		Activity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("goodsinfo",
				new GoodsInfo().setGoods_id(101).setGoods_name("上臂式电子血压计").setPrice(199).setJifen_num(500))).setup().get();
		TextView points = pay.findViewById(R.id.tv_jifen);
		AppStart.waitFor(() -> "可用120积分 抵1.2元".contentEquals(points.getText()));
		assertNotNull(Robolectric.buildActivity(MyOrderActivity.class).setup().get().findViewById(R.id.order_lv));
	}

	/** The rest: the knowledge list from the server, the cuff screen's backup, the picture viewer, the older push receiver. */
	@Test
	public void otherScreens() {
		Accounts.freshInstall();
		Accounts.signUp(server, "13800000155");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BpKnowledgeFragment()).commitNow();
		ListView tips = host.findViewById(R.id.bp_knowledge_lv);
		AppStart.waitFor(() -> Accounts.rows(tips) == 3);

		Activity cuff = Robolectric.buildActivity(YuYueBluetoothMeasureActivityBackup.class).setup().get();
		assertEquals(4, ((ViewGroup) cuff.findViewById(R.id.point_layout)).getChildCount());
		Activity pictures = Robolectric.buildActivity(PicDetailActivity.class, new Intent().putStringArrayListExtra("urls",
				new ArrayList<String>(Arrays.asList("http://server.example/image/goods101.png")))).setup().get();
		assertEquals(1, ((ViewFlipper) pictures.findViewById(R.id.pic_viewflipper)).getChildCount());

		MiPushMessage message = new MiPushMessage();
		message.setContent("type=05");
		new MessageReceiver().onReceiveMessage(RuntimeEnvironment.getApplication(), message);
		assertEquals(MyMessageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
