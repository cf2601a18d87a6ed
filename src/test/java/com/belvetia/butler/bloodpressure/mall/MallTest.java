/*
 * Runs the mall end to end under Robolectric, each test as a newly registered user who goes from
 * the launcher through login to the Mall tab. Screens are opened by hand: started() drains the
 * source activity's started intents until one names the wanted class, next() and open() build that
 * activity, and returnTo() hands a finished screen's result back to its caller's controller before
 * resuming it. Before and after each test the app is reset and the cart manager's static singleton
 * is cleared. After each test the AsyncTask pool must also be idle, so no answer reaches the next
 * test. Seed data such as vouchers and addresses goes straight to the server through buyer, and
 * orders() reads the server's view back for checks.
 */
package com.belvetia.butler.bloodpressure.mall;

import static com.belvetia.butler.bloodpressure.Accounts.rows;
import static com.belvetia.butler.bloodpressure.Accounts.toast;
import static com.belvetia.butler.bloodpressure.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.Accounts;
import com.belvetia.butler.bloodpressure.AppStart;
import com.belvetia.butler.bloodpressure.activity.CouponActivity;
import com.belvetia.butler.bloodpressure.activity.DrugGiftBagActivity;
import com.belvetia.butler.bloodpressure.activity.ExchangeRuleActivity;
import com.belvetia.butler.bloodpressure.activity.LoginActivity;
import com.belvetia.butler.bloodpressure.activity.MainActivity;
import com.belvetia.butler.bloodpressure.activity.NewCouponActivity;
import com.belvetia.butler.bloodpressure.activity.OrderDetailActivity;
import com.belvetia.butler.bloodpressure.activity.PayGoodsActivity;
import com.belvetia.butler.bloodpressure.activity.PostInfoActivity;
import com.belvetia.butler.bloodpressure.activity.mall.AddressActivity;
import com.belvetia.butler.bloodpressure.activity.mall.IntelligentHardware;
import com.belvetia.butler.bloodpressure.activity.mall.MallDrugsActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MallGoodsSearchActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MallMoreActivity;
import com.belvetia.butler.bloodpressure.activity.mall.MyOrderActivity;
import com.belvetia.butler.bloodpressure.activity.mall.NewAddressActivity;
import com.belvetia.butler.bloodpressure.activity.mall.NewGoodsDetailActivity;
import com.belvetia.butler.bloodpressure.activity.mall.OrdersActivity;
import com.belvetia.butler.bloodpressure.activity.mall.PayActivity;
import com.belvetia.butler.bloodpressure.activity.mall.PayCuccessActivity;
import com.belvetia.butler.bloodpressure.activity.mall.SearchQueryResults;
import com.belvetia.butler.bloodpressure.activity.mall.ShoppingCartActivity;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.view.CustomDialog;
import com.ipaynow.plugin.api.IpaynowPluginActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The mall, each job from the app's start as a new user: goods of both shops and kinds
 * into the cart, an address, an order with postage and a coupon, payment answered 'not paid', the
 * order in My orders and cancelled there; the drug gift bag.
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	private static final String PASSWORD = "abc123";
	/** The hot goods of the data file, in its order: 101 血压计 (37, 器械), 102 血糖仪, 201 硝苯地平 (国药, 药品), 203 阿托伐他汀. */
	private static final int METER = 0, NIFEDIPINE = 2, ATORVASTATIN = 3;
	private static BackendServer server;
	/**
	 * Counter behind each test's phone number, incremented under the class lock: a count of 7
	 * gives 13800000007.
	 */
	private static int users;

	/** The user the test registered, on another phone (for data a test starts from). */
	private Accounts.Phone buyer;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new install: the app's managers, the floating cart's too, forget the previous test's application. */
	@Before
	public void freshApp() {
		Accounts.freshInstall();
		// Clears the cart manager's static instance so a new install does not reuse the previous
		// test's one.
		ReflectionHelpers.setStaticField(ShoppingCartManager.class, "instance", null);
	}

	/** The app's background work ends with its test (a late answer would reach the next test's app), and so does the app. */
	@After
	public void backgroundWorkEnds() {
		// The cast assumes AsyncTask's pool is a ThreadPoolExecutor; the test waits until none of
		// its tasks is active.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppStart.waitFor(() -> tasks.getActiveCount() == 0);
		// Resets again so nothing from this test remains when the next one starts.
		freshApp();
	}

	@Test
	public void mallHomeShowsHotGoodsAndWeeklyPicks_cartIconAddsToCart() throws Exception {
		Activity main = mall(login());
		// the new install's two mall banners get a dot each
		ViewGroup dots = main.findViewById(R.id.dot_container);
		// One dot per banner, and the banners arrive asynchronously.
		AppStart.waitFor(() -> dots.getChildCount() == 2);
		RecyclerView hot = main.findViewById(R.id.rv_hot_goods);
		// Four hot goods, matching the positions named by METER, NIFEDIPINE and ATORVASTATIN.
		assertEquals(4, hot.getAdapter().getItemCount());
		assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_week_jingxuan)).getAdapter().getItemCount());
		View tile = tile(hot, METER);
		assertEquals("上臂式电子血压计", text(tile, R.id.good_name));
		assertEquals("199.00", text(tile, R.id.good_price));
		tile.findViewById(R.id.iv_add_to_shopping_cart).performClick();
		tile.findViewById(R.id.iv_add_to_shopping_cart).performClick();
		List<CartCommodityInfo> cart = DataBaseManager.getInstance(main).findAllCommodity();
		// Two taps on the same goods make one cart row with count 2, not two rows.
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).commodity_count);
		// Reads the floating cart icon's private numberString by reflection: the badge shows 2.
		assertEquals("2", ReflectionHelpers.getField(ReflectionHelpers.getField(ShoppingCartManager.getInstance(main), "iv_shopping_cart"), "numberString"));
	}

	@Test
	public void categoriesListTheirGoods() throws Exception {
		Activity main = mall(login());
		main.findViewById(R.id.intelligent_hardware).performClick();
		Activity hardware = next(main, IntelligentHardware.class);
		RecyclerView devices = hardware.findViewById(R.id.hardware_rv);
		AppStart.waitFor(() -> devices.getAdapter() != null);
		assertEquals(3, devices.getAdapter().getItemCount());

		main.findViewById(R.id.drugs).performClick();
		FragmentActivity drugs = next(main, MallDrugsActivity.class);
		// Fragment pages are made lazily; the first tab's page has sub_type "0".
		AppStart.waitFor(() -> grid(drugs, "0").getCount() > 0);
		assertEquals(5, grid(drugs, "0").getCount());
		((TabLayout) drugs.findViewById(R.id.tabs)).getTabAt(2).select();
		// The tab at index 2 is expected to be the page with sub_type "3". grid returns null until
		// that page has a view, hence the null check.
		AppStart.waitFor(() -> grid(drugs, "3") != null && grid(drugs, "3").getCount() > 0);
		assertEquals(1, grid(drugs, "3").getCount());
		assertEquals("阿托伐他汀钙片", ((GoodsInfo) grid(drugs, "3").getItemAtPosition(0)).name);

		main.findViewById(R.id.mall_more).performClick();
		Activity more = next(main, MallMoreActivity.class);
		RecyclerView all = more.findViewById(R.id.recycler_view);
		AppStart.waitFor(() -> all.getAdapter().getItemCount() > 0);
		// The "more" list shows all eight goods.
		assertEquals(8, all.getAdapter().getItemCount());
	}

	@Test
	public void searchFindsGoodsAndKeepsHistory() throws Exception {
		Activity main = mall(login());
		main.findViewById(R.id.rl_title).performClick();
		// The title bar starts the search screen, which is built by hand from the intent it
		// started.
		ActivityController<MallGoodsSearchActivity> search = Robolectric.buildActivity(MallGoodsSearchActivity.class,
				started(main, MallGoodsSearchActivity.class)).setup();
		// the search framework delivers the submitted query to the searchable activity
		Intent query = new Intent(Intent.ACTION_SEARCH).setComponent(new ComponentName(search.get(), SearchQueryResults.class))
				.putExtra(SearchManager.QUERY, "高血压");
		// the answer held back, as on a slow network: no error shows while the search loads
		PausedExecutorService network = new PausedExecutorService();
		// AsyncTask work now queues on the paused executor and runs only when runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(network);
		Activity results = Robolectric.buildActivity(SearchQueryResults.class, query).setup().get();
		// While the search answer is held, the no-data layout stays hidden.
		assertFalse(results.findViewById(R.id.no_data_layout).isShown());
		// Restores the default executor before the held work is released, so later tasks do not
		// wait in the paused one.
		ShadowPausedAsyncTask.reset();
		network.runAll();
		AdapterView<?> grid = results.findViewById(R.id.lgv_have_data_layout);
		AppStart.waitFor(() -> grid.getCount() > 0);
		assertEquals(2, grid.getCount());
		assertFalse(results.findViewById(R.id.error_msg).isShown());
		// Clicks the second of the two results; the view argument is null.
		grid.performItemClick(null, 1, 1);
		assertEquals("缬沙坦胶囊", ((GoodsInfo) started(results, NewGoodsDetailActivity.class).getSerializableExtra("goodsinfo")).name);

		// Resuming the search screen reloads its history, which now holds the one query made.
		search.pause().resume();
		ListView history = search.get().findViewById(R.id.list_view);
		assertEquals(1, history.getCount());
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("高血压", started(search.get(), SearchQueryResults.class).getStringExtra(SearchManager.QUERY));

		// Copies the query intent, keeping its action and component, and replaces only the search
		// text.
		Activity none = Robolectric.buildActivity(SearchQueryResults.class, new Intent(query).putExtra(SearchManager.QUERY, "维生素")).setup().get();
		AppStart.waitFor(() -> "您当前搜索的内容不存在".contentEquals(((TextView) none.findViewById(R.id.error_msg)).getText()));
	}

	@Test
	public void resultsSeenLoggedOutOpenTheGoodsAfterTheLogin() throws Exception {
		String phone;
		synchronized (MallTest.class) {
			// Same numbering as login, but buyer is not set because this test makes no server
			// calls as the user.
			phone = "1380000" + String.format("%04d", ++users);
		}
		Accounts.Phone.signUp(server, phone, PASSWORD).profile("170", "65");
		// The app reaches MainActivity without logging in, so the result click below first asks
		// for a login.
		AppStart.toMain(AppStart.launcher(true));
		ActivityController<SearchQueryResults> search = Robolectric.buildActivity(SearchQueryResults.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "高血压")).setup();
		AdapterView<?> grid = search.get().findViewById(R.id.lgv_have_data_layout);
		AppStart.waitFor(() -> grid.getCount() > 0);
		grid.performItemClick(null, 1, 1);
		// 需要登录: 立即登录
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Activity login = next(search.get(), LoginActivity.class);
		type(login, R.id.user_name_et, phone);
		type(login, R.id.pwd_et, PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes its screen on success; the search screen is then resumed so it sees the
		// logged-in state.
		AppStart.waitFor(login::isFinishing);
		search.pause().resume();
		grid.performItemClick(null, 1, 1);
		assertEquals("缬沙坦胶囊", ((GoodsInfo) started(search.get(), NewGoodsDetailActivity.class).getSerializableExtra("goodsinfo")).name);
	}

	@Test
	public void goodsDetailsAddToCartAndBuyNow() throws Exception {
		Activity main = mall(login());
		tile(main.findViewById(R.id.rv_hot_goods), METER).performClick();
		Activity detail = next(main, NewGoodsDetailActivity.class);
		// The details arrive asynchronously; an empty name means they have not loaded.
		AppStart.waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		assertEquals("上臂式电子血压计", text(detail, R.id.goods_name));
		assertEquals("可使用500积分抵扣5.00元", text(detail, R.id.goods_jifen));
		assertEquals("快递：包邮", text(detail, R.id.goods_delivery));
		detail.findViewById(R.id.btn_add_cart).performClick();
		assertEquals(1, DataBaseManager.getInstance(detail).findAllCommodity().size());

		detail.findViewById(R.id.btn_submit).performClick();
		// CustomDialog's input and confirm button are public fields, used here directly.
		CustomDialog count = (CustomDialog) ShadowDialog.getLatestDialog();
		count.et_exchange.setText("100");
		// The quantity must stay between 1 and 99; 100 and 0 each give their toast and keep the
		// dialog's flow.
		assertEquals("单个商品购买数量不能大于99", toast(() -> count.bt_confirm.performClick()));
		count.et_exchange.setText("0");
		assertEquals("单个商品购买数量不能小于1", toast(() -> count.bt_confirm.performClick()));
		count.et_exchange.setText("2");
		count.bt_confirm.performClick();
		OrdersActivity orders = next(detail, OrdersActivity.class);
		// Two meters at 199.00 make 398.00, and with free postage the 37 shop's subtotal equals
		// the total.
		assertEquals("398.00", text(orders, R.id.tv_sum_37));
		assertEquals("398.00", text(orders, R.id.tv_sum));
	}

	@Test
	public void cartCountsSumsAndChecksOut() throws Exception {
		Activity main = mall(login());
		ShoppingCartActivity cart = fillCart(main);
		RecyclerView rows = cart.findViewById(R.id.list_view);
		// 37 header, 血压计, 国药 header, 硝苯地平, 阿托伐他汀
		assertEquals(5, rows.getAdapter().getItemCount());
		// 199.00 for the meter plus 78.30 for the two 国药 drugs.
		assertEquals("277.30", text(cart, R.id.tv_sum));
		AdapterView<?> suggested = cart.findViewById(R.id.lgv_suggest);
		// The suggested goods grid loads on its own; the wait makes later rows stable.
		AppStart.waitFor(() -> suggested.getCount() == 4);
		tile(rows, 3).findViewById(R.id.ib_plus_goods).performClick();
		// One more 硝苯地平 adds 32.50 (309.80 - 277.30), and the commit button counts units, 1 + 2 +
		// 1 = 4.
		assertEquals("309.80", text(cart, R.id.tv_sum));
		assertEquals("提交(4)", text(cart, R.id.btn_commit));
		tile(rows, 3).findViewById(R.id.ib_minus_goods).performClick();
		tile(rows, 1).findViewById(R.id.tb_goods).performClick();
		// With the meter unticked, only the 国药 drugs count: 277.30 - 199.00 = 78.30.
		assertEquals("78.30", text(cart, R.id.tv_sum));
		// Ticks the meter again so both shops go into the order.
		tile(rows, 1).findViewById(R.id.tb_goods).performClick();

		cart.findViewById(R.id.btn_commit).performClick();
		OrdersActivity orders = next(cart, OrdersActivity.class);
		assertEquals("199.00", text(orders, R.id.tv_sum_37));
		// The order screen keeps the two shops' subtotals apart.
		assertEquals("78.30", text(orders, R.id.tv_sum_guo));
	}

	@Test
	public void cartChecksQuantitiesAndSelection_editModeDeletes() throws Exception {
		ShoppingCartActivity cart = fillCart(mall(login()));
		RecyclerView rows = cart.findViewById(R.id.list_view);
		// typeCount returns the toast text, or null when confirming showed no toast.
		assertEquals("您输入的不是数字~", typeCount(rows, 1, "两台"));
		assertEquals("单个商品购买数量不能大于99", typeCount(rows, 1, "100"));
		assertEquals("单个商品购买数量不能小于1", typeCount(rows, 1, "0"));
		// A valid quantity gives no toast; three meters then make 3 × 199.00 + 78.30 = 675.30.
		assertEquals(null, typeCount(rows, 1, "3"));
		assertEquals("675.30", text(cart, R.id.tv_sum));

		// Select-all acts as a toggle: the first tap clears every tick, the second restores them.
		cart.findViewById(R.id.tb_select_all_normal).performClick();
		assertEquals("0.00", text(cart, R.id.tv_sum));
		assertEquals("您还没有选择商品哦~", toast(() -> cart.findViewById(R.id.btn_commit).performClick()));
		cart.findViewById(R.id.tb_select_all_normal).performClick();
		assertEquals("675.30", text(cart, R.id.tv_sum));

		cart.findViewById(R.id.tv_edit).performClick();
		// each goods ticked one by one ticks 全选; a tap on it then clears them all
		for (int row : new int[] {1, 3, 4}) {
			tile(rows, row).findViewById(R.id.tb_goods).performClick();
		}
		assertTrue(((CompoundButton) cart.findViewById(R.id.tb_select_all_edit)).isChecked());
		cart.findViewById(R.id.tb_select_all_edit).performClick();
		// In edit mode the delete button counts the ticked goods.
		assertEquals("删除(0)", text(cart, R.id.btn_delete_commodity));
		tile(rows, 4).findViewById(R.id.tb_goods).performClick();
		assertEquals("删除(1)", text(cart, R.id.btn_delete_commodity));
		cart.findViewById(R.id.btn_delete_commodity).performClick();
		// Deleting the 阿托伐他汀 row leaves two headers and two goods, four rows, and two goods in the
		// database.
		assertEquals(4, rows.getAdapter().getItemCount());
		assertEquals(2, DataBaseManager.getInstance(cart).findAllCommodity().size());
	}

	@Test
	public void payNeedsACreatedOrderAndTheNetwork() throws Exception {
		ShoppingCartActivity cart = fillCart(mall(login()));
		// more 血压计 than the 50 in stock
		assertEquals(null, typeCount(cart.findViewById(R.id.list_view), 1, "60"));
		// The order is refused for stock, but the pay screen still opens, with no created order.
		PayActivity pay = pay(open(cart, OrdersActivity.class, R.id.btn_commit));
		AppStart.waitFor(() -> "上臂式电子血压计库存不足".equals(lastToast()));
		assertEquals("出了点问题暂时还不能支付！请重试一下", toast(() -> pay.findViewById(R.id.rl_alipay_pay).performClick()));
		// Clearing the active network makes the next pay tap report no connection.
		shadowOf((ConnectivityManager) pay.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("当前没有网络连接！", toast(() -> pay.findViewById(R.id.rl_weixin_pay).performClick()));
		// The refused order leaves all three goods in the cart.
		assertEquals(3, DataBaseManager.getInstance(pay).findAllCommodity().size());
	}

	@Test
	public void orderAddsPostageAndTakesACoupon_noAddressAsksForOne() throws Exception {
		Activity main = mall(login());
		// Redeems the voucher on the server before the order screen loads, so the coupon picker
		// has one usable coupon.
		call("exchageVoucher", "voucher_no", "QX2016A");
		ActivityController<OrdersActivity> order = open(fillCart(main), OrdersActivity.class, R.id.btn_commit);
		OrdersActivity orders = order.get();
		// 国药 78.30 is below the 99 for free postage
		AppStart.waitFor(() -> text(orders, R.id.tv_postage_sum).equals("10.00"));
		assertEquals("快递 邮费10.00元", text(orders, R.id.tv_guo_post_info));
		// 277.30 for the goods plus 10.00 postage.
		assertEquals("287.30", text(orders, R.id.tv_sum));

		pickCoupon(order);
		assertEquals("优惠券抵￥20.00", text(orders, R.id.tv_coupon));
		// The 20.00 coupon lowers 287.30 to 267.30.
		assertEquals("267.30", text(orders, R.id.tv_sum));
		// the picker opened again and left: the coupon still counts when the total is worked out
		shadowOf(orders).receiveResult(started(orders, CouponActivity.class, R.id.rl_coupon), Activity.RESULT_CANCELED, null);
		orders.findViewById(R.id.tb_use_point).performClick();
		// Points are switched on and off again; the total must be the same with the coupon still
		// counted.
		orders.findViewById(R.id.tb_use_point).performClick();
		assertEquals("267.30", text(orders, R.id.tv_sum));

		assertEquals("请选择或添加收货地址！", toast(() -> orders.findViewById(R.id.btn_commit).performClick()));
		// A commit with no address starts the address screen, and this consumes that intent.
		started(orders, AddressActivity.class);
	}

	@Test
	public void addressAddedAndPicked_emptyFieldsGetTheirMessage() throws Exception {
		Activity main = mall(login());
		ActivityController<OrdersActivity> order = open(fillCart(main), OrdersActivity.class, R.id.btn_commit);
		OrdersActivity orders = order.get();
		orders.findViewById(R.id.ll_post_address).performClick();
		// Kept as a controller so results from the address form can be handed back to it.
		ActivityController<AddressActivity> addresses = Robolectric.buildActivity(AddressActivity.class,
				started(orders, AddressActivity.class)).setup();
		addresses.get().findViewById(R.id.btn_new_address).performClick();
		NewAddressActivity form = next(addresses.get(), NewAddressActivity.class);
		// The form checks its fields in order and stops at the first empty or invalid one with its
		// own toast.
		assertEquals("请填写姓名！", toast(() -> shadowOf(form).clickMenuItem(R.id.save)));
		type(form, R.id.et_contact_name, "张三");
		// An 11-digit number that fails the phone check.
		type(form, R.id.et_contact_phone, "12345678901");
		assertEquals("请输入正确的手机号！", toast(() -> shadowOf(form).clickMenuItem(R.id.save)));
		type(form, R.id.et_contact_phone, "13912345678");
		assertEquals("请填写省！", toast(() -> shadowOf(form).clickMenuItem(R.id.save)));
		type(form, R.id.et_province, "江苏省");
		type(form, R.id.et_city, "南京市");
		assertEquals("请填写详细地址！", toast(() -> shadowOf(form).clickMenuItem(R.id.save)));
		type(form, R.id.et_detail_address, "中山路1号");
		assertEquals("地址添加成功！", toast(() -> shadowOf(form).clickMenuItem(R.id.save)));

		// returnTo asserts the form is finishing, then hands its result to the address list and
		// resumes it.
		RecyclerView list = returnTo(form, addresses).findViewById(R.id.rv_address);
		AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1);
		tile(list, 0).findViewById(R.id.ll_edit_address).performClick();
		NewAddressActivity edit = next(addresses.get(), NewAddressActivity.class);
		assertEquals("南京市", text(edit, R.id.et_city));
		type(edit, R.id.et_city, "苏州市");
		assertEquals("修改地址成功！", toast(() -> shadowOf(edit).clickMenuItem(R.id.save)));
		returnTo(edit, addresses);
		// The list shows province, city and detail run together, with the edited city.
		AppStart.waitFor(() -> text(tile(list, 0), R.id.tv_address).equals("江苏省苏州市中山路1号"));
		tile(list, 0).findViewById(R.id.tb_default_address).performClick();
		// The default flag is written to the database asynchronously.
		AppStart.waitFor(() -> DataBaseManager.getInstance(orders).getDefaultAddress() != null);
		// Tapping the address content picks it and finishes the address screen, whose result fills
		// the order.
		tile(list, 0).findViewById(R.id.ll_address_content).performClick();
		AppStart.waitFor(() -> addresses.get().isFinishing());
		returnTo(addresses.get(), order);
		assertEquals("张三", text(orders, R.id.tv_name));
		assertEquals("江苏省苏州市中山路1号", text(orders, R.id.tv_detail_address));
		// With an address chosen, commit starts the pay screen instead of asking for an address.
		started(orders, PayActivity.class, R.id.btn_commit);
	}

	@Test
	public void paymentIsAnsweredNotPaidAndShownSo() throws Exception {
		PayActivity pay = order();
		// the server's total: 37 199.00 - coupon 20.00, 国药 78.30 + postage 10.00
		assertEquals("267.30", text(pay, R.id.tv_totle_sum));
		// The new user's wallet cannot cover the total, so the wallet row is shown as unclickable.
		assertEquals("钱包余额不足！", text(pay, R.id.tv_pay_info));
		assertFalse(pay.findViewById(R.id.rl_wallet_pay).isClickable());
		// Once the order exists the cart is empty.
		assertTrue(DataBaseManager.getInstance(pay).findAllCommodity().isEmpty());

		assertEquals("支付失败", toast(() -> pay.findViewById(R.id.rl_alipay_pay).performClick()));
		pay.findViewById(R.id.rl_weixin_pay).performClick();
		Intent plugin = started(pay, IpaynowPluginActivity.class);
		// The payment plugin activity is built from the app's intent, and its result code and
		// intent are passed back to the pay screen.
		Activity sdk = Robolectric.buildActivity(IpaynowPluginActivity.class, plugin).setup().get();
		assertEquals("交易状态:取消", toast(() -> shadowOf(pay).receiveResult(plugin, shadowOf(sdk).getResultCode(),
				shadowOf(sdk).getResultIntent())));
		// A cancelled payment keeps the pay screen open, and the server's order stays at status
		// "0".
		assertFalse(pay.isFinishing());
		assertEquals("0", orders().get(0).get("status"));
	}

	@Test
	public void theTurnedPayScreenKeepsItsOrder() throws Exception {
		// No coupon is picked in this flow, so the total stays 287.30.
		ActivityController<OrdersActivity> order = open(fillCart(mall(login())), OrdersActivity.class, R.id.btn_commit);
		AppStart.waitFor(() -> text(order.get(), R.id.tv_postage_sum).equals("10.00"));
		PayActivity pay = pay(order);
		AppStart.waitFor(() -> text(pay, R.id.tv_totle_sum).length() > 0);
		// turned, as on rotation: the screen comes back with its order and submits none again
		ActivityController<PayActivity> screen = ReflectionHelpers.getField(shadowOf(pay), "controller");
		// recreate tears down and rebuilds the activity as a configuration change does.
		PayActivity turned = screen.recreate().get();
		AppStart.waitFor(() -> text(turned, R.id.tv_totle_sum).length() > 0);
		// Still two orders, one per shop: the rebuilt screen did not submit the order again.
		assertEquals(2, orders().size());
		assertEquals("287.30", text(turned, R.id.tv_totle_sum));
	}

	@Test
	public void aPaidAnswerLeadsToTheSuccessPage() throws Exception {
		PayActivity pay = order();
		pay.findViewById(R.id.rl_yinlian_pay).performClick();
		Intent plugin = started(pay, IpaynowPluginActivity.class);
		// a paying plugin exists only here, in the test
		shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
		started(pay, PayCuccessActivity.class);
		// A paid answer opens the success page and finishes the pay screen.
		assertTrue(pay.isFinishing());
	}

	@Test
	public void myOrdersListsTheOrdersAndCancelsThem() throws Exception {
		PayActivity pay = order();
		// Leaving the pay screen opens My orders.
		pay.onBackPressed();
		ActivityController<MyOrderActivity> myOrders = Robolectric.buildActivity(MyOrderActivity.class,
				started(pay, MyOrderActivity.class)).setup();
		ListView list = myOrders.get().findViewById(R.id.order_lv);
		// One order per shop.
		AppStart.waitFor(() -> rows(list) == 2);
		// newest first: the 国药 order (a request to submit), then the 37 one
		assertEquals("未提交", text(row(list, 0), R.id.tv_order_status));
		View row = row(list, 1);
		assertEquals("未支付", text(row, R.id.tv_order_status));
		assertEquals("去支付", text(row, R.id.tv_order_action));
		// The 37 order: 199.00 less the 20.00 coupon.
		assertEquals("179.00", text(row, R.id.tv_actual_amount));

		// ListView click positions include headers, so the header count is added.
		list.performItemClick(row, 1 + list.getHeaderViewsCount(), 1);
		Activity old = next(myOrders.get(), OrderDetailActivity.class);
		assertEquals("订单状态：未提交", text(old, R.id.tv_status));
		old.findViewById(R.id.bt_order_1).performClick();
		assertEquals("订单取消成功", toast(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick()));

		row(list, 0).findViewById(R.id.tv_order_detail).performClick();
		// Fully qualified because this detail screen is a different class from the imported
		// OrderDetailActivity.
		Activity detail = next(myOrders.get(), com.belvetia.butler.bloodpressure.activity.mall.OrderDetailActivity.class);
		// 78.30 for the 国药 goods plus 10.00 postage.
		AppStart.waitFor(() -> text(detail, R.id.tv_actual_amount).equals("88.30"));
		assertEquals("10.00", text(detail, R.id.tv_postage));
		// The payment window shows a little under 30 minutes left.
		assertTrue(text(detail, R.id.tv_remain_pay_time).startsWith("0小时29分钟"));
		detail.findViewById(R.id.tv_cancel_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		AppStart.waitFor(() -> text(detail, R.id.tv_order_status).equals("已失效"));

		// My orders reloads on resume and shows both orders' new states.
		myOrders.pause().resume();
		AppStart.waitFor(() -> text(row(list, 1), R.id.tv_order_status).equals("交易关闭"));
		assertEquals("删除", text(row(list, 1), R.id.tv_order_action));
		assertEquals("已失效", text(row(list, 0), R.id.tv_order_status));
	}

	@Test
	public void couponRedeemedByCodeAndListed() throws Exception {
		Activity main = login();
		main.findViewById(R.id.tab_personal_layout).performClick();
		// The Personal tab's views exist only after the tab is shown.
		AppStart.waitFor(() -> main.findViewById(R.id.rl_coupon) != null);
		main.findViewById(R.id.rl_coupon).performClick();
		ActivityController<CouponActivity> coupons = Robolectric.buildActivity(CouponActivity.class,
				started(main, CouponActivity.class)).setup();
		coupons.get().findViewById(R.id.tv_new_coupon).performClick();
		NewCouponActivity redeem = next(coupons.get(), NewCouponActivity.class);
		// The rule link opens its page; started consumes that intent.
		started(redeem, ExchangeRuleActivity.class, R.id.tv_rule);
		assertEquals("请输入兑换码", toast(() -> redeem.findViewById(R.id.btn_commit).performClick()));
		type(redeem, R.id.et_exchange_code, "NOSUCHCODE");
		assertEquals("兑换码无效", toast(() -> redeem.findViewById(R.id.btn_commit).performClick()));
		type(redeem, R.id.et_exchange_code, "YP2016B");
		assertEquals("兑换成功！", toast(() -> redeem.findViewById(R.id.btn_commit).performClick()));
		// A successful redemption finishes the form, and the coupon list then reloads on resume.
		assertTrue(redeem.isFinishing());

		coupons.pause().resume();
		RecyclerView list = coupons.get().findViewById(R.id.rv_coupon);
		AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("满30元可用", text(tile(list, 0), R.id.tv_minimum_limit));
	}

	@Test
	public void giftBagFromItsPageIsOrderedAndNotPaid() throws Exception {
		Activity main = login();
		// the last Home banner (type 11) opens the gift bag's page; its buy link names the gift bag
		main.findViewById(R.id.tab_home_layout).performClick();
		// The Home banners load asynchronously; four are expected.
		AppStart.waitFor(() -> main.findViewById(R.id.ad_view_flipper) != null
				&& ((ViewAnimator) main.findViewById(R.id.ad_view_flipper)).getChildCount() == 4);
		ViewAnimator banner = main.findViewById(R.id.ad_view_flipper);
		// From the first banner, showPrevious moves to the last one, the gift bag's.
		banner.showPrevious();
		Activity page = next(main, DrugGiftBagActivity.class, R.id.ad_view_flipper);
		android.webkit.WebView web = page.findViewById(R.id.wv_content);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(Accounts.page(url).contains("<a href=\"?status=success&amp;trade_no=LB0001\">"));
		// The page's WebViewClient handles the success link itself and starts the gift bag's pay
		// screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?status=success&trade_no=LB0001"));
		ActivityController<PayGoodsActivity> paying = Robolectric.buildActivity(PayGoodsActivity.class,
				started(page, PayGoodsActivity.class)).setup();
		PayGoodsActivity pay = paying.get();
		assertEquals("降压药品礼包", text(pay, R.id.tv_goods_title));
		// 59.00 is below the 99 for free postage: 8.00 more
		assertEquals("67.00", text(pay, R.id.now_price_tv));

		pay.findViewById(R.id.bt_go_to_pay).performClick();
		PostInfoActivity post = next(pay, PostInfoActivity.class);
		type(post, R.id.et_recipient, "李四");
		type(post, R.id.et_connect_phone, "13912345678");
		type(post, R.id.et_postid, "210000");
		type(post, R.id.et_province, "江苏");
		type(post, R.id.et_city, "南京");
		type(post, R.id.et_address, "中山路2号");
		post.findViewById(R.id.bt_submit).performClick();
		// The post info form must finish after submit; its result goes back to the pay screen.
		returnTo(post, paying);
		assertEquals("支付失败", toast(() -> pay.findViewById(R.id.bt_go_to_pay).performClick()));
		Map<String, String> order = orders().get(0);
		assertEquals("0", order.get("status"));
		// The server's order keeps the full 67.00, postage included, and status "0".
		assertEquals("67.00", order.get("actual_amount"));
	}

	// ---- the user's moves

	/** A new user: registered with the stand-in (with a profile), then from the launcher to the Personal tab's login. */
	private Activity login() throws Exception {
		String phone;
		synchronized (MallTest.class) {
			// Phone numbers come from the shared counter, so each test registers a user the server
			// has not seen.
			phone = "1380000" + String.format("%04d", ++users);
		}
		// buyer is kept for later server calls as this user.
		buyer = Accounts.Phone.signUp(server, phone, PASSWORD).profile("170", "65");

		Activity start = AppStart.toMain(AppStart.launcher(true));
		start.findViewById(R.id.tab_personal_layout).performClick();
		// The login entry exists only once the Personal tab has built its views.
		AppStart.waitFor(() -> start.findViewById(R.id.login_layout) != null);
		start.findViewById(R.id.login_layout).performClick();
		Activity login = next(start, LoginActivity.class);
		type(login, R.id.user_name_et, phone);
		type(login, R.id.pwd_et, PASSWORD);
		// Pressing login starts MainActivity; that new instance is the one returned.
		return next(login, MainActivity.class, R.id.login_btn);
	}

	/** The Mall tab, once its goods have come. */
	private static Activity mall(Activity main) {
		main.findViewById(R.id.tab_mall_layout).performClick();
		AppStart.waitFor(() -> main.findViewById(R.id.rv_hot_goods) != null);
		RecyclerView hot = main.findViewById(R.id.rv_hot_goods);
		RecyclerView picks = main.findViewById(R.id.rv_week_jingxuan);
		// Both lists must have their goods before the caller reads tiles.
		AppStart.waitFor(() -> hot.getAdapter().getItemCount() > 0 && picks.getAdapter().getItemCount() > 0);
		return main;
	}

	/** Three goods of both shops and kinds into the cart from the hot goods; the cart from its floating button. */
	private static ShoppingCartActivity fillCart(Activity main) {
		RecyclerView hot = main.findViewById(R.id.rv_hot_goods);
		// One meter from the 37 shop and two drugs from 国药, which fills both shops in the cart.
		for (int goods : new int[] {METER, NIFEDIPINE, ATORVASTATIN}) {
			tile(hot, goods).findViewById(R.id.iv_add_to_shopping_cart).performClick();
		}
		// The floating cart button is a private field of the cart manager, reached by reflection.
		View button = ReflectionHelpers.getField(ShoppingCartManager.getInstance(main), "shopping_cart");
		button.performClick();
		ShoppingCartActivity cart = next(main, ShoppingCartActivity.class);
		// Two shop headers plus three goods rows make five.
		AppStart.waitFor(() -> ((RecyclerView) cart.findViewById(R.id.list_view)).getAdapter().getItemCount() == 5);
		return cart;
	}

	/** The usable coupon picked in CouponActivity and handed back to the order. */
	private static void pickCoupon(ActivityController<OrdersActivity> orders) {
		orders.get().findViewById(R.id.rl_coupon).performClick();
		Intent pick = started(orders.get(), CouponActivity.class);
		Activity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
		RecyclerView list = coupons.findViewById(R.id.rv_coupon);
		AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1);
		// Tapping the card selects the coupon; the next tap is expected to finish the picker,
		// which returnTo asserts.
		tile(list, 0).findViewById(R.id.cv_card_view).performClick();
		coupons.findViewById(R.id.tv_new_coupon).performClick();
		returnTo(coupons, orders);
	}

	/** From the start to PayActivity: cart, a coupon (redeemed with the stand-in), an address, the order confirmed. */
	private PayActivity order() throws Exception {
		Activity main = mall(login());
		call("exchageVoucher", "voucher_no", "QX2016A");
		ActivityController<OrdersActivity> order = open(fillCart(main), OrdersActivity.class, R.id.btn_commit);
		AppStart.waitFor(() -> text(order.get(), R.id.tv_postage_sum).equals("10.00"));
		pickCoupon(order);
		PayActivity pay = pay(order);
		AppStart.waitFor(() -> text(pay, R.id.tv_totle_sum).length() > 0);
		return pay;
	}

	/** An address (added with the stand-in) picked in AddressActivity, and the order confirmed: PayActivity. */
	private PayActivity pay(ActivityController<OrdersActivity> order) throws Exception {
		// The address is added on the server, so the address list shows exactly one row to pick.
		Map<String, String> address = new HashMap<String, String>();
		address.put("state", "0");
		address.put("consignee", "张三");
		address.put("phonenumber", "13912345678");
		address.put("province", "江苏省");
		address.put("city", "南京市");
		address.put("spec_addr", "中山路1号");
		buyer.call("manageAddress", address);
		Activity addresses = next(order.get(), AddressActivity.class, R.id.ll_post_address);
		RecyclerView list = addresses.findViewById(R.id.rv_address);
		AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1);
		tile(list, 0).findViewById(R.id.ll_address_content).performClick();
		AppStart.waitFor(() -> addresses.isFinishing());
		returnTo(addresses, order);
		// With the address picked, commit creates the order and starts the pay screen.
		return next(order.get(), PayActivity.class, R.id.btn_commit);
	}

	/** Types a quantity for a goods row of the cart in its dialog; the toast it shows, or null. */
	private static String typeCount(RecyclerView rows, int row, String count) {
		tile(rows, row).findViewById(R.id.tv_goods_count).performClick();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		dialog.et_exchange.setText(count);
		// Counts the toasts shown so far, so that a toast left from an earlier step is not
		// mistaken for this one.
		int shown = ShadowToast.shownToastCount();
		dialog.bt_confirm.performClick();
		return ShadowToast.shownToastCount() == shown ? null : lastToast();
	}

	// ---- helpers

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shown item of a RecyclerView. */
	private static View tile(RecyclerView list, int position) {
		// scrolled to as the user does; a list lays out its items on the next frames
		list.scrollToPosition(position);
		AppStart.waitFor(() -> {
			// Each check idles 50 ms of looper time so the RecyclerView can lay out the
			// scrolled-to item.
			AppStart.idle(Duration.ofMillis(50));
			return list.findViewHolderForAdapterPosition(position) != null;
		});
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The goods grid of MallDrugsActivity's page for this sub_type (null while the page is not made). */
	private static AdapterView<?> grid(FragmentActivity drugs, String subType) {
		for (Fragment f : drugs.getSupportFragmentManager().getFragments()) {
			// Pages without a view are skipped; each page that has one is expected to carry a
			// sub_type argument.
			if (f.getView() != null && subType.equals(f.getArguments().getString("sub_type"))) {
				return f.getView().findViewById(R.id.gridview);
			}
		}
		return null;
	}

	private static View row(ListView list, int row) {
		// Builds a fresh row view from the adapter's current data, counting past the header views.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	/** The text of the toast shown last (null if none). */
	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// The app's custom toast view has a text field; a plain toast falls back to Robolectric's
		// recorded text.
		TextView view = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast_msg);
		return view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString();
	}

	/**
	 * The intent that started the screen (once the app's background work has started it); the
	 * other intents started meanwhile (the launcher's permission request...) are passed over.
	 */
	private static Intent started(Activity from, Class<? extends Activity> screen) {
		// A one-element array, because the lambda can assign only to an effectively final
		// variable.
		Intent[] found = new Intent[1];
		AppStart.waitFor(() -> {
			// Drains started intents one by one and drops those without a component or for another
			// class. Draining stops once a match is found, so intents started later stay queued.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent started(Activity from, Class<? extends Activity> screen, int click) {
		// The click comes first, so the intent it starts is among those drained.
		from.findViewById(click).performClick();
		return started(from, screen);
	}

	/** Opens the screen the activity started, as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// setup runs the new activity through create, start and resume, as the system would on
		// launch.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen, int click) {
		from.findViewById(click).performClick();
		return next(from, screen);
	}

	/** Back from a finished screen: its result to the screen that started it, which then resumes. */
	private static <T extends Activity> T returnTo(Activity finished, ActivityController<T> caller) {
		assertTrue(finished.isFinishing());
		// Pauses the caller, delivers the result, then resumes it, the same order the system uses
		// when coming back.
		caller.pause();
		shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.resume();
		AppStart.waitFor(() -> true);
		return caller.get();
	}

	/** Opens the screen the activity started, as the system would, to come back to it. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen, int click) {
		from.findViewById(click).performClick();
		// The controller is returned so the caller can later receive results and be resumed.
		return Robolectric.buildActivity(screen, started(from, screen)).setup();
	}

	// ---- the stand-in, as the user (data a test starts from)

	private void call(String method, String key, String value) throws Exception {
		// Sends a single-parameter request to the server as the logged-in buyer.
		buyer.call(method, Collections.singletonMap(key, value));
	}

	/** The user's orders as the stand-in keeps them, newest first. */
	private List<Map<String, String>> orders() throws Exception {
		// Only the first page of orders is read, which covers the few orders each test makes.
		return buyer.call("getOrdersList", Collections.singletonMap("page", "1")).getCommonList();
	}
}
