/*
 * Asks the generic MhealthService bloodPressCommonAPI endpoint for the "getDuibaSignUrl" operation
 * and keeps the returned CommonStruct for the caller. getCommonStruct returns null until process
 * has completed.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetDuibaSignUrlTask extends SessionTask{
	private CommonStruct cs = null;
	
	public GetDuibaSignUrlTask(Context context){
		super(context);
	}
	
	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		// The client handed in must be an MhealthService.Client, or the cast throws
		// ClassCastException.
		MhealthService.Client bClient = (MhealthService.Client)client;
		cs = bClient.bloodPressCommonAPI(session, "getDuibaSignUrl", null);
	}
	
	public CommonStruct getCommonStruct(){
		return cs;
	}
}
