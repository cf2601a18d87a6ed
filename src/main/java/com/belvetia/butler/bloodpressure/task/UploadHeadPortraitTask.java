/*
 * Uploads a head portrait image held in a ByteBuffer and keeps the string the service returns. The
 * constructor stores the buffer reference without copying it; process casts the client to
 * BloodPressService.Client and calls uploadHeadPortrait with the session, that buffer and 0;
 * getUrl hands back the stored string.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;

import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class UploadHeadPortraitTask extends SessionTask {
	private ByteBuffer head_portrait;
	private String urlHead;

	public UploadHeadPortraitTask(Context context, ByteBuffer head) {
		super(context);
		this.head_portrait = head;

	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		com.belvetia.bloodpressure.rpc.BloodPressService.Client bloodPressClient = (BloodPressService.Client) client;
		// urlHead stays null until uploadHeadPortrait returns normally, and it stays null if the
		// call throws.
		this.urlHead = bloodPressClient.uploadHeadPortrait(session,
				head_portrait, 0);
	}

	public Context getContext() {
		return mContext;
	}

	public String getUrl() {
		return urlHead;
	}
}
