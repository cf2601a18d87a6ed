/*
 * Holds the URL, the HTTP method, a list of name/value parameters and a list of load listeners for
 * one request. Adding a pair first removes an equal pair, and getUrlWithParams turns the list into
 * a URL-encoded query string. The listener list is only stored and handed out; nothing here calls
 * the listeners.
 */
package com.belvetia.butler.bloodpressure.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP请求参数
 * 
 * 
 */
public class HttpParameters {
	/**
	 * The constructor stores any int as the method without checking it against these two values.
	 */
	public static final int METHOD_GET = 0x01;
	public static final int METHOD_POST = 0x02;

	private int mMethod;

	protected String mUrl;
	private List<OnLoadListener> mListenerList;

	private List<NameValuePair> mParameters;

	/**
	 * 使用HTTP GET方法获取网页
	 * 
	 * @param url
	 */
	public HttpParameters(String url) {
		this(url, METHOD_GET);
	}

	/**
	 * 指定HTTP方法获取网页
	 * 
	 * @param url
	 * @param method
	 */
	public HttpParameters(String url, int method) {
		mUrl = url;
		mMethod = method;
		mParameters = new ArrayList<NameValuePair>();
		mListenerList = new ArrayList<OnLoadListener>();
	}

	/**
	 * 添加请求参数
	 * 
	 * @param para
	 */
	public void addParameter(NameValuePair para) {
		// Removal relies on NameValuePair equality, and BasicNameValuePair compares both name and
		// value. A pair with the same name but a new value therefore stays, and both end up in the
		// list.
		removeParameter(para);
		mParameters.add(para);
	}

	/**
	 * 添加请求参数
	 * 
	 * @param paraName
	 * @param paraValue
	 */
	public void addParameter(String paraName, String paraValue) {
		addParameter(new BasicNameValuePair(paraName, paraValue));
	}

	/**
	 * 删除请求参数
	 * 
	 * @param para
	 * @return
	 */
	public boolean removeParameter(NameValuePair para) {
		return mParameters.remove(para);
	}

	/**
	 * 删除请求参数
	 * 
	 * @param paraName
	 * @return
	 */
	public boolean removeParameter(String paraName) {
		// getParameter returns null when the name is absent, so remove finds nothing and returns
		// false.
		return mParameters.remove(getParameter(paraName));
	}

	/**
	 * 根据参数名获取参数
	 * 
	 * @param paraName
	 * @return
	 */
	public NameValuePair getParameter(String paraName) {
		NameValuePair parameter = null;
		// Returns the first pair whose name matches exactly (case-sensitive), or null if none
		// does.
		for (NameValuePair nameValuePair : mParameters) {
			if (nameValuePair.getName().equals(paraName)) {
				parameter = nameValuePair;
				break;
			}
		}
		return parameter;
	}

	/**
	 * 根据参数名获取参数值
	 * 
	 * @param paraName
	 * @return
	 */
	public String getParameterValue(String paraName) {
		NameValuePair parameter = getParameter(paraName);
		// An absent name yields an empty string rather than null.
		return null != parameter ? parameter.getValue() : "";
	}

	/**
	 * 获取请求参数列表
	 * 
	 * @return
	 */
	public List<NameValuePair> getParameter() {
		// Returns the live list, so changes the caller makes affect this request.
		return mParameters;
	}

	/**
	 * 获取请求URL
	 * 
	 * @return
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 获取带参数的URL
	 * 
	 * @return
	 */
	public String getUrlWithParams() {
		StringBuffer urlsb = new StringBuffer(mUrl);
		// Uses '?' or '&' depending on whether the URL already has a query. For example, "/p" with
		// a=1 and b="x y" gives "/p?a=1&b=x+y&". A trailing '&' is always left, and names are not
		// encoded.
		if (mUrl.indexOf('?') < 0) {
			urlsb.append('?');
		} else {
			urlsb.append('&');
		}
		for (NameValuePair nameValuePair : mParameters) {
			urlsb.append(nameValuePair.getName() + "="
					+ encodeValue(nameValuePair.getValue()) + "&");
		}
		return urlsb.toString();
	}

	private static String encodeValue(String value) {
		try {
			// String.valueOf turns a null value into the text "null" before it is encoded.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw value if UTF-8 is unavailable.
			return String.valueOf(value);
		}
	}

	/**
	 * 获取请求方法
	 * 
	 * @return
	 */
	public int getMethod() {
		return mMethod;
	}

	/**
	 * 添加页面加载完毕的监听器
	 * 
	 * @param l
	 */
	public void addOnLoadListener(OnLoadListener l) {
		// Duplicates are allowed, and removeOnLoadListener drops only the first match.
		mListenerList.add(l);
	}

	/**
	 * 删除页面加载完毕的监听器
	 * 
	 * @param l
	 */
	public void removeOnLoadListener(OnLoadListener l) {
		mListenerList.remove(l);
	}

	/**
	 * 获取页面加载完毕的监听器列表
	 * 
	 * @return
	 */
	public List<OnLoadListener> getOnLoadListenerList() {
		return mListenerList;
	}
}
