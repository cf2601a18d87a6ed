/*
 * Loads reminders and keeps those of one type. process calls bloodPressCommonAPI with the caller's
 * method and arguments and, on code "0000", builds a MedicineRemind from each row, keeping only
 * rows whose "type" equals flag. getMedicineRemindList returns that filtered list, and
 * getRemindStr formats its enabled entries as display text.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.MedicineRemind;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.DuplicateUsernameException;
import com.belvetia.butler.bloodpressure.thrift.InvalidIdentifyingCodeException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.thrift.WrongUsernameOrPasswordException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetRemindTask extends SessionTask {
	private CommonStruct cs;
	private HashMap<String, String> map;
	private String method;
	/**
	 * Compared as a string with each row's "type" value; only exact matches are kept.
	 */
	private String flag;
	private List<MedicineRemind> list;

	public GetRemindTask(Context context, String method,
			HashMap<String, String> map, String flag) {
		super(context);
		this.map = map;
		this.method = method;
		this.flag = flag;
	}

	/**
	 * 测量提醒（type 1），用 getRemindStr() 读
	 */
	public GetRemindTask(Context context) {
		// Delegates with an empty argument map, so the request carries nothing besides the session
		// and method name.
		this(context, "getRemind", new HashMap<String, String>(), "1");
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(session, method, map);
		if (cs.getCode().equals("0000")) {
			List<Map<String, String>> mapList = cs.getCommonList();
			list = new ArrayList<MedicineRemind>();
			for (Map<String, String> m : mapList) {
				MedicineRemind mr = new MedicineRemind();
				mr.remind_id = m.get("remind_id");
				mr.title = m.get("title");
				mr.content = m.get("content");
				mr.repeat = m.get("repeat");
				mr.isRemind = m.get("isRemind");
				mr.remind_type = m.get("remind_type");
				mr.remind_time = m.get("remind_time");
				mr.begin_time = m.get("begin_time");
				mr.type = m.get("type");
				mr.repeat_type = m.get("repeat_type");
				mr.remark = m.get("remark");

				// The bean is filled before this test, so rows of other types are built and then
				// dropped. With flag "1", a row of type "1" is kept and one of type "2" is
				// discarded.
				if (m.get("type").equals(flag)) {
					list.add(mr);
				}
			}
		}
	}

	public List<MedicineRemind> getMedicineRemindList() {
		return list;
	}

	/**
	 * 开着的提醒，每条一行“时间 标题”；没有时为“暂无”
	 */
	public String getRemindStr() {
		String str = "";
		// list is null before process runs or after a reply other than "0000"; in that case the
		// method falls through to the placeholder text.
		if (list != null) {
			for (MedicineRemind mr : list) {
				if ("1".equals(mr.isRemind)) {
					// The newline is added only when str already holds text, so there is no
					// leading separator. For example, two enabled reminders "08:00 A" and "20:00
					// B" give "08:00 A\n20:00 B". Reminders whose isRemind is anything other than
					// "1" are skipped.
					str += (str.isEmpty() ? "" : "\n") + mr.remind_time + " " + mr.title;
				}
			}
		}
		return str.isEmpty() ? "暂无" : str;
	}
}
