/*
 * Requests a blood pressure chart image for a time span through the generic getContent call. The
 * constructor builds a request map holding method get_bloodpress_image and the span, process sends
 * it, and the two getters read image_name and image_url from the reply map.
 */
package com.belvetia.butler.bloodpressure.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetBpPicTask extends SessionTask{

	private Map<String, String> result_map;
	private int begin_date;
	private int end_date;
	private Map<String, String> map;

	
	public GetBpPicTask(Context context, int begin_date, int end_date,
			String old_filename) {
		super(context);
		this.begin_date = begin_date;
		this.end_date = end_date;
		map = new HashMap<String, String>();
		map.put("method", "get_bloodpress_image");
		// Both ints are turned into decimal strings, so 42 becomes "42".
		map.put("begin_time", begin_date+"");
		map.put("end_time", end_date+"");
		// Passed on as given; a HashMap also accepts a null value here.
		map.put("old_filename", old_filename);

	}

	@Override
	protected void process(TServiceClient client, String session)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException {
		
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		result_map = bClient.getContent(session, map);
	}
	
	public String getImageName(){
		// Null before process runs, and also when the reply lacks the key, because Map.get returns
		// null in that case.
		return result_map != null ? result_map.get("image_name") : null;
	}
	
	public String getImageURL(){
		return result_map != null ? result_map.get("image_url") : null;
	}

}
