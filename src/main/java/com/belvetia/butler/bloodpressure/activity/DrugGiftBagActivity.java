/*
 * Shows a web page from the "url" intent extra in a JavaScript-enabled WebView and watches each
 * navigation for a successful-payment redirect. When shouldOverrideUrlLoading sees one, parserURL
 * stores the trade number in trade_no and posts message 0 to the handler, which starts a
 * CommonTwoTask calling "getPaymentInfo" with that number. The task reports back through onSuccess
 * or onFail; on a "0000" result the payment details are packed into a GoodsInfo and passed to
 * PayGoodsActivity together with trade_no. trade_no is shared by the WebView callback, the handler
 * and onSuccess, so it is set before message 0 is sent.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.HashMap;

import org.apache.thrift.TException;

public class DrugGiftBagActivity extends BaseActivity implements
		SessionTask.Callback  {
	protected static final String TAG = "DrugGiftBagActivity";
	private String url = "";
	private CommonTwoTask getPaymentTask;
	private String trade_no;
	private ImageButton back_ib;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drug_gift_bag);

		DisplayUtil.initSystemBar(this);
		url = getIntent().getStringExtra("url");
		WebView webview = (WebView) findViewById(R.id.wv_content);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true); 
		settings.setJavaScriptCanOpenWindowsAutomatically(true);  
		settings.setAllowFileAccess(false);  
		settings.setAppCacheEnabled(true); 
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// setLayerType only exists from API 11 (Honeycomb), so software rendering is requested
		// only on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.i(TAG, "跳转URL：" + url);
				// Returning true stops the WebView from loading the success URL itself; every
				// other URL gets the default WebViewClient behaviour.
				return (parserURL(url)) ? true : super.shouldOverrideUrlLoading(
						view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

		});
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	// A successful payment redirect carries the trade number as the last URL parameter
	private boolean parserURL(String url) {
		// A URL without "status=success" returns false and leaves trade_no unchanged.
		boolean flag = url.contains("status=success");
		if (flag) {
			// Adding 9, the length of "trade_no=", skips the marker, and everything after it up to
			// the end of the URL becomes trade_no; for example "...?status=success&trade_no=T42"
			// gives "T42".
			trade_no = url.substring(url.indexOf("trade_no=") + 9, url.length());
			// The lookup is not started here but deferred to the handler, where message 0 is the
			// only message acted on.
			handler.sendEmptyMessage(0);
		}
		return flag;
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the Looper of the thread creating the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("trade_no", trade_no);
				// Each success redirect creates a new task and overwrites getPaymentTask, which
				// onSuccess later reads.
				getPaymentTask = new CommonTwoTask(
						DrugGiftBagActivity.this, "getPaymentInfo", map);
				getPaymentTask.setCallback(DrugGiftBagActivity.this);
				getPaymentTask
						.setShowProgressDialog(true);
				getPaymentTask.execute();
			}
		}
	};

	@Override
	public void onSuccess(SessionTask task) {

		if (task instanceof CommonTwoTask) {
			// The result is read from the getPaymentTask field rather than from the task argument,
			// so it belongs to the most recently started payment query.
			CommonStruct cs = getPaymentTask.getCommonStruct();
			// Only code "0000" leads on to payment; any other code shows the server's message in a
			// toast and stays on this page.
			if (cs.getCode().equals("0000")) {
				GoodsInfo goodsInfo = new GoodsInfo();
				goodsInfo.goods_id = cs.getCommonMap().get("goods_id");
				goodsInfo.name = cs.getCommonMap().get("name");
				goodsInfo.summary = cs.getCommonMap().get("summary");
				goodsInfo.image = cs.getCommonMap().get("image");
				// Server keys don't match the field names: buy_count fills stock, points fills
				// use_points and amount fills price.
				goodsInfo.stock = cs.getCommonMap().get("buy_count");
				goodsInfo.use_points = cs.getCommonMap().get("points");
				goodsInfo.price = cs.getCommonMap().get("amount");
				goodsInfo.belong_to = cs.getCommonMap().get("belong_to");
				goodsInfo.free_shipping = cs.getCommonMap().get("free_shipping");
				goodsInfo.postage = cs.getCommonMap().get("postage");
				goodsInfo.minimum_amount = cs.getCommonMap().get("minimum_amount");
				Intent intent = new Intent(this, PayGoodsActivity.class);
				intent.putExtra("goodsInfo", goodsInfo);
				// The "points" value is sent both inside goodsInfo and as the separate "jifen"
				// extra, while the "amount" extra carries the server's "wallet" value, not the
				// goods amount.
				intent.putExtra("jifen", cs.getCommonMap().get("points"));
				intent.putExtra("flag", 1);
				intent.putExtra("trade_no", trade_no);
				intent.putExtra("amount", cs.getCommonMap().get("wallet"));
				startActivity(intent);
			} else {
				Toast.makeText(this, cs.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException show their message whatever task failed; session-expired and
		// not-logged-in handling applies only to other exceptions from a CommonTwoTask.
		if (e instanceof TException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CommonTwoTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT)
						.show();
			} else if (e instanceof UserNotLoginException) {
				userLoginDialog();
			} else {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
