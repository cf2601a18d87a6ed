/*
 * Fetches health plans through an MhealthService client in one of two modes, chosen by whether an
 * argument map was supplied. Without a map, process stores the service's full plan list. With a
 * map, it calls the common API method "getHealthPlan" and, for result code "0000", copies the
 * returned common map and image rows into a single HealthPlan bean. Callers read getHealthPlan or
 * getHealthPlanList after process has run; the getter for the mode not taken returns null.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.HealthPlan;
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

public class GetHealthPlanTask extends SessionTask {

	/**
	 * Request arguments for the single-plan call; when this is null, process takes the list path
	 * instead.
	 */
	private HashMap<String, String> map;
	private HealthPlan hp;
	private List<com.belvetia.bloodpressure.rpc.HealthPlan> hpList;

	/**
	 * 取全部健康方案，用 getHealthPlanList() 读
	 */
	public GetHealthPlanTask(Context context) {
		super(context);
	}

	/**
	 * Builds a task that fetches one plan described by the given arguments rather than the whole
	 * list.
	 */
	public GetHealthPlanTask(Context context, HashMap<String, String> map) {
		super(context);
		this.map = map;
	}

	@Override
	protected void process(TServiceClient client, String token)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException, InvalidIdentifyingCodeException {
		MhealthService.Client bClient = (MhealthService.Client) client;
		if (map == null) {
			hpList = bClient.getHealthPlanList(token);
			return;
		}

		// Any code other than "0000" skips the copying below and leaves hp null, so getHealthPlan
		// returns null.
		CommonStruct cs = bClient.bloodPressCommonAPI(token, "getHealthPlan", map);
		if (cs.getCode().equals("0000")) {
			Map<String, String> csMap = cs.getCommonMap();

			hp = new HealthPlan();
			hp.plan_id = csMap.get("plan_id");
			hp.title = csMap.get("title");
			hp.summary = csMap.get("summary");
			hp.cover_image = csMap.get("cover_image");
			hp.use_num = csMap.get("use_num");
			hp.comment_num = csMap.get("comment_num");
			hp.rank = csMap.get("rank");
			hp.using = csMap.get("using");
			// Within this branch detail_image is always set, and it is empty when the common list
			// is null or empty; each entry is the "image" value of one row, in row order.
			List<String> imgList = new ArrayList<>();
			if (cs.getCommonList() != null && cs.getCommonList().size() > 0) {
				List<Map<String, String>> mapList = cs.getCommonList();
				// The loop variable hides the field map; only the current row is read here.
				for (Map<String, String> map : mapList) {
					imgList.add(map.get("image"));
				}
			}
			hp.detail_image = imgList;
		}

	}

	public HealthPlan getHealthPlan() {
		return hp;
	}

	public List<com.belvetia.bloodpressure.rpc.HealthPlan> getHealthPlanList() {
		return hpList;
	}
}
