/*
 * Fetches weather data for a named city under the current session and keeps it for the caller. The
 * city is set at construction and can be replaced with setCity before the task runs. process
 * stores the server's Weather object, which getWeather returns, or null until a successful run.
 */
package com.belvetia.BloodPressure.task;

import android.content.Context;

import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.BloodPressService;
import com.belvetia.BloodPressure.thrift.DuplicateUsernameException;
import com.belvetia.BloodPressure.thrift.SessionExpiredException;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.thrift.Weather;
import com.belvetia.BloodPressure.thrift.WrongUsernameOrPasswordException;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetWeatherTask extends SessionTask {



	/**
	 * Sent as-is, so a null or unknown city is left to the server to handle.
	 */
	private String city;


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Filled only by process, with no setter.
	 */
	private Weather weather;

	public GetWeatherTask(Context context,String city)
	{
		super(context);
		this.city = city;
	}


	@Override
	protected void process(TServiceClient client, String sessionId)
			throws TException, AException, SessionExpiredException,
			UserNotLoginException, DuplicateUsernameException,
			WrongUsernameOrPasswordException {
		BloodPressService.Client bClient = (BloodPressService.Client) client;
		// A rerun replaces the previous result, so only the latest city's weather is held.
		weather = bClient.getWeather(sessionId,city);

	}

	public Weather getWeather() 
	{
		return weather;
	}

}
