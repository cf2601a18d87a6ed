/*
 * Fetches a list of postal addresses by calling bloodPressCommonAPI with a method name and
 * argument map chosen by the caller. It then maps each row of the response's common list onto a
 * PostInfo. On a code other than "0000" it keeps only the server message and leaves the list null.
 */
package com.belvetia.butler.bloodpressure.task.mall;

import android.content.Context;

import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.task.SessionTask;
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

public class GetAddressTask extends SessionTask {
	private HashMap<String, String> map;
	private CommonStruct cs;
	private String code;
	private final String TAG = getClass().getSimpleName();
	private String errorMessage;
	/**
	 * Null until a successful process; after that, one PostInfo per response row in server order,
	 * possibly empty.
	 */
	private List<PostInfo> list;
    /**
     * Passed straight through as the remote method name, so this one task class serves whichever
     * address call the caller names.
     */
    private String method;
	public GetAddressTask(Context context, String method,
			HashMap<String, String> map) {
		super(context);
		this.map = map;
		this.method=method;
	}

	public String getCode() {
		return code;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<PostInfo> getList() {
		return list;
	}

	@Override
	protected void process(TServiceClient client,
			String session) throws TException, AException,
			SessionExpiredException, UserNotLoginException,
			DuplicateUsernameException, WrongUsernameOrPasswordException,
			InvalidIdentifyingCodeException {
		MhealthService.Client bclient = (MhealthService.Client) client;
		this.cs = bclient.bloodPressCommonAPI(session,
				method, this.map);
		this.code = this.cs.getCode();
		if (this.code.equals("0000")) {
			this.list = new ArrayList<PostInfo>();
			List<Map<String, String>> mapList = this.cs.getCommonList();
			for (Map<String, String> map : mapList) {
				PostInfo pi = new PostInfo();
				pi.setProvince(map.get("province"));
				pi.setCity(map.get("city"));
				// Server keys differ from the bean names here: phone_num feeds connect_phone,
				// spec_addr feeds the address and consignee feeds the recipient.
				pi.setConnect_phone(map.get("phone_num"));
				pi.setAddress(map.get("spec_addr"));
				pi.setRecipient(map.get("consignee"));
				// Only the exact value "1" marks the default address. is_default must be present
				// in every row, since equals is called on it.
				pi.setDefaultAddress(map.get("is_default").equals("1"));
				pi.setPost_id(map.get("id"));
				this.list.add(pi);
			}
		} else {
			this.errorMessage = this.cs.getMessage();
		}
	}
}
