/*
 * Saves a blood pressure reading on the device first, then uploads it when the connectivity check
 * reports a connection, and reports the outcome to one listener. save copies the rpc reading into
 * a local BloodPressInfo and stores it as an un-uploaded row. If the device is offline it reports
 * failure at once; otherwise it starts an UploadBloodPressureTask with this object as the
 * callback. On success the task's id replaces the local row id. One shared instance holds the
 * context, the listener and the last save's row id and member, so the listener must be set before
 * save is called.
 */
package com.belvetia.butler.bloodpressure.bean;

import android.content.Context;

import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadBloodPressureTask;
import com.belvetia.butler.bloodpressure.util.InternetConnDetector;

public class BloodPressSaver implements SessionTask.Callback {
	
	public static BloodPressSaver saver = null;
	private Context context;
	
	private OnSaveResultListener listener;
	private UploadBloodPressureTask uploadBloodPressureTask;
	private int unupload_id;
	private String member_id;
	
	/**
	 * The instance is created on the first call, and its context is replaced on every call, so
	 * later saves use the context of the most recent caller.
	 */
	public static BloodPressSaver getInstance(Context mContext) {
		if (saver == null) {
			saver = new BloodPressSaver();
		}
		saver.context = mContext;
		return saver;
	}
	
	public void save(com.belvetia.bloodpressure.rpc.BloodPressInfo bloodPressInfo) {
		BloodPressInfo info = new BloodPressInfo();
		info.setTime(bloodPressInfo.getTime());
		info.setHigh_press(bloodPressInfo.getHigh_press());
		info.setLow_press(bloodPressInfo.getLow_press());
		info.setHeart_rate(bloodPressInfo.getHeart_rate());
		info.setRemark(bloodPressInfo.getRemark());
		// Level, user id and type become strings through + "" concatenation, so a level of 2 is
		// stored as "2".
		info.setLevel(bloodPressInfo.getLevel() + "");
		info.setUser_id(bloodPressInfo.getUser_id() + "");
		info.setDevice_no(bloodPressInfo.getDevice_no());
		info.setData_type(bloodPressInfo.getType() + "");
		info.setWeight(bloodPressInfo.getWeight());
		member_id = info.getUser_id();
		// The returned row id is kept so that onSuccess can re-key this same row after the upload.
		unupload_id = DataBaseManager.getInstance(context).addUnUploadBloodPress(info);
		int isNetAvailable = InternetConnDetector.getInstance(context).isConnectingToInternet();

		// A result of 0 is treated as offline: the reading stays in the un-uploaded table and the
		// listener gets null, which onFail never passes.
		if (isNetAvailable == 0) {
			listener.onSaveFail(null);
			
		} else {
			// The task uploads the rpc object that was passed in, not the converted local copy.
			uploadBloodPressureTask = new UploadBloodPressureTask(context, bloodPressInfo);
			uploadBloodPressureTask.setCallback(this);
			uploadBloodPressureTask.setShowProgressDialog(true);
			uploadBloodPressureTask.execute();
		}
	}

	public void setOnSaveResultListener(OnSaveResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(SessionTask task) {
		int new_id = ((UploadBloodPressureTask)(task)).getBpId();
		// Swaps the local row id for the id from the upload result. Only the most recent save's id
		// and member are kept in unupload_id and member_id.
		DataBaseManager.getInstance(context).updateBloodPressId(unupload_id, new_id, member_id);
		listener.onSaveSuccess();
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A missing exception is replaced with an empty one, so a null given to the listener only
		// ever means the offline case.
		if (e == null) {
			e = new Exception();
		}
		listener.onSaveFail(e);
	}

	public interface OnSaveResultListener {
		public void onSaveSuccess();
		public void onSaveFail(Exception e);
	}
	
	/**
	 * Each constant carries its byte code in the public id field: 0x00 for manual and 0x01 for
	 * auto.
	 */
	public enum SAVE_TYPE {
		TYPE_MANUAL ((byte)0x00),
		TYPE_AUTO ((byte)0x01);
		
		public byte id;
		
		private SAVE_TYPE(byte type_id) {
			id = type_id;
		}
	}
	
}
