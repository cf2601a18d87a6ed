/*
 * Shows one saved favourite passed in the "ci" extra: its title, formatted time, body text and an
 * optional image. When the image loader reports that it showed nothing, the image view is hidden.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.CollectInfo;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

/**
 * 收藏内容详情：参数ci为我的收藏中的一条，显示标题、时间、图片和内容
 */
public class ScrapContentActivity extends BaseActivity {
	private TextView title_tv;
	private TextView time_tv;
	private ImageView content_iv;
	private TextView content_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrap_content);
		DisplayUtil.initSystemBar(this);
		// The extra is cast and used without a null check, so callers must always put a
		// CollectInfo under "ci".
		CollectInfo ci = (CollectInfo) getIntent().getSerializableExtra("ci");
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		content_iv = (ImageView) findViewById(R.id.content_iv);
		content_tv = (TextView) findViewById(R.id.content_tv);

		title_tv.setText(ci.getTitle());
		time_tv.setText(AESUtil.getYMDTime(ci.getTime()));
		content_tv.setText(ci.getContent());
		// 没有图片时不占位置
		if (!LoadImageUtil.displayImage(ci.getImage_url(), content_iv, this, R.drawable.personal_portrait)) {
			// GONE rather than INVISIBLE, so the missing image takes no layout space and the text
			// moves up.
			content_iv.setVisibility(View.GONE);
		}
	}

	public void finish(View view) {
		finish();
	}
}
