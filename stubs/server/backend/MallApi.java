/*
 * Stand-in for the mall part of the app's backend (see BackendServer): goods, postage, shipping
 * addresses, orders, vouchers and the drug gift bag. Goods, postage rules, voucher codes and gift
 * bags come from catalogue.json ("goods", "postage", "voucher_codes", "gift_bags"); addresses,
 * orders, order items and vouchers are the user's records in the Store (kinds "address", "order",
 * "order_item", "voucher"). Prices, postage, points and vouchers are computed from those and the
 * order. No payment can be made here: orderPay and createOrders hand out the order string the
 * payment SDKs take, and mhealthPay (the wallet) answers that the order is not paid.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.thrift.TException;

public class MallApi {

	/** Rows a page of a list holds (a shorter page is the last). */
	static final int PAGE = 10;
	/** Seconds an order waits for its payment. */
	static final long VALIDATE_TIME = 30 * 60;

	public static void register(BackendServer s) {
		s.common("getGoodList", MallApi::getGoodList);
		// 关键字在名称、摘要、规格或厂家中
		s.common("searchGoods", c -> {
			String key = c.arg("key");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> g : c.catalogue().rows("goods", c)) {
				if ((g.get("name") + g.get("summary") + g.get("spec") + g.get("producers")).contains(key)) {
					rows.add(g);
				}
			}
			return BackendServer.ok(null, page(rows, c.arg("page")));
		});
		s.common("getGoodsInfoById", MallApi::getGoodsInfoById);
		s.common("getRecommendGoodsList", c -> BackendServer.ok(null, c.catalogue().rows("goods", "recommend", "1", c)));
		// 各店满 min 元包邮，否则邮费 pstage
		s.common("getPostage", c -> BackendServer.ok(null, c.catalogue().rows("postage", c)));
		s.common("getAddress", MallApi::getAddress);
		s.common("manageAddress", MallApi::manageAddress);
		s.upload("submitOrder", MallApi::submitOrder);
		s.common("orderPay", MallApi::orderPay);
		s.common("mhealthPay", MallApi::mhealthPay);
		s.common("getOrdersList", c -> {
			List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
			synchronized (c.store()) {
				for (Map<String, String> o : c.store().records(c.mainUser().id, "order")) {
					orders.add(0, new HashMap<String, String>(o));
				}
			}
			return BackendServer.ok(null, page(orders, c.arg("page")));
		});
		s.common("getOrdersItem", MallApi::getOrdersItem);
		s.common("operateOrders", MallApi::operateOrders);
		// 只能删除已结束的订单：完成、关闭、已退款
		s.common("delOrder", c -> {
			Map<String, String> order = order(c, c.arg("id"));
			if (!"346".contains(order.get("status"))) {
				return BackendServer.fail("订单未结束，不能删除");
			}
			synchronized (c.store()) {
				c.store().records(c.mainUser().id, "order").remove(order);
			}
			return BackendServer.ok(null, null);
		});
		s.common("getVoucher", c -> vouchers(c, false));
		s.common("getPayVoucher", c -> vouchers(c, true));
		s.common("exchageVoucher", MallApi::exchangeVoucher);
		s.common("getPaymentInfo", MallApi::getPaymentInfo);
		s.common("createOrders", MallApi::createOrders);
	}

	/** type 0 全部，1 智能硬件，2 药品（sub_type 病种，0 全部），3 每周精选，4 热销 */
	private static CommonStruct getGoodList(Call c) throws TException {
		String type = c.arg("type");
		String subType = c.args.getOrDefault("sub_type", "0");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : c.catalogue().rows("goods", c)) {
			boolean in = type.equals("0") || type.equals("3") && g.get("pick").equals("1")
					|| type.equals("4") && g.get("hot").equals("1")
					|| g.get("type").equals(type) && (subType.equals("0") || g.get("sub_type").equals(subType));
			if (in) {
				rows.add(g);
			}
		}
		return BackendServer.ok(null, page(rows, c.args.getOrDefault("page", "1")));
	}

	/** The goods with its postage rule; list row 0 the pictures, row 1 the introduction pictures */
	private static CommonStruct getGoodsInfoById(Call c) throws TException {
		Map<String, String> g = goods(c, c.arg("goods_id"));
		if (g == null) {
			return BackendServer.fail("商品已下架");
		}
		Map<String, String> rule = postage(c, g.get("belong_to"));
		g.put("postage", rule.get("pstage"));
		g.put("minimum_amount", rule.get("min"));
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		pictures.add(one("image", urls(c, g.get("gallery"))));
		pictures.add(one("introduce_image", g.get("introduce_image")));
		return BackendServer.ok(g, pictures);
	}

	private static CommonStruct getAddress(Call c) throws TException {
		List<Map<String, String>> rows;
		synchronized (c.store()) {
			rows = new ArrayList<Map<String, String>>(c.store().records(c.mainUser().id, "address"));
		}
		return BackendServer.ok(null, rows);
	}

	/** state 0 新建，1 修改，2 设为默认，3 删除 */
	private static CommonStruct manageAddress(Call c) throws TException {
		Store.User u = c.mainUser();
		String state = c.arg("state");
		synchronized (c.store()) {
			List<Map<String, String>> addresses = c.store().records(u.id, "address");
			Map<String, String> a = null;
			for (Map<String, String> row : addresses) {
				if (row.get("id").equals(c.args.get("id"))) {
					a = row;
				}
			}
			if (state.equals("0")) {
				a = new HashMap<String, String>();
				a.put("id", String.valueOf(c.store().nextId("address")));
				a.put("is_default", "0");
				addresses.add(a);
			} else if (a == null) {
				return BackendServer.fail("地址不存在");
			}
			switch (state) {
			case "0":
			case "1":
				a.put("consignee", c.arg("consignee"));
				a.put("phone_num", c.arg("phonenumber"));
				a.put("postcode", c.args.getOrDefault("postcode", ""));
				a.put("province", c.arg("province"));
				a.put("city", c.arg("city"));
				a.put("spec_addr", c.arg("spec_addr"));
				break;
			case "2":
				for (Map<String, String> row : addresses) {
					row.put("is_default", row == a ? "1" : "0");
				}
				break;
			case "3":
				addresses.remove(a);
				break;
			default:
				return BackendServer.fail("不支持的操作 " + state);
			}
		}
		return BackendServer.ok(null, null);
	}

	/**
	 * [0] the address, use_point ("1" to pay with points), remark, voucher_id (comma-joined);
	 * [1..] goods_id, buy_count. One order per shop (belong_to), all under one trade_no; free is
	 * what they come to.
	 */
	private static CommonStruct submitOrder(Call c) throws TException {
		if (c.dataList.size() < 2) {
			return BackendServer.fail("没有要购买的商品");
		}
		Store.User u = c.mainUser();
		Map<String, String> head = c.dataList.get(0);
		Map<String, List<Map<String, String>>> shops = new LinkedHashMap<String, List<Map<String, String>>>();
		shops.put("0", new ArrayList<Map<String, String>>());
		shops.put("1", new ArrayList<Map<String, String>>());
		double[] kinds = new double[3];
		for (Map<String, String> line : c.dataList.subList(1, c.dataList.size())) {
			Map<String, String> g = goods(c, line.get("goods_id"));
			if (g == null) {
				return BackendServer.fail("商品已下架");
			}
			int count = Integer.parseInt(line.get("buy_count"));
			if (count < 1 || count > Integer.parseInt(g.get("stock"))) {
				return BackendServer.fail(g.get("name") + "库存不足");
			}
			g.put("count", String.valueOf(count));
			shops.get(g.get("belong_to")).add(g);
			kinds[Integer.parseInt(g.get("type"))] += price(g) * count;
		}
		synchronized (c.store()) {
			List<Map<String, String>> vouchers = new ArrayList<Map<String, String>>();
			for (String id : head.getOrDefault("voucher_id", "").split(",")) {
				if (id.isEmpty()) {
					continue;
				}
				Map<String, String> v = voucher(c, u, id);
				// 器械券（type 0）按器械金额，药品券（type 1）按药品金额
				if (v == null || !usable(v) || kinds[Integer.parseInt(v.get("type")) + 1] < Double.parseDouble(v.get("minimum_limit"))) {
					return BackendServer.fail("优惠券不可用");
				}
				vouchers.add(v);
			}
			int points = "1".equals(head.get("use_point")) ? Integer.parseInt(u.info.get("points")) : 0;
			String tradeNo = tradeNo(c);
			double free = 0;
			for (Map.Entry<String, List<Map<String, String>>> shop : shops.entrySet()) {
				if (shop.getValue().isEmpty()) {
					continue;
				}
				Map<String, String> order = newOrder(c, u, tradeNo, shop.getKey(), head);
				double total = 0;
				int allowed = 0;
				List<String> kindsHere = new ArrayList<String>();
				StringBuilder images = new StringBuilder();
				for (Map<String, String> g : shop.getValue()) {
					int count = Integer.parseInt(g.get("count"));
					total += price(g) * count;
					allowed += Integer.parseInt(g.get("use_points")) * count;
					kindsHere.add(String.valueOf(Integer.parseInt(g.get("type")) - 1));
					images.append(images.length() == 0 ? "" : ",").append(g.get("image"));
					item(c, u, order, g, count);
				}
				Map<String, String> rule = postage(c, shop.getKey());
				double postage = total >= Double.parseDouble(rule.get("min")) ? 0 : Double.parseDouble(rule.get("pstage"));
				int used = Math.min(points, allowed);
				points -= used;
				double voucherAmount = 0;
				List<String> voucherIds = new ArrayList<String>();
				for (Map<String, String> v : new ArrayList<Map<String, String>>(vouchers)) {
					if (kindsHere.contains(v.get("type"))) {
						voucherAmount += Double.parseDouble(v.get("amount"));
						voucherIds.add(v.get("voucher_id"));
						v.put("state", "1");
						vouchers.remove(v);
					}
				}
				double actual = Math.max(0, total + postage - used * 0.01 - voucherAmount);
				Map<String, String> first = shop.getValue().get(0);
				order.put("goods_name", first.get("name"));
				order.put("goods_summary", first.get("summary"));
				order.put("goods_image", images.toString());
				order.put("price", first.get("price"));
				order.put("buy_count", first.get("count"));
				order.put("free_shipping", postage == 0 ? "1" : "0");
				order.put("total_amount", money(total + postage));
				order.put("postage", money(postage));
				order.put("points", String.valueOf(used));
				order.put("voucher_amount", money(voucherAmount));
				order.put("voucher_id", String.join(",", voucherIds));
				order.put("actual_amount", money(actual));
				free += actual;
			}
			u.info.put("points", String.valueOf(points));
			Map<String, String> map = new HashMap<String, String>();
			map.put("trade_no", tradeNo);
			map.put("free", money(free));
			return BackendServer.ok(map, null);
		}
	}

	/** pay_type 0 支付宝，1 银联，2 微信 (kept on the orders): the order string of that SDK for the unpaid orders of trade_no */
	private static CommonStruct orderPay(Call c) throws TException {
		List<Map<String, String>> orders = unpaid(c, c.arg("trade_no"));
		if (orders.isEmpty()) {
			return BackendServer.fail("订单不存在或已支付");
		}
		synchronized (c.store()) {
			for (Map<String, String> o : orders) {
				o.put("pay_type", c.arg("pay_type"));
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pay_info", payInfo(c.arg("trade_no"), orders, c.arg("pay_type")));
		return BackendServer.ok(map, null);
	}

	/** 钱包支付: the stand-in takes no money, so the order stays unpaid */
	private static CommonStruct mhealthPay(Call c) throws TException {
		List<Map<String, String>> orders = unpaid(c, c.arg("trade_no"));
		if (orders.isEmpty()) {
			return BackendServer.fail("订单不存在或已支付");
		}
		double total = 0;
		for (Map<String, String> o : orders) {
			total += Double.parseDouble(o.get("actual_amount"));
		}
		return BackendServer.fail(Double.parseDouble(c.mainUser().info.get("amount")) < total ? "钱包余额不足！" : "支付失败，订单未支付");
	}

	/** order_id: the items and the order */
	private static CommonStruct getOrdersItem(Call c) throws TException {
		Map<String, String> order = order(c, c.arg("order_id"));
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> i : c.store().records(c.mainUser().id, "order_item")) {
				if (i.get("orders_id").equals(order.get("orders_id"))) {
					items.add(i);
				}
			}
			return BackendServer.ok(new HashMap<String, String>(order), items);
		}
	}

	/**
	 * type 0 取消（未支付的订单；退回积分和优惠券），2 确认收货（已发货），3 退款（已支付）或取消需求
	 * （国药的已提交）; 1 重新支付 gives the order string again
	 */
	private static CommonStruct operateOrders(Call c) throws TException {
		Store.User u = c.mainUser();
		Map<String, String> order = order(c, c.arg("orders_id"));
		synchronized (c.store()) {
			String status = order.get("status");
			switch (c.arg("type")) {
			case "0":
				if (!status.equals("0")) {
					return BackendServer.fail("订单已支付，不能取消");
				}
				order.put("status", "4");
				u.info.put("points", String.valueOf(Integer.parseInt(u.info.get("points")) + Integer.parseInt(order.get("points"))));
				for (String id : order.get("voucher_id").split(",")) {
					Map<String, String> v = id.isEmpty() ? null : voucher(c, u, id);
					if (v != null) {
						v.put("state", "0");
					}
				}
				return BackendServer.ok(null, null);
			case "1":
				if (!status.equals("0")) {
					return BackendServer.fail("订单不是待支付状态");
				}
				List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
				orders.add(order);
				Map<String, String> map = new HashMap<String, String>();
				map.put("pay_info", payInfo(order.get("37_trade_no"), orders, order.get("pay_type")));
				return BackendServer.ok(map, null);
			case "2":
				if (!status.equals("2")) {
					return BackendServer.fail("订单尚未发货");
				}
				order.put("status", "3");
				return BackendServer.ok(null, null);
			case "3":
				if (!status.equals("1")) {
					return BackendServer.fail("订单未支付，不能退款");
				}
				order.put("status", "5");
				return BackendServer.ok(null, null);
			default:
				return BackendServer.fail("不支持的操作");
			}
		}
	}

	/**
	 * type 0 可用（未使用、在有效期内），1 已使用或已过期. getPayVoucher: type 0 only those this
	 * order may use (the device or medicine amount reaches the minimum), type 1 the others.
	 */
	private static CommonStruct vouchers(Call c, boolean pay) throws TException {
		boolean usableTab = c.arg("type").equals("0");
		double[] kinds = new double[2];
		if (pay) {
			kinds[0] = Double.parseDouble(c.arg("device_amount"));
			kinds[1] = Double.parseDouble(c.arg("medicine_amount"));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> v : c.store().records(c.mainUser().id, "voucher")) {
				boolean usable = usable(v) && (!pay || kinds[Integer.parseInt(v.get("type"))] >= Double.parseDouble(v.get("minimum_limit")));
				if (usable == usableTab) {
					rows.add(0, new HashMap<String, String>(v));
				}
			}
		}
		return BackendServer.ok(null, page(rows, c.arg("page")));
	}

	/** voucher_no: a code of the data file, once per user */
	private static CommonStruct exchangeVoucher(Call c) throws TException {
		Store.User u = c.mainUser();
		List<Map<String, String>> codes = c.catalogue().rows("voucher_codes", "voucher_no", c.arg("voucher_no").trim(), c);
		if (codes.isEmpty()) {
			return BackendServer.fail("兑换码无效");
		}
		Map<String, String> code = codes.get(0);
		synchronized (c.store()) {
			List<Map<String, String>> vouchers = c.store().records(u.id, "voucher");
			for (Map<String, String> v : vouchers) {
				if (v.get("voucher_no").equals(code.get("voucher_no"))) {
					return BackendServer.fail("该兑换码已使用过");
				}
			}
			long now = System.currentTimeMillis() / 1000;
			Map<String, String> v = new HashMap<String, String>();
			v.put("voucher_id", String.valueOf(c.store().nextId("voucher")));
			v.put("voucher_no", code.get("voucher_no"));
			v.put("amount", code.get("amount"));
			v.put("minimum_limit", code.get("minimum_limit"));
			v.put("type", code.get("type"));
			v.put("voucher_type", code.get("voucher_type"));
			v.put("time", String.valueOf(now));
			v.put("begin_time", String.valueOf(now));
			v.put("end_time", String.valueOf(now + Long.parseLong(code.get("days")) * 24 * 3600));
			v.put("state", "0");
			vouchers.add(v);
		}
		return BackendServer.ok(null, null);
	}

	/** trade_no: the number of a gift bag (its H5 page's success link carries it); the user's points and wallet */
	private static CommonStruct getPaymentInfo(Call c) throws TException {
		Store.User u = c.mainUser();
		List<Map<String, String>> bags = c.catalogue().rows("gift_bags", "giftbag_no", c.arg("trade_no"), c);
		if (bags.isEmpty()) {
			return BackendServer.fail("礼包不存在");
		}
		Map<String, String> map = new HashMap<String, String>(bags.get(0));
		map.put("amount", map.get("price"));
		map.put("points", u.info.get("points"));
		map.put("wallet", u.info.get("amount"));
		return BackendServer.ok(map, null);
	}

	/**
	 * One goods (or the gift bag of trade_no) bought at once: address, points and wallet_amount to
	 * pay with, pay_type 0 支付宝, 1/2 现在支付, 3 钱包. pay_info: the order string of the SDK (for 1/2
	 * ending with "&out_trade_no=..."), or for 3 the trade_no that mhealthPay takes.
	 */
	private static CommonStruct createOrders(Call c) throws TException {
		Store.User u = c.mainUser();
		String bagNo = c.args.getOrDefault("trade_no", "");
		List<Map<String, String>> bags = c.catalogue().rows("gift_bags", "giftbag_no", bagNo, c);
		Map<String, String> g = bags.isEmpty() ? goods(c, c.arg("goods_id")) : bags.get(0);
		if (g == null || !g.get("goods_id").equals(c.arg("goods_id"))) {
			return BackendServer.fail("商品已下架");
		}
		int count = Integer.parseInt(c.arg("buy_count"));
		int limit = Integer.parseInt(bags.isEmpty() ? g.get("stock") : g.get("buy_count"));
		if (count < 1 || count > limit) {
			return BackendServer.fail("库存不足");
		}
		if (bags.isEmpty()) {
			Map<String, String> rule = postage(c, g.get("belong_to"));
			g.put("postage", rule.get("pstage"));
			g.put("minimum_amount", rule.get("min"));
		}
		synchronized (c.store()) {
			int points = Math.min(Integer.parseInt(c.args.getOrDefault("points", "0")),
					Math.min(Integer.parseInt(u.info.get("points")), Integer.parseInt(g.get("use_points")) * count));
			double wallet = Double.parseDouble(c.args.getOrDefault("wallet_amount", "0"));
			if (wallet > Double.parseDouble(u.info.get("amount"))) {
				return BackendServer.fail("钱包余额不足！");
			}
			double total = price(g) * count;
			double postage = g.get("free_shipping").equals("1") || total >= Double.parseDouble(g.get("minimum_amount"))
					? 0 : Double.parseDouble(g.get("postage"));
			double actual = Math.max(0, total + postage - points * 0.01 - wallet);
			String tradeNo = tradeNo(c);
			Map<String, String> order = newOrder(c, u, tradeNo, g.get("belong_to"), c.args);
			item(c, u, order, g, count);
			order.put("goods_name", g.get("name"));
			order.put("goods_summary", g.get("summary"));
			order.put("goods_image", g.get("image"));
			order.put("price", g.get("price"));
			order.put("buy_count", String.valueOf(count));
			order.put("free_shipping", postage == 0 ? "1" : "0");
			order.put("total_amount", money(total + postage));
			order.put("postage", money(postage));
			order.put("points", String.valueOf(points));
			order.put("wallet_amount", money(wallet));
			order.put("pay_type", c.arg("pay_type"));
			order.put("actual_amount", money(actual));
			u.info.put("points", String.valueOf(Integer.parseInt(u.info.get("points")) - points));
			List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
			orders.add(order);
			Map<String, String> map = new HashMap<String, String>();
			map.put("pay_info", c.arg("pay_type").equals("3") ? tradeNo : payInfo(tradeNo, orders, c.arg("pay_type")));
			return BackendServer.ok(map, null);
		}
	}

	/** A new unpaid order of the user, with the address of the request. */
	private static Map<String, String> newOrder(Call c, Store.User u, String tradeNo, String belongTo, Map<String, String> address) {
		Map<String, String> o = new HashMap<String, String>();
		o.put("orders_id", String.valueOf(c.store().nextId("order")));
		o.put("37_trade_no", tradeNo);
		o.put("belong_to", belongTo);
		o.put("status", "0");
		o.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		o.put("validate_time", String.valueOf(VALIDATE_TIME));
		for (String key : new String[] {"consignee", "phone_num", "postcode", "province", "city", "spec_addr", "remark"}) {
			o.put(key, address.getOrDefault(key, ""));
		}
		o.put("pay_type", "0");
		o.put("wallet_amount", "0.00");
		o.put("voucher_amount", "0.00");
		o.put("voucher_id", "");
		o.put("active_type", "");
		o.put("active_url", "");
		c.store().records(u.id, "order").add(o);
		return o;
	}

	private static void item(Call c, Store.User u, Map<String, String> order, Map<String, String> g, int count) {
		Map<String, String> i = new HashMap<String, String>();
		i.put("orders_id", order.get("orders_id"));
		i.put("goods_id", g.get("goods_id"));
		i.put("count", String.valueOf(count));
		i.put("price", g.get("price"));
		i.put("name", g.get("name"));
		i.put("img", g.get("image"));
		i.put("belong_to", g.get("belong_to"));
		i.put("producers", g.getOrDefault("producers", ""));
		i.put("old_price", g.getOrDefault("old_price", ""));
		c.store().records(u.id, "order_item").add(i);
	}

	/** The SDK's order string: 支付宝 key="value" pairs; 现在支付 key=value pairs ending with out_trade_no */
	private static String payInfo(String tradeNo, List<Map<String, String>> orders, String payType) {
		double total = 0;
		for (Map<String, String> o : orders) {
			total += Double.parseDouble(o.get("actual_amount"));
		}
		String subject = orders.get(0).get("goods_name") + (orders.size() > 1 ? "等" : "");
		// The 支付宝 string built here has only out_trade_no, subject and total_fee. The order string
		// that the Alipay mobile SDK takes in this quoted key="value" form also needs fields such
		// as partner, seller_id, service and a sign with its sign_type, and Alipay refuses a
		// string without them, so a payment started from this string does not go through.
		if (payType.equals("0")) {
			return "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + money(total) + "\"";
		}
		return "mhtOrderNo=" + tradeNo + "&mhtOrderName=" + subject + "&mhtOrderAmt=" + Math.round(total * 100)
				+ "&payChannelType=" + (payType.equals("1") ? "11" : "13") + "&out_trade_no=" + tradeNo;
	}

	private static List<Map<String, String>> unpaid(Call c, String tradeNo) throws TException {
		List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> o : c.store().records(c.mainUser().id, "order")) {
				if (o.get("37_trade_no").equals(tradeNo) && o.get("status").equals("0")) {
					orders.add(o);
				}
			}
		}
		return orders;
	}

	private static Map<String, String> order(Call c, String id) throws TException {
		synchronized (c.store()) {
			for (Map<String, String> o : c.store().records(c.mainUser().id, "order")) {
				if (o.get("orders_id").equals(id)) {
					return o;
				}
			}
		}
		throw new AException("订单不存在");
	}

	private static Map<String, String> voucher(Call c, Store.User u, String id) {
		for (Map<String, String> v : c.store().records(u.id, "voucher")) {
			if (v.get("voucher_id").equals(id)) {
				return v;
			}
		}
		return null;
	}

	private static boolean usable(Map<String, String> v) {
		long now = System.currentTimeMillis() / 1000;
		return v.get("state").equals("0") && Long.parseLong(v.get("begin_time")) <= now && now <= Long.parseLong(v.get("end_time"));
	}

	private static Map<String, String> goods(Call c, String id) {
		List<Map<String, String>> rows = c.catalogue().rows("goods", "goods_id", id == null ? "" : id, c);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map<String, String> postage(Call c, String belongTo) {
		return c.catalogue().rows("postage", "belong_to", belongTo, c).get(0);
	}

	private static String tradeNo(Call c) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", c.store().nextId("trade"));
	}

	/** The addresses of a comma-separated list of paths. */
	private static String urls(Call c, String paths) {
		StringBuilder sb = new StringBuilder();
		for (String p : paths.split(",")) {
			sb.append(sb.length() == 0 ? "" : ",").append(p.startsWith("/") ? c.url(p) : p);
		}
		return sb.toString();
	}

	private static double price(Map<String, String> g) {
		return Double.parseDouble(g.get("price"));
	}

	private static String money(double yuan) {
		return String.format(Locale.ROOT, "%.2f", yuan);
	}

	private static Map<String, String> one(String key, String value) {
		Map<String, String> m = new HashMap<String, String>();
		m.put(key, value);
		return m;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, String page) {
		int from = (Integer.parseInt(page) - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<Map<String, String>>()
				: new ArrayList<Map<String, String>>(rows.subList(Math.max(0, from), Math.min(rows.size(), from + PAGE)));
	}
}
