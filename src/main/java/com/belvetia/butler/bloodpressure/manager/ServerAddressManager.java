/*
 * Sends address requests to the server. One saves a PostInfo address with a caller-given state
 * through "manageAddress"; the other fetches addresses through "getAddress". Both show a progress
 * dialog the user cannot cancel and report only through the caller's callback.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetAddressTask;
import com.belvetia.butler.bloodpressure.task.mall.ManageAddressTask;

import java.util.HashMap;

public class ServerAddressManager {

	/** 管理服务器内的地址
	 * @param postInfo
	 * @param state
	 * @param callback
	 */
	public static void 管理服务器地址(Context mContext, PostInfo postInfo, String state,
			SessionTask.Callback callback) {
		// Each PostInfo getter maps to one request key. The postcode is always sent empty, and
		// state is passed on exactly as the caller gives it.
		HashMap<String,String> map= new HashMap<>();
		map.put("state",state);
		map.put("consignee",postInfo.getRecipient());
		map.put("phonenumber",postInfo.getConnect_phone());
		map.put("postcode","");
		map.put("province",postInfo.getProvince());
		map.put("city",postInfo.getCity());
		map.put("spec_addr",postInfo.getAddress());
		map.put("id",postInfo.getPost_id());
		ManageAddressTask mat = new ManageAddressTask(mContext,
				"manageAddress", map);
		mat.setShowProgressDialog(true);
		mat.setProgressDialogCancle(false);
		mat.setCallback(callback);
		mat.execute();
	}

	/**
	 * 从服务器获取地址信息
	 * @param mContext
	 * @param callback
	 */
	public static void getAddressFromServer(Context mContext,SessionTask.Callback callback)
	{
		// The map stays empty, so the request carries no parameters of its own.
		HashMap<String,String> map= new HashMap<>();
		GetAddressTask getAddressTask = new GetAddressTask(mContext,
				"getAddress",map);
		getAddressTask.setProgressDialogCancle(false);
		getAddressTask.setShowProgressDialog(true);
		getAddressTask.setCallback(callback);
		getAddressTask.execute();
	}

}
