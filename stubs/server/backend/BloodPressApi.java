/*
 * Stand-in for the app's backend (see BackendServer): blood-pressure readings and the bound cuffs.
 * A user's readings are the user's records "reading" (keys as the app uploads them, with the id
 * the server gives: "id"); the user is the one the session acts for (a relative once switched to).
 * The cuffs bound to users are kept for everybody under user 0, kind "device" ({device_no,
 * device_type, user_id: the user it measures, by: the user who bound it}); a GPRS cuff (device_type
 * "2") has two accounts, its number with "-A" or "-B". The names of the cuff types come from
 * catalogue.json ("bp_device"). An export is a page of the readings in the chosen range, kept as a
 * file of this server.
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class BloodPressApi {

	/** The keys of a reading the app uploads and changes. */
	private static final String[] READING = {"time", "high_press", "low_press", "heart_rate", "remark", "level",
			"data_type", "device_no", "weight"};

	public static void register(BackendServer s) {
		s.common("uploadBloodPressData", c -> {
			Map<String, String> map = new HashMap<String, String>();
			map.put("data_id", add(c, c.args));
			return BackendServer.ok(map, null);
		});
		s.upload("uploadBloodPressDataList", c -> {
			for (Map<String, String> data : c.dataList) {
				add(c, data);
			}
			return BackendServer.ok(null, null);
		});
		// 客户端已有id在min_id..max_id之间的，只给其余的
		s.common("getBloodPress", c -> {
			int min = Integer.parseInt(c.arg("min_id"));
			int max = Integer.parseInt(c.arg("max_id"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			synchronized (c.store()) {
				for (Map<String, String> row : c.store().records(c.user().id, "reading")) {
					int id = Integer.parseInt(row.get("id"));
					if (id < min || id > max) {
						rows.add(row);
					}
				}
			}
			return BackendServer.ok(null, rows);
		});
		s.common("modifyBloodPressData", c -> {
			Map<String, String> row = reading(c);
			synchronized (c.store()) {
				for (String key : READING) {
					if (c.args.containsKey(key)) {
						row.put(key, c.args.get(key));
					}
				}
			}
			return BackendServer.ok(null, null);
		});
		s.common("deleteBloodPressData", c -> {
			Map<String, String> row = reading(c);
			synchronized (c.store()) {
				c.store().records(c.user().id, "reading").remove(row);
			}
			return BackendServer.ok(null, null);
		});
		s.common("exportBloodPressData", BloodPressApi::export);

		s.common("operateDevice", BloodPressApi::operateDevice);
		// flag "1"：该血压计还没有绑定给当前用户，可以绑定
		s.common("checkBindDeviceStatus", c -> {
			Map<String, String> map = new HashMap<String, String>();
			map.put("flag", device(c, c.arg("device_no"), String.valueOf(c.user().id)) == null ? "1" : "0");
			return BackendServer.ok(map, null);
		});
		// type 3：查询当前用户是否绑定了GPRS血压计（device_type 2），flag "1" 已绑定
		s.common("queryBindingDeviceType", c -> {
			String user = String.valueOf(c.user().id);
			boolean bound = false;
			synchronized (c.store()) {
				for (Map<String, String> d : c.store().records(0, "device")) {
					bound |= "2".equals(d.get("device_type")) && (user.equals(d.get("user_id")) || user.equals(d.get("by")));
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("flag", bound ? "1" : "0");
			return BackendServer.ok(map, null);
		});
	}

	/** Stores a reading of the user; returns its id. */
	private static String add(Call c, Map<String, String> data) throws TException {
		Map<String, String> row = new HashMap<String, String>();
		for (String key : READING) {
			row.put(key, data.get(key));
		}
		row.put("id", String.valueOf(c.store().nextId("reading")));
		row.put("user_id", String.valueOf(c.user().id));
		synchronized (c.store()) {
			c.store().records(c.user().id, "reading").add(row);
		}
		return row.get("id");
	}

	/** The user's reading of the call's data_id. */
	private static Map<String, String> reading(Call c) throws TException {
		String id = c.arg("data_id");
		synchronized (c.store()) {
			for (Map<String, String> row : c.store().records(c.user().id, "reading")) {
				if (id.equals(row.get("id"))) {
					return row;
				}
			}
		}
		throw new AException("没有这条血压数据");
	}

	/** begin_time and end_time: the first and the last day (their 00:00, in seconds); the page lists the readings of those days. */
	private static CommonStruct export(Call c) throws TException {
		long begin = Long.parseLong(c.arg("begin_time"));
		long end = Long.parseLong(c.arg("end_time")) + 24 * 3600;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			for (Map<String, String> row : c.store().records(c.user().id, "reading")) {
				long time = Long.parseLong(row.get("time"));
				if (time >= begin && time < end) {
					rows.add(row);
				}
			}
		}
		rows.sort((a, b) -> Long.compare(Long.parseLong(a.get("time")), Long.parseLong(b.get("time"))));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder page = new StringBuilder("<html><meta charset=\"utf-8\"><table>\n<tr><th>时间</th><th>高压</th><th>低压</th><th>心率</th></tr>\n");
		for (Map<String, String> row : rows) {
			page.append("<tr><td>").append(format.format(new Date(Long.parseLong(row.get("time")) * 1000))).append("</td><td>")
					.append(row.get("high_press")).append("</td><td>").append(row.get("low_press")).append("</td><td>")
					.append(row.get("heart_rate")).append("</td></tr>\n");
		}
		page.append("</table></html>\n");
		Map<String, String> map = new HashMap<String, String>();
		map.put("data_url", c.url(c.store().putFile(page.toString().getBytes(StandardCharsets.UTF_8), "html")));
		return BackendServer.ok(map, null);
	}

	/**
	 * type 2 解绑当前用户的血压计，4 我的设备列表，5 绑定（user_id 为被测量的用户，空则为当前用户），
	 * 6 解绑我的设备列表中的一台，7 GPRS血压计（device_no 为其编号）已绑定的账户
	 */
	private static CommonStruct operateDevice(Call c) throws TException {
		String type = c.arg("type");
		String user = String.valueOf(c.user().id);
		String main = String.valueOf(c.mainUser().id);
		List<Map<String, String>> devices = c.store().records(0, "device");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (c.store()) {
			switch (type) {
			case "2":
				Map<String, String> mine = device(c, c.arg("device_no"), user);
				if (mine == null) {
					return BackendServer.fail("您没有绑定该血压计");
				}
				devices.remove(mine);
				break;
			case "4":
				for (Map<String, String> d : devices) {
					if (user.equals(d.get("user_id")) || main.equals(d.get("by"))) {
						Map<String, String> row = new HashMap<String, String>(d);
						List<Map<String, String>> named = c.catalogue().rows("bp_device", "device_type", d.get("device_type"), c);
						row.put("device_name", named.isEmpty() ? "" : named.get(0).get("device_name"));
						rows.add(row);
					}
				}
				break;
			case "5":
				String no = c.arg("device_no");
				String to = c.args.getOrDefault("user_id", "");
				to = to.isEmpty() || to.equals("0") ? user : to;
				if (!to.equals(main) && !isFamily(c, main, to)) {
					return BackendServer.fail("只能为自己或亲人绑定血压计");
				}
				for (Map<String, String> d : devices) {
					if (no.equals(d.get("device_no")) && ("2".equals(d.get("device_type")) || to.equals(d.get("user_id")))) {
						return BackendServer.fail("该血压计已经绑定过了");
					}
				}
				Map<String, String> d = new HashMap<String, String>();
				d.put("device_no", no);
				d.put("device_type", c.arg("device_type"));
				d.put("user_id", to);
				d.put("by", main);
				devices.add(d);
				break;
			case "6":
				Map<String, String> listed = null;
				for (Map<String, String> e : devices) {
					if (e.get("device_no").equals(c.arg("device_no")) && (user.equals(e.get("user_id")) || main.equals(e.get("by")))) {
						listed = e;
					}
				}
				if (listed == null) {
					return BackendServer.fail("没有这台血压计");
				}
				devices.remove(listed);
				break;
			case "7":
				for (Map<String, String> e : devices) {
					if (e.get("device_no").startsWith(c.arg("device_no") + "-")) {
						rows.add(e);
					}
				}
				break;
			default:
				throw new AException("不支持的操作 " + type);
			}
		}
		return BackendServer.ok(null, rows);
	}

	/** The binding of this cuff to this user, or null. */
	private static Map<String, String> device(Call c, String no, String user) {
		synchronized (c.store()) {
			for (Map<String, String> d : c.store().records(0, "device")) {
				if (no.equals(d.get("device_no")) && user.equals(d.get("user_id"))) {
					return d;
				}
			}
		}
		return null;
	}

	private static boolean isFamily(Call c, String main, String id) {
		for (Map<String, String> row : c.store().records(Integer.parseInt(main), "family")) {
			if (id.equals(row.get("family_id"))) {
				return true;
			}
		}
		return false;
	}
}
