/*
 * Sends GET or POST requests described by HttpParameters through one shared Apache HttpClient and
 * returns the response body as a String. The public execute builds the request from the
 * parameters' method and runs it. For status 200 it passes the entity to the private execute,
 * which reads it fully, notifies every OnLoadListener attached to the parameters with the URL and
 * text, and returns the text. Any other status, or a protocol or IO error while sending, yields
 * null without calling the listeners, so a listener flag that starts false stays false. The client
 * uses a thread-safe connection manager, so background tasks on different threads share it.
 */
package com.belvetia.BloodPressure.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.belvetia.butler.bloodpressure.net.HttpParameters;
import com.belvetia.butler.bloodpressure.net.OnLoadListener;

public class HttpManager {
	/**
	 * Number of chars read per loop pass from the response body.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Timeouts in milliseconds: waiting for a pooled connection, opening a connection, and waiting
	 * between socket reads.
	 */
	private static final int TIMEOUT_MANAGER = 5000;
	private static final int TIMEOUT_CONNECTION = 10000;
	private static final int TIMEOUT_SOCKET = 20000;

	private static HttpManager instance = null;

	/**
	 * Static and shared by all callers; the constructor assigns it, and execute rebuilds it if it
	 * is null.
	 */
	private static HttpClient mHttpClient;

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	private HttpManager() {
		mHttpClient = getHttpClient();
	}

	private HttpClient getHttpClient() {
		HttpParams httpparam = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(httpparam, "UTF-8");
		// HTTP/1.1 with Expect: 100-continue and a UTF-8 content charset become the defaults for
		// every request.
		HttpProtocolParams.setUseExpectContinue(httpparam, true);
		HttpProtocolParams.setVersion(httpparam, HttpVersion.HTTP_1_1);

		ConnManagerParams.setTimeout(httpparam, TIMEOUT_MANAGER);
		HttpConnectionParams.setConnectionTimeout(httpparam,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpparam, TIMEOUT_SOCKET);

		// Registers plain sockets on port 80 and the default SSL factory on 443, so http and https
		// URLs without an explicit port resolve.
		SchemeRegistry schreg = new SchemeRegistry();
		Scheme schHttp = new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80);
		Scheme schHttps = new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443);
		schreg.register(schHttp);
		schreg.register(schHttps);

		// Pools connections so concurrent calls from different background threads can use the same
		// client.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpparam, schreg);

		return new DefaultHttpClient(ccm, httpparam);
	}

	/**
	 * Returns the body String on status 200 and null otherwise; callers cast the result to String.
	 */
	public Object execute(Context context, HttpParameters parameters) {
		HttpUriRequest httpRequest = null;
		if (mHttpClient == null) {
			mHttpClient = getHttpClient();
		}
		// Only METHOD_GET and METHOD_POST produce a request.
		switch (parameters.getMethod()) {
		case HttpParameters.METHOD_GET:
			httpRequest = get(parameters);
			break;
		case HttpParameters.METHOD_POST:
			httpRequest = post(parameters);
			break;
		default:
			break;
		}
		try {
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				return execute(context, parameters, httpEntity);
			} else if (httpResponse.getEntity() != null) {
				// Consuming the body of a non-200 response releases its connection back to the
				// pool; without this, later requests could wait out the manager timeout.
				httpResponse.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole body through an InputStreamReader with the platform default charset.
	 * Listeners receive getUrl(), which is the base URL without the GET query string. If reading
	 * fails, each listener gets OnLoadedFail and null is returned.
	 */
	private String execute(Context context, HttpParameters parameters,
			HttpEntity httpEntity) {
		InputStream is = null;
		List<OnLoadListener> listeners = parameters.getOnLoadListenerList();
		try {
			StringBuffer sb = new StringBuffer();
			is = httpEntity.getContent();
			InputStreamReader isr = new InputStreamReader(is);
			char[] buffer = new char[BUFFER_SIZE];
			int length = -1;
			while ((length = isr.read(buffer)) != -1) {
				sb.append(buffer, 0, length);
			}
			String text = sb.toString();
			for (OnLoadListener l : listeners) {
				l.OnLoadedSuccess(parameters.getUrl(), text);
			}
			return text;
		} catch (IOException e) {
			e.printStackTrace();
			for (OnLoadListener l : listeners) {
				l.OnLoadedFail();
			}
		} finally {
			// Closing in finally runs on both success and failure, so the stream is always
			// released.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	private HttpUriRequest get(HttpParameters parameters) {
		// GET sends the parameters in the query string built by getUrlWithParams.
		HttpGet httpGet = new HttpGet(parameters.getUrlWithParams());
		System.out.println("http get :" + httpGet.getURI());
		return httpGet;
	}

	private HttpUriRequest post(HttpParameters parameters) {
		// POST sends the parameters as a UTF-8 url-encoded form body to the bare URL.
		HttpPost httpPost = new HttpPost(parameters.getUrl());
		List<NameValuePair> nvps = parameters.getParameter();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}
}
