/*
 * Stand-in for the content the app's backend holds and edits itself (loading page, banners, and
 * later goods, doctors, knowledge...): read from the data file catalogue.json beside this class.
 * Its format: one JSON object; each key names a section, an array of rows; a row is an object of
 * strings under the keys the app reads. A value that starts with "/" is a path on this server
 * (e.g. "/image/banner1.png", a plain picture) and is answered as a full address; the pages and
 * files that rows name this way are made from the rows (file()).
 * Also serves the two calls made when the app opens: getLoadingPage and getBanner.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catalogue {

	private final JSONObject data;

	Catalogue() {
		InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
		if (in == null) {
			throw new IllegalStateException("backend/catalogue.json must be on the class path");
		}
		try (in) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend/catalogue.json", e);
		}
	}

	/** The rows of a section, paths made addresses for this call. */
	public List<Map<String, String>> rows(String section, BackendServer.Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		JSONArray array = data.optJSONArray(section);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Map<String, String> row = new HashMap<String, String>();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				String value = o.optString(key);
				row.put(key, value.startsWith("/") ? c.url(value) : value);
			}
			rows.add(row);
		}
		return rows;
	}

	/** The rows of a section whose key has this value. */
	public List<Map<String, String>> rows(String section, String key, String value, BackendServer.Call c) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(section, c)) {
			if (value.equals(row.get(key))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The file of a path the data file names, made from its row: a knowledge article's page (its
	 * link_url or share_url), a gift bag's H5 page ("/giftbag/" giftbag_no ".html"; its buy link
	 * carries status=success and the gift bag's number as trade_no, which DrugGiftBagActivity takes
	 * to the payment), an app version's download (its download_url: a small file that names the
	 * version, no app to install). Null for any other path.
	 */
	byte[] file(String path) {
		String body = null;
		for (JSONObject hk : objects("health_knowledge")) {
			if (path.equals(hk.optString("link_url")) || path.equals(hk.optString("share_url"))) {
				body = "<h3>" + hk.optString("title") + "</h3><p>" + hk.optString("content") + "</p>";
			}
		}
		for (JSONObject bag : objects("gift_bags")) {
			String no = bag.optString("giftbag_no");
			if (path.equals("/giftbag/" + no + ".html")) {
				body = "<h3>" + bag.optString("name") + "</h3><p>" + bag.optString("summary") + "</p><p>" + bag.optString("price")
						+ "元</p><a href=\"?status=success&amp;trade_no=" + no + "\">立即购买</a>";
			}
		}
		for (JSONObject version : objects("app_version")) {
			if (path.equals(version.optString("download_url"))) {
				return ("血压管家 " + version.optString("version") + " 安装包\n").getBytes(StandardCharsets.UTF_8);
			}
		}
		return body == null ? null : ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private List<JSONObject> objects(String section) {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray(section);
		for (int i = 0; array != null && i < array.length(); i++) {
			objects.add(array.optJSONObject(i));
		}
		return objects;
	}

	public static void register(BackendServer s) {
		// 启动页：type 为平台（"android"）
		s.common("getLoadingPage", c -> {
			List<Map<String, String>> pages = c.catalogue().rows("loading_page", "platform", c.arg("type"), c);
			return pages.isEmpty() ? BackendServer.fail("没有启动页") : BackendServer.ok(pages.get(0), null);
		});
		// 轮播图：module_type 0 首页，1 商城；商城另有搜索框的热词
		s.common("getBanner", c -> {
			String module = c.arg("module_type");
			Map<String, String> map = new HashMap<String, String>();
			List<Map<String, String>> words = c.catalogue().rows("search_words", "module_type", module, c);
			map.put("goods_search_text", words.isEmpty() ? "" : words.get(0).get("words"));
			return BackendServer.ok(map, c.catalogue().rows("banner", "module_type", module, c));
		});
	}
}
