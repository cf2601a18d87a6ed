/*
 * Stand-in for the app's backend (see BackendServer): one health-knowledge article (from
 * catalogue.json "health_knowledge", as HomeApi lists them), the health-evaluation survey and the
 * red envelopes. The surveys a user has taken are the user's records "survey" ({id, state 0 in
 * progress / 1 evaluated, begin_time, end_time, belong_to}), the restarts kind "survey_restart";
 * the survey pages are web pages of the server, under /survey. The red envelopes handed to a user
 * are the user's records "hongbao" ({id, type, value, url, state 1 waiting / 2 opened, time}).
 */
package backend;

import backend.BackendServer.Call;

import com.belvetia.butler.bloodpressure.thrift.CommonStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class KnowledgeApi {

	/** "一个月最多评估三次，重置两次" (HealthEvaluateActivity): restarts a user has a month. */
	private static final int RESTARTS = 2;

	public static void register(BackendServer s) {
		s.common("getHealthKnowledgeById", c -> {
			List<Map<String, String>> rows = c.catalogue().rows("health_knowledge", "data_id", c.arg("data_id"), c);
			if (rows.isEmpty()) {
				return BackendServer.fail("该健康知识不存在");
			}
			Map<String, String> hk = rows.get(0);
			boolean collected = false;
			for (Map<String, String> collect : c.store().records(c.session.userId, "collect")) {
				collected |= hk.get("type").equals(collect.get("type")) && hk.get("data_id").equals(collect.get("data_id"));
			}
			hk.put("isCollected", collected ? "1" : "0");
			return BackendServer.ok(hk, null);
		});

		// 评估列表，新的在前；一次也没有时给出开始评估的页面，first_time 1 为首次评估，0 为重新评估后的跟踪评估
		s.common("getSurveyList", c -> {
			int user = c.user().id;
			List<Map<String, String>> surveys = new ArrayList<Map<String, String>>(c.store().records(user, "survey"));
			Map<String, String> map = new HashMap<String, String>();
			if (surveys.isEmpty()) {
				map.put("url", c.url("/survey/new?user_id=" + user));
				map.put("first_time", c.store().records(user, "survey_restart").isEmpty() ? "1" : "0");
			}
			surveys.sort((a, b) -> Long.compare(Long.parseLong(b.get("begin_time")), Long.parseLong(a.get("begin_time"))));
			return BackendServer.ok(map, HomeApi.page(surveys, c.arg("page")));
		});
		s.common("getSurveyDetail", c -> {
			for (Map<String, String> survey : c.store().records(c.user().id, "survey")) {
				if (survey.get("id").equals(c.arg("id"))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", c.url("/survey/" + survey.get("id")));
					return BackendServer.ok(map, null);
				}
			}
			return BackendServer.fail("该评估不存在");
		});
		// 重新评估：删除之前的评估，count 为每月可重置的次数，num 为本月已用的次数
		s.common("restartSurvey", c -> {
			int user = c.user().id;
			List<Map<String, String>> restarts = c.store().records(user, "survey_restart");
			Calendar month = Calendar.getInstance();
			month.set(Calendar.DAY_OF_MONTH, 1);
			month.set(Calendar.HOUR_OF_DAY, 0);
			month.set(Calendar.MINUTE, 0);
			month.set(Calendar.SECOND, 0);
			int used = 0;
			for (Map<String, String> r : restarts) {
				used += Long.parseLong(r.get("time")) * 1000 >= month.getTimeInMillis() ? 1 : 0;
			}
			if (used >= RESTARTS) {
				return BackendServer.fail("本月重置次数已用尽");
			}
			Map<String, String> r = new HashMap<String, String>();
			r.put("time", now());
			restarts.add(r);
			c.store().records(user, "survey").clear();
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", c.url("/survey/new?user_id=" + user));
			map.put("count", String.valueOf(RESTARTS));
			map.put("num", String.valueOf(used + 1));
			return BackendServer.ok(map, null);
		});

		// 红包：type 1 测量，2 社区，3 问答，4 购物，5 应用；state 1 有红包可拆
		s.common("getHongBao", c -> {
			Map<String, String> map = new HashMap<String, String>();
			map.put("state", waiting(c) == null ? "0" : "1");
			return BackendServer.ok(map, null);
		});
		s.common("openHongBao", KnowledgeApi::openHongBao);
	}

	/** The waiting envelope of the call's type, or (type empty, from a push) the one with id args_id. */
	private static Map<String, String> waiting(Call c) throws TException {
		String type = c.arg("type");
		for (Map<String, String> h : c.store().records(c.user().id, "hongbao")) {
			if ("1".equals(h.get("state")) && (type.isEmpty() ? h.get("id").equals(c.arg("args_id")) : type.equals(h.get("type")))) {
				return h;
			}
		}
		return null;
	}

	/** Opens the envelope: its value and share url, and the list of the envelopes the user has opened */
	private static CommonStruct openHongBao(Call c) throws TException {
		Map<String, String> h = waiting(c);
		if (h == null) {
			return BackendServer.fail("红包已经被领取");
		}
		h.put("state", "2");
		h.put("time", now());
		Store.User u = c.user();
		List<Map<String, String>> people = new ArrayList<Map<String, String>>();
		for (Map<String, String> opened : c.store().records(u.id, "hongbao")) {
			if ("2".equals(opened.get("state"))) {
				Map<String, String> p = new HashMap<String, String>();
				p.put("id", opened.get("id"));
				p.put("pet_name", u.info.get("pet_name").isEmpty() ? u.info.get("phone_number") : u.info.get("pet_name"));
				p.put("head_portrait", u.info.get("head_portrait"));
				p.put("time", opened.get("time"));
				p.put("value", opened.get("value"));
				people.add(p);
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("value", h.get("value"));
		map.put("url", h.get("url"));
		return BackendServer.ok(map, people);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
