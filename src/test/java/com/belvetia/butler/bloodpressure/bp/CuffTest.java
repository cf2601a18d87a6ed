package com.belvetia.butler.bloodpressure.bp;

import static com.belvetia.butler.bloodpressure.Accounts.app;
import static com.belvetia.butler.bloodpressure.Accounts.next;
import static com.belvetia.butler.bloodpressure.Accounts.open;
import static com.belvetia.butler.bloodpressure.bp.BpUser.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.AutoMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.AutoMeasureResultActivity;
import com.belvetia.butler.bloodpressure.activity.CameraScanActivity;
import com.belvetia.butler.bloodpressure.activity.FirstAutoMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.GprsBindActivity;
import com.belvetia.butler.bloodpressure.activity.GprsMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.RuiGuangBLEBluetoothMeasureResult;
import com.belvetia.butler.bloodpressure.activity.SelectDeviceActivity;
import com.belvetia.butler.bloodpressure.activity.YuYueBluetoothMeasureActivity;
import com.belvetia.butler.bloodpressure.activity.YuYueBluetoothMeasureResult;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/** The cuffs and the bound ones: the screens open, the cuff's bytes come through the app's own Bluetooth code. */
@RunWith(RobolectricTestRunner.class)
public class CuffTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A phone with Bluetooth 4.0, switched on. */
	@Before
	public void bluetooth() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	static UUID uuid(int id) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
	}

	/** The cuff answers the phone's BLE scan. */
	public static BluetoothDevice advertise(String address) {
		BluetoothDevice cuff = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		AppStart.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			scan.onLeScan(cuff, -60, new byte[0]);
		}
		return cuff;
	}

	/** The phone's GATT connection to the cuff, once the app has asked for it; the cuff offers these services and connects. */
	static BluetoothGatt connect(BluetoothDevice cuff, BluetoothGattService... services) {
		AppStart.waitFor(() -> !shadowOf(cuff).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(cuff).getBluetoothGatts().get(0);
		for (BluetoothGattService service : services) {
			shadowOf(gatt).addDiscoverableService(service);
		}
		shadowOf(gatt).notifyConnection(cuff.getAddress());
		AppStart.waitFor(() -> true);
		return gatt;
	}

	static BluetoothGattService service(int id, int... characteristics) {
		BluetoothGattService service = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (int c : characteristics) {
			BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(c), BluetoothGattCharacteristic.PROPERTY_NOTIFY
					| BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
			ch.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(ch);
		}
		return service;
	}

	/** The cuff notifies these bytes on the characteristic. */
	static void notify(BluetoothGatt gatt, int service, int characteristic, int... bytes) {
		BluetoothGattCharacteristic ch = gatt.getService(uuid(service)).getCharacteristic(uuid(characteristic));
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		ch.setValue(value);
		BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
		callback.onCharacteristicChanged(gatt, ch);
		AppStart.waitFor(() -> true);
	}

	/** Once the reading is saved, the user is asked to bind the cuff. */
	static void askedToBind() {
		AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "请问您是否绑定该设备".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	/** Once the reading is saved, the user agrees to bind the cuff. */
	static void bind() {
		askedToBind();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The cuff bound to this user. */
	static Map<String, String> bound(BpUser user) {
		for (Map<String, String> d : server.store().records(0, "device")) {
			if (d.get("user_id").equals(String.valueOf(user.id))) {
				return d;
			}
		}
		throw new AssertionError("no cuff bound to " + user.phone);
	}

	@Test
	public void bleCuffIsChosenMeasuresAndIsBound() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		// the first time, the user picks the cuff; a BLE cuff answers the probe
		Activity first = open(main, main.findViewById(R.id.auto_measure_ib));
		assertEquals(FirstAutoMeasureActivity.class, first.getClass());
		Activity select = open(first, first.findViewById(R.id.mhealth_layout));
		assertEquals(SelectDeviceActivity.class, select.getClass());
		advertise("00:15:83:00:41:6B");
		Activity measure = next(select);
		assertEquals(RuiGuangBLEBluetoothMeasureActivity.class, measure.getClass());
		assertEquals(2, PreferenceManager.getInstance(app()).getInt("RUIGUANG_TYPE", 0));
		assertEquals("1", GlobalValueManager.getInstance(app()).getString(app(), "key_auto_measure_flag"));

		// the measuring screen finds the cuff, connects and gets its result: 142/91, pulse 77
		BluetoothDevice cuff = advertise("00:15:83:00:41:6B");
		BluetoothGatt gatt = connect(cuff, service(0x1000, 0x1001, 0x1002));
		assertEquals("已连接", text(measure, R.id.tv_connect_status));
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				gatt.getService(uuid(0x1000)).getCharacteristic(uuid(0x1002)).getDescriptor(uuid(0x2902)).getValue());
		notify(gatt, 0x1000, 0x1002, 0xAA, 0xAA, 0x02, 0x0F, 0x01, 0x06, 0x01, 26, 12, 17, 8, 5, 0, 0x00, 142, 0x00, 91, 0x00, 77, 0x3C);
		Activity result = next(measure);
		assertEquals(RuiGuangBLEBluetoothMeasureResult.class, result.getClass());
		assertEquals("142", text(result, R.id.mr_hp_tv));
		assertEquals("91", text(result, R.id.mr_lp_tv));
		assertEquals("77", text(result, R.id.mr_hr_tv));

		// saved, and the cuff bound to the user
		result.findViewById(R.id.auto_save_btn).performClick();
		bind();
		AppStart.waitFor(result::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("142", user.stored(server).get(0).get("high_press"));
		assertEquals("5", user.stored(server).get(0).get("level"));
		assertEquals("00020001000202" + cuff.getAddress(), bound(user).get("device_no"));

		// the choice is remembered: the next measuring goes straight to the BLE cuff
		main.findViewById(R.id.auto_measure_ib).performClick();
		assertEquals(RuiGuangBLEBluetoothMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a measuring screen left before its result takes its frame reader with it
		ActivityController<RuiGuangBLEBluetoothMeasureActivity> left = Robolectric.buildActivity(RuiGuangBLEBluetoothMeasureActivity.class).setup();
		Thread reader = ReflectionHelpers.getField(left.get().btGATTCallBack, "consumerThread");
		left.pause().stop().destroy();
		reader.join(5000);
		assertFalse(reader.isAlive());
	}

	/** Bluetooth is off and the user declines to switch it on: the screen closes, and its 10 s fallback opens nothing. */
	@Test
	public void decliningBluetoothEndsTheCuffSearch() {
		Accounts.freshInstall();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		Intent ask = shadowOf(select).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(select).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("请允许打开蓝牙,否则无法测量！", ShadowToast.getTextOfLatestToast());
		AppStart.idle(Duration.ofSeconds(10));
		assertNull(shadowOf(select).getNextStartedActivity());
		assertEquals(0, PreferenceManager.getInstance(app()).getInt("RUIGUANG_TYPE", 0));
	}

	/** The phone's Bluetooth finds this classic cuff, as the system tells the app. */
	static void found(BluetoothDevice cuff, String action) {
		Intent found = new Intent(action);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, cuff);
		app().sendBroadcast(found);
		AppStart.waitFor(() -> true);
	}

	/** The classic cuff is found, paired (with the PIN the app gives) and connected; returns the socket once the cuff has answered the handshake. */
	static BluetoothSocket handshake(Activity measure, BluetoothDevice cuff, BluetoothSocket before) throws IOException {
		found(cuff, BluetoothDevice.ACTION_FOUND);
		if (cuff.getBondState() != BluetoothDevice.BOND_BONDED) {
			AppStart.waitFor(() -> shadowOf(cuff).getPin() != null);
			assertEquals("1234", new String(shadowOf(cuff).getPin()));
			shadowOf(cuff).setBondState(BluetoothDevice.BOND_BONDED);
			found(cuff, BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		}
		AppStart.waitFor(() -> ReflectionHelpers.getField(measure, "mConnectedThread") != null
				&& ReflectionHelpers.getField(measure, "socket") != before);
		BluetoothSocket socket = ReflectionHelpers.getField(measure, "socket");
		send(socket, 0xAA, 0xAA, 0x02, 0x03, 0x01, 0x01, 0x00, 0x03); // connected
		send(socket, 0xAA, 0xAA, 0x02, 0x0A, 0x04, 0x03, 0x01, 0x02, 0x51, 16, 5, 20, 0x00, 42, 0x0F); // its id
		send(socket, 0xAA, 0xAA, 0x02, 0x04, 0x04, 0x04, 0x0F, 0xA0, 0xA9); // battery 4.0 V
		Button start = measure.findViewById(R.id.bt_startmeasure);
		AppStart.waitFor(start::isEnabled);
		return socket;
	}

	/** The cuff sends these bytes over the serial link, a packet at a time as a cuff does: each is read before the next. */
	static void send(BluetoothSocket socket, int... bytes) throws IOException {
		for (int b : bytes) {
			shadowOf(socket).getInputStreamFeeder().write(b);
		}
		shadowOf(socket).getInputStreamFeeder().flush();
		InputStream in = socket.getInputStream();
		AppStart.waitFor(() -> {
			try {
				return in.available() == 0;
			} catch (IOException e) {
				return true;
			}
		});
		try {
			Thread.sleep(50); // the reading thread hands the packet on
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		AppStart.idle(Duration.ofMillis(600));
		AppStart.waitFor(() -> true);
	}

	@Test
	public void classicCuffMeasuresWhenNoBleCuffAnswers() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		Activity first = open(main, main.findViewById(R.id.auto_measure_ib));
		Activity select = open(first, first.findViewById(R.id.mhealth_layout));
		// no BLE cuff answers in 10 s: the classic cuff's screen
		AppStart.idle(Duration.ofSeconds(10));
		Activity measure = next(select);
		assertEquals(AutoMeasureActivity.class, measure.getClass());
		assertEquals(1, PreferenceManager.getInstance(app()).getInt("RUIGUANG_TYPE", 0));

		// a device nearby with a name much like a cuff's is passed over
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:14");
		shadowOf(other).setName("RBP16ab150042");
		found(other, BluetoothDevice.ACTION_FOUND);
		BluetoothDevice cuff = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
		shadowOf(cuff).setName("RBP1612150042");
		BluetoothSocket socket = handshake(measure, cuff, null);
		// a measuring the cuff got wrong (systolic 0) is refused, and the app starts over
		measure.findViewById(R.id.bt_startmeasure).performClick();
		send(socket, 0xAA, 0xAA, 0x02, 0x0F, 0x01, 0x06, 0x00, 26, 12, 17, 8, 5, 0, 0, 0, 0, 80, 0, 70, 0x70);
		assertEquals("血压错误,请重新测量", ShadowToast.getTextOfLatestToast());

		socket = handshake(measure, cuff, socket);
		measure.findViewById(R.id.bt_startmeasure).performClick();
		send(socket, 0xAA, 0xAA, 0x02, 0x08, 0x01, 0x05, 0x00, 0x00, 0x00, 0x00, 0x50, 0x00, 0x5C); // cuff at 80
		assertEquals("80", text(measure, R.id.tv_bloodpressure));
		send(socket, 0xAA, 0xAA, 0x02, 0x0F, 0x01, 0x06, 0x00, 26, 12, 17, 8, 5, 0, 0, 118, 0, 78, 0, 66, 0x1C);
		Activity result = next(measure);
		assertEquals(AutoMeasureResultActivity.class, result.getClass());
		assertEquals("118", text(result, R.id.mr_hp_tv));
		assertEquals("78", text(result, R.id.mr_lp_tv));
		assertEquals("66", text(result, R.id.mr_hr_tv));
		assertTrue(text(result, R.id.tips_tv).startsWith("1、您本次测量，血压很理想"));

		result.findViewById(R.id.auto_save_btn).performClick();
		bind();
		AppStart.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		String cuffId = "00370001008202" + "000100020081" + "160520" + "0042";
		assertEquals(cuffId, user.stored(server).get(0).get("device_no"));
		assertEquals(cuffId, GlobalValueManager.getInstance(app()).getString(app(), "key_device_id"));

		// The cuff is unbound in the settings
		main.findViewById(R.id.tab_personal_layout).performClick();
		Activity setting = open(main, Accounts.view(main, R.id.setting_layout));
		setting.findViewById(R.id.bp_unbind_layout).performClick();
		SimpleDialog confirm = (SimpleDialog) ShadowDialog.getLatestDialog();
		confirm.bt_confirm.performClick();
		AppStart.waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store().records(0, "device").stream().noneMatch(d -> d.get("device_no").equals(cuffId)));
	}

	@Test
	public void yuyueBleCuffMeasuresAndIsBound() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		Activity first = open(main, main.findViewById(R.id.auto_measure_ib));
		Activity measure = open(first, first.findViewById(R.id.yuyue_bluetooth_layout));
		assertEquals(YuYueBluetoothMeasureActivity.class, measure.getClass());
		assertEquals("3", GlobalValueManager.getInstance(app()).getString(app(), "key_auto_measure_flag"));

		// the standard blood pressure service: cuff pressure as it rises, then the result 140/88, pulse 72
		BluetoothDevice cuff = advertise("C8:B2:1E:30:5A:11");
		BluetoothGatt gatt = connect(cuff, service(0x1810, 0x2A35, 0x2A36), service(0x180F, 0x2A19));
		assertEquals("已连接", text(measure, R.id.tv_connect_status));
		notify(gatt, 0x1810, 0x2A36, 0x00, 0x3C, 0x00, 0xFF, 0x07, 0xFF, 0x07);
		notify(gatt, 0x1810, 0x2A36, 0x00, 0x60, 0x00, 0xFF, 0x07, 0xFF, 0x07);
		assertEquals("96", text(measure, R.id.tv_bloodpressure));
		// connected, the screen waits for the cuff as long as the measuring takes
		AppStart.idle(Duration.ofMinutes(5));
		assertFalse(measure.isFinishing());
		notify(gatt, 0x1810, 0x2A35, 0x1E, 140, 0x00, 88, 0x00, 105, 0x00, 0xEA, 0x07, 12, 17, 8, 30, 0x00, 72, 0x00);
		Activity result = next(measure);
		assertEquals(YuYueBluetoothMeasureResult.class, result.getClass());
		assertEquals("140", text(result, R.id.mr_hp_tv));
		assertEquals("88", text(result, R.id.mr_lp_tv));
		assertEquals("72", text(result, R.id.mr_hr_tv));

		result.findViewById(R.id.auto_save_btn).performClick();
		bind();
		AppStart.waitFor(result::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("140", user.stored(server).get(0).get("high_press"));
		assertEquals("3", bound(user).get("device_type"));
	}

	/** The user's other phone binds the cuff while this one asks: the server refuses this bind, and the screen does not call it done. */
	@Test
	public void cuffBindRefusedIsNotReported() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		Activity first = open(main, main.findViewById(R.id.auto_measure_ib));
		Activity measure = open(first, first.findViewById(R.id.yuyue_bluetooth_layout));
		BluetoothDevice cuff = advertise("C8:B2:1E:30:5A:12");
		BluetoothGatt gatt = connect(cuff, service(0x1810, 0x2A35, 0x2A36), service(0x180F, 0x2A19));
		notify(gatt, 0x1810, 0x2A35, 0x1E, 140, 0x00, 88, 0x00, 105, 0x00, 0xEA, 0x07, 12, 17, 8, 30, 0x00, 72, 0x00);
		Activity result = next(measure);
		result.findViewById(R.id.auto_save_btn).performClick();
		askedToBind();
		// meanwhile the user's other phone binds this cuff: the server refuses the second bind
		Map<String, String> args = new HashMap<String, String>();
		args.put("type", "5");
		args.put("device_no", "00020001000202" + cuff.getAddress());
		args.put("device_type", "3");
		user.account.call("operateDevice", args);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertFalse(result.isFinishing());
		assertEquals("", GlobalValueManager.getInstance(app()).getString(app(), "key_device_id"));
	}

	/** Home's scan button of the GPRS cuff's screen, and the cuff's QR code read. */
	private static GprsBindActivity scan(Activity gprs, String code) {
		Activity camera = open(gprs, gprs.findViewById(R.id.scan_one_ib));
		((CameraScanActivity) camera).onScanQRCodeSuccess(code);
		GprsBindActivity bind = (GprsBindActivity) next(camera);
		AppStart.waitFor(() -> ((ListView) bind.findViewById(R.id.family_lv)).getAdapter() != null);
		return bind;
	}

	/** Picks the user's own row (the first) in the bind screen's list. */
	private static void pickSelf(GprsBindActivity bind) {
		ListView family = bind.findViewById(R.id.family_lv);
		int row = family.getHeaderViewsCount();
		family.getAdapter().getView(row, null, family).findViewById(R.id.select_family_layout).performClick();
	}

	@Test
	public void gprsCuffAccountsAreBoundListedAndUnbound() throws Exception {
		BpUser user = new BpUser(server);
		Activity main = user.login();
		Activity first = open(main, main.findViewById(R.id.auto_measure_ib));
		Activity gprs = open(first, first.findViewById(R.id.yuyue_gprs_layout));
		assertEquals(GprsMeasureActivity.class, gprs.getClass());
		AppStart.waitFor(() -> true);
		assertEquals("", text(gprs, R.id.one_tv));

		String code = "F680A00000123456";
		GprsBindActivity bind = scan(gprs, code);
		bind.findViewById(R.id.commit_tv).performClick();
		assertEquals("请选择要绑定的亲人账户", ShadowToast.getTextOfLatestToast());
		pickSelf(bind);
		bind.findViewById(R.id.commit_tv).performClick();
		AppStart.waitFor(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// account A is taken now: B is offered, then both are taken
		GprsBindActivity second = scan(gprs, code);
		AppStart.waitFor(() -> "已绑定".equals(text(second, R.id.a_tv)));
		pickSelf(second);
		second.findViewById(R.id.commit_tv).performClick();
		AppStart.waitFor(second::isFinishing);
		GprsBindActivity third = scan(gprs, code);
		AppStart.waitFor(() -> "已绑定".equals(text(third, R.id.b_tv)));
		third.findViewById(R.id.commit_tv).performClick();
		assertEquals("该设备A和B账户都已经被绑定过了，请重新解绑后，再进行绑定", ShadowToast.getTextOfLatestToast());

		// the GPRS screen, remembered, tells the cuff is bound
		Activity again = open(main, main.findViewById(R.id.auto_measure_ib));
		AppStart.waitFor(() -> text(again, R.id.one_tv).equals("你已经绑定鱼跃YE680A(GPRS版)血压计"));

		// My devices lists both accounts; one is unbound
		main.findViewById(R.id.tab_personal_layout).performClick();
		Activity devices = open(main, Accounts.view(main, R.id.my_device_layout));
		ListView list = devices.findViewById(R.id.devices_lv);
		AppStart.waitFor(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		int row = list.getHeaderViewsCount();
		View a = list.getAdapter().getView(row, null, list);
		assertEquals("鱼跃YE680A(GPRS版)血压计-A账户", ((TextView) a.findViewById(R.id.my_device_name_tv)).getText().toString());
		a.findViewById(R.id.unbind_ib).performClick();
		((SimpleDialog) ShadowDialog.getLatestDialog()).bt_confirm.performClick();
		AppStart.waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(code + "-B", bound(user).get("device_no"));

		// The GPRS screen switches to another cuff, which is then remembered
		again.findViewById(R.id.device_switch_ib).performClick();
		Activity change = next(again);
		change.findViewById(R.id.yuyue_bluetooth_switch_layout).performClick();
		assertEquals(YuYueBluetoothMeasureActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", GlobalValueManager.getInstance(app()).getString(app(), "key_auto_measure_flag"));
	}
}
