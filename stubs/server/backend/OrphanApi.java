/*
 * Stand-in for the app's backend (see BackendServer): the calls of the program's screens that no
 * other screen reaches (the older ask-a-doctor flow, account, points and knowledge screens).
 * getIdentifyingCode (type 1: a number not yet registered) logs the code as AccountApi does.
 * operateMedicineRecord type 4 lists the user's medication records, the same records
 * "medicine_record" that HealthApi keeps; the points are the user's "points" (PersonalApi); the
 * knowledge is catalogue.json "health_knowledge" (HomeApi), by its type (tType's value).
 */
package backend;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.JiFenData;
import com.belvetia.bloodpressure.rpc.MedicineRecord;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserAccountInfo;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrphanApi {

	public static void register(BackendServer s) {
		// type 4 获得所有用药记录
		s.typed("operateMedicineRecord", a -> {
			Store.User u = user(s, (String) a[0]);
			if ((Byte) a[1] != 4) {
				throw new AException("不支持的操作");
			}
			List<MedicineRecord> list = new ArrayList<MedicineRecord>();
			synchronized (s.store()) {
				for (Map<String, String> row : s.store().records(u.id, "medicine_record")) {
					list.add(new MedicineRecord().setId(Integer.parseInt(row.get("id"))).setName(row.get("name"))
							.setBegin_time(seconds(row.get("begin_time"))).setEnd_time(seconds(row.get("end_time")))
							.setPinlv(row.get("pinlv")).setJiliang(row.get("jiliang")).setRemark(row.get("remark")));
				}
			}
			return list;
		});
		s.typed("getIdentifyingCode", a -> {
			String phone = (String) a[1];
			boolean registered = s.store().findUser("phone_number", phone) != null;
			if ((Integer) a[2] == 1 && registered) {
				throw new DuplicateUsernameException("该手机号已注册");
			}
			if ((Integer) a[2] != 1 && !registered) {
				throw new WrongUsernameOrPasswordException("该手机号尚未注册");
			}
			String code = Store.digits(6);
			s.store().putCode(phone, code);
			BackendServer.log("SMS not sent (stand-in); identifying code for " + phone + " (code_type " + a[2] + "): " + code);
			return null;
		});
		s.typed("getUserAccountInfo", a -> {
			Store.User u = user(s, (String) a[0]);
			return new UserAccountInfo().setEmail(u.info.get("email")).setPhone_number(u.info.get("phone_number"));
		});
		s.typed("getTaskJiFen", a -> new JiFenData().setJifen(Integer.parseInt(user(s, (String) a[0]).info.get("points"))));
		// 健康知识：按类别（tType 的值）与关键字，新的在前，每页 10 条
		s.typed("searchHealthKnowledge", a -> {
			BackendServer.Call c = s.new Call(s.store().session((String) a[0]), "searchHealthKnowledge", null, null, null);
			String keyword = (String) a[1];
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : HomeApi.newestFirst(c.catalogue().rows("health_knowledge", "type",
					String.valueOf(((com.belvetia.bloodpressure.rpc.tType) a[2]).getValue()), c))) {
				if (row.get("title").contains(keyword) || row.get("content").contains(keyword)) {
					rows.add(row);
				}
			}
			List<CommonText> list = new ArrayList<CommonText>();
			for (Map<String, String> row : HomeApi.page(rows, String.valueOf(a[3]))) {
				list.add(new CommonText().setArgs_id(Integer.parseInt(row.get("data_id"))).setTitle(row.get("title"))
						.setContent(row.get("content")).setImg_url(Collections.singletonList(row.get("small_image")))
						.setShare_url(row.get("share_url")).setTime(Integer.parseInt(row.get("time"))));
			}
			return list;
		});
	}

	/** The user logged in on this session. */
	private static Store.User user(BackendServer s, String session) throws SessionExpiredException, UserNotLoginException {
		Store.Session found = s.store().session(session);
		if (found == null) {
			throw new SessionExpiredException("会话已过期");
		}
		Store.User u = s.store().user(found.mainId);
		if (u == null) {
			throw new UserNotLoginException("用户未登录");
		}
		return u;
	}

	/** A time of a record in seconds; 0 where the record has none. */
	private static int seconds(String time) {
		return time == null || time.isEmpty() ? 0 : Integer.parseInt(time);
	}
}
