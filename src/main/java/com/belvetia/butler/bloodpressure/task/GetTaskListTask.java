/*
 * Fetches the points task list: process sends map to the getTaskList endpoint through the session
 * client and, on a 0000 reply, turns each row of the reply's common list into a TaskForJiFen,
 * which getJifenList then returns. Call getJifenList only after process has run. Before that, or
 * after a reply with any other code on a fresh task, it returns null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.TaskForJiFen;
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
 * 用于获取积分任务列表
 */
public class GetTaskListTask extends SessionTask {

	/**
	 * Created anew on each successful process call, holding rows in the order the server sent
	 * them.
	 */
	private List<TaskForJiFen> jifenList;
	private CommonStruct cs;
	/**
	 * The caller's request arguments, held by reference and sent as they are.
	 */
	private HashMap<String, String> map;
	
	public GetTaskListTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			InvalidIdentifyingCodeException, WrongUsernameOrPasswordException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		cs = bClient.bloodPressCommonAPI(session, "getTaskList", map);

		// Only the 0000 branch parses rows. Any other code leaves jifenList as it was, and the
		// reply stays in cs.
		if (cs.getCode().equals("0000")) {

			List<Map<String, String>> mapList = cs.getCommonList();
			jifenList = new ArrayList<TaskForJiFen>();
			for (Map<String, String> m : mapList) {
				TaskForJiFen jf = new TaskForJiFen();
				// Each field is copied as a string, and a key the row lacks gives a null field.
				// For example, a row with no points key yields jf.points == null.
				jf.name = m.get("name");
				jf.task_id = m.get("task_id");
				jf.points = m.get("points");
				jf.type = m.get("type");
				jf.status = m.get("status");

				jifenList.add(jf);
			}

		}
	}
	
	public List<TaskForJiFen> getJifenList() {
		return jifenList;
	}
}
