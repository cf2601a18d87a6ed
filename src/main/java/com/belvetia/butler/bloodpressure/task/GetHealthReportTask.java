/*
 * Calls the common API with a caller-chosen method and arguments and, on result code "0000", turns
 * each common-list row into a HealthReport. While building the list it counts rows whose
 * read_status is "0" and stores that count as a string under "key_health_report_tips" through
 * GlobalValueManager, so other code can read the unread total. The raw CommonStruct is exposed by
 * getCommonStruct and the parsed list by getHealthReportList. Both are null until process runs,
 * and the list stays null for any other code.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.HealthReport;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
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

/**
 * client.bloodPressCommonAPI(token, method, map)方法的实现类，解析返回的健康报告列表
 */
public class GetHealthReportTask extends SessionTask {

	private HashMap<String, String> map = null;
	private String method;

	private CommonStruct cs;
	private List<HealthReport> list;
	/**
	 * Kept because process needs a context for GlobalValueManager after construction.
	 */
	private Context context;

	public GetHealthReportTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.context = context;
		this.map = map;
		this.method = method;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		cs = bclient.bloodPressCommonAPI(token, method, map);
		if (cs.getCode().equals("0000")) {
			list = new ArrayList<>();
			// The stored count replaces any earlier value on each "0000" response; for example,
			// rows with read_status "0", "1", "0" store "2", and an empty list stores "0".
			int tipsCount = 0;
			List<Map<String, String>> mapList = cs.getCommonList();
			for (Map<String, String> map : mapList) {
				HealthReport hr = new HealthReport();
				hr.report_id = map.get("report_id");
				hr.report_type = map.get("report_type");
				hr.time_begin = map.get("time_begin");
				hr.time_end = map.get("time_end");
				hr.url = map.get("url");
				hr.read_status = map.get("read_status");
				// read_status is compared as the string "0", not as a number.
				if (map.get("read_status").equals("0")) {
					tipsCount++;
				}
				hr.score = map.get("score");
				list.add(hr);
			}
			/**
			 * 表示包含未读的健康报告个数
			 */
			GlobalValueManager.getInstance(context).setString(context,
					"key_health_report_tips",
					"" + tipsCount);
		}
	}

	public CommonStruct getCommonStruct() {
		return cs;
	}

	public List<HealthReport> getHealthReportList() {
		return list;
	}
}
