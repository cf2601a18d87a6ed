/*
 * Stand-in for the app's backend (see BackendServer): the calls the Home tab makes when it opens —
 * the update check, the unread badges, the survey red dot, and the first pages of the health
 * reports and the health knowledge. Knowledge and the newest app version come from catalogue.json
 * ("health_knowledge", "app_version"); reports, messages, surveys and collects are the user's
 * records in the Store (kinds "health_report", "system_message", "question_message", "hongbao",
 * "survey", "collect").
 */
package backend;

import backend.BackendServer.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import org.apache.thrift.TException;

public class HomeApi {

	/** Rows a page of a list holds (a shorter page is the last). */
	static final int PAGE = 10;

	public static void register(BackendServer s) {
		s.common("checkUpdate", HomeApi::checkUpdate);
		s.common("getUnreadFlag", HomeApi::getUnreadFlag);
		// state 0: 还没有完成的健康评估（首页显示红点），1: 评估过（records "survey" 的 state 1）
		s.common("isSurveyInfo", c -> {
			Map<String, String> map = new HashMap<String, String>();
			map.put("state", count(c, c.user().id, "survey", "state", "1") > 0 ? "1" : "0");
			return BackendServer.ok(map, null);
		});
		// 健康报告，新的在前；read_status 0 未读；第一页末尾是示例报告（report_type 4，catalogue.json "sample_report"）
		s.common("getHealthReport", c -> {
			List<Map<String, String>> reports = c.store().records(c.user().id, "health_report");
			List<Map<String, String>> newest;
			synchronized (c.store()) {
				newest = new ArrayList<Map<String, String>>(reports);
			}
			Collections.reverse(newest);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(page(newest, c.arg("page")));
			if (c.arg("page").equals("1")) {
				rows.addAll(c.catalogue().rows("sample_report", c));
			}
			return BackendServer.ok(null, rows);
		});
		s.common("getHealthKnowledge", HomeApi::getHealthKnowledge);
	}

	/** channel, platform and the app's version: has_new_version 1 with the log and address when the newest is later */
	private static CommonStruct checkUpdate(Call c) throws TException {
		String version = c.arg("version");
		Map<String, String> map = new HashMap<String, String>();
		map.put("has_new_version", "0");
		for (Map<String, String> row : c.catalogue().rows("app_version", "platform", c.arg("platform"), c)) {
			if (row.get("channel").equals(c.arg("channel")) && compare(row.get("version"), version) > 0) {
				map.put("has_new_version", "1");
				map.put("version", row.get("version"));
				map.put("update_log", row.get("update_log"));
				map.put("download_url", row.get("download_url"));
			}
		}
		return BackendServer.ok(map, null);
	}

	/** The unread system messages and answers to the user's questions, and whether a red envelope waits (state 1) */
	private static CommonStruct getUnreadFlag(Call c) throws TException {
		int user = c.user().id;
		Map<String, String> map = new HashMap<String, String>();
		map.put("system_message_num", String.valueOf(count(c, user, "system_message", "read_status", "0")));
		map.put("question_message_num", String.valueOf(count(c, user, "question_message", "read_status", "0")));
		map.put("hongbao_flag", count(c, user, "hongbao", "state", "1") > 0 ? "1" : "0");
		return BackendServer.ok(map, null);
	}

	/** The knowledge, newest first, a page at a time; isCollected for the logged-in user's collects (type 2) */
	private static CommonStruct getHealthKnowledge(Call c) throws TException {
		List<Map<String, String>> rows = newestFirst(c.catalogue().rows("health_knowledge", c));
		List<Map<String, String>> collects = c.store().records(c.session.userId, "collect");
		rows = page(rows, c.arg("page"));
		synchronized (c.store()) {
			for (Map<String, String> row : rows) {
				boolean collected = false;
				for (Map<String, String> collect : collects) {
					collected |= "2".equals(collect.get("type")) && row.get("data_id").equals(collect.get("data_id"));
				}
				row.put("isCollected", collected ? "1" : "0");
			}
		}
		return BackendServer.ok(null, rows);
	}

	private static int count(Call c, int user, String kind, String key, String value) {
		int n = 0;
		synchronized (c.store()) {
			for (Map<String, String> row : c.store().records(user, kind)) {
				if (value.equals(row.get(key))) {
					n++;
				}
			}
		}
		return n;
	}

	/** The rows by "time" (seconds), newest first, as a new list. */
	static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		sorted.sort((a, b) -> Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time"))));
		return sorted;
	}

	/** Page n (from 1) of the rows. */
	static List<Map<String, String>> page(List<Map<String, String>> rows, String page) {
		int from = Math.min(rows.size(), (Integer.parseInt(page) - 1) * PAGE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	/** Dotted version numbers, part by part. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
