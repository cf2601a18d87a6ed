/*
 * Shows a product's detail page in a WebView and passes it on to the purchase screen. The
 * GoodsInfo, amount and jifen extras from the starting intent are forwarded unchanged to
 * PayGoodsActivity. When that screen returns RESULT_OK, this activity hands the result data to its
 * own caller and closes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;

import java.text.SimpleDateFormat;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{
	private WebView wvContent;
	private ImageButton back_ib;
	private String url ="";
	
	private SimpleDateFormat formatter;
	private Context mContext;
	
	private WebSettings webSettings;
	
	private GoodsInfo goodsInfo;
	private String amount;
	private String jifen;
	
	private Button bt_go_to_buy;
	
	/**
	 * These are request codes. Only MODE_BUY is used to start an activity here; MODE_YUYUE appears
	 * only when matching results.
	 */
	private static final int MODE_YUYUE = 1001;
	private static final int MODE_BUY = 1002;
	private int mode = MODE_BUY;
 	
	  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_layout);
		DisplayUtil.initSystemBar(this);
		mContext = this;
		formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// The "goodsinfo" extra must be present, because details_url is read from it at once.
		goodsInfo = (GoodsInfo)getIntent().getSerializableExtra("goodsinfo");
		amount = getIntent().getStringExtra("amount");
		jifen = getIntent().getStringExtra("jifen");
		url = goodsInfo.details_url;
		initViews();
	}
 
	protected void initViews() {
		back_ib = (ImageButton) findViewById(R.id.back_ib);
		back_ib.setOnClickListener(this);
		bt_go_to_buy = (Button) findViewById(R.id.bt_go_to_buy);
		bt_go_to_buy.setOnClickListener(this);
		mode = MODE_BUY;
		
		wvContent = (WebView) findViewById(R.id.wv_content);
		webSettings = wvContent.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// Single-column layout fits the page's content to the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		// JavaScript is enabled so the loaded detail page can run its scripts.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		
		wvContent.loadUrl(url);
		wvContent.setWebViewClient(new MyWebViewClint());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ib:
				finish();
				break;
			case R.id.bt_go_to_buy:
				Intent intent = new Intent(this, PayGoodsActivity.class);
				intent.putExtra("goodsInfo", goodsInfo);
				intent.putExtra("jifen", jifen);
				intent.putExtra("amount", amount);
				startActivityForResult(intent, MODE_BUY);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MODE_BUY) {
			if (resultCode == RESULT_OK) {
				// Passes the payment screen's data back up so the caller receives the purchase
				// result, then closes this screen.
				setResult(RESULT_OK, data);
				finish();
			}
		} else if (requestCode == MODE_YUYUE) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class MyWebViewClint extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
