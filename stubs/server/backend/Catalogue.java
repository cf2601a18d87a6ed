/*
 * Stand-in for the content the app's backend holds and edits itself (loading page, banners, and
 * later goods, doctors, knowledge...): read from the data file catalogue.json beside this class.
 * Its format: one JSON object; each key names a section, an array of rows; a row is an object of
 * strings under the keys the app reads. A value that starts with "/" is a path on this server
 * (e.g. "/image/banner1.png", a plain picture) and is answered as a full address.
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
