/*
 * Describes one request: the base URL, the method (GET by default), an ordered list of name/value
 * parameters and the OnLoadListeners that HttpManager notifies. For GET, getUrlWithParams turns
 * the list into a query string; for POST, HttpManager sends the same list as a form body.
 */
package com.belvetia.BloodPressure.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParameters {
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	protected String mUrl;

	private int mMethod;
	private List<NameValuePair> mParameters;
	private List<OnLoadListener> mListenerList;

	public HttpParameters(String url) {
		this(url, METHOD_GET);
	}

	public HttpParameters(String url, int requestMethod) {
		mUrl = url;
		mMethod = requestMethod;
		mParameters = new ArrayList<NameValuePair>();
		mListenerList = new ArrayList<OnLoadListener>();
	}

	/**
	 * BasicNameValuePair equality compares both name and value, so only an identical pair is
	 * replaced. Adding a new value for an existing name keeps both pairs.
	 */
	public void addParameter(NameValuePair param) {
		removeParameter(param);
		mParameters.add(param);
	}

	public void addParameter(String name, String value) {
		addParameter(new BasicNameValuePair(name, value));
	}

	public boolean removeParameter(NameValuePair param) {
		return mParameters.remove(param);
	}

	public boolean removeParameter(String name) {
		return mParameters.remove(getParameter(name));
	}

	/**
	 * Returns the first pair whose name matches, or null; with null, removeParameter(String)
	 * removes nothing and returns false.
	 */
	public NameValuePair getParameter(String name) {
		for (NameValuePair p : mParameters) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public String getParameterValue(String name) {
		NameValuePair param = getParameter(name);
		return param != null ? param.getValue() : "";
	}

	/**
	 * Returns the live list, so changes made through it affect the request that is sent.
	 */
	public List<NameValuePair> getParameter() {
		return mParameters;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getUrlWithParams() {
		StringBuffer sb = new StringBuffer(mUrl);
		if (mUrl.indexOf('?') < 0) {
			sb.append('?');
		} else {
			sb.append('&');
		}

		for (NameValuePair param : mParameters) {
			sb.append(param.getName() + "=" + encodeValue(param.getValue()) + "&");
		}
		return sb.toString();
	}

	/**
	 * String.valueOf turns a null value into the text "null" before encoding.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public int getMethod() {
		return mMethod;
	}

	public void addOnLoadListener(OnLoadListener listener) {
		mListenerList.add(listener);
	}

	public void removeOnLoadListener(OnLoadListener listener) {
		mListenerList.remove(listener);
	}

	public List<OnLoadListener> getOnLoadListenerList() {
		return mListenerList;
	}
}
