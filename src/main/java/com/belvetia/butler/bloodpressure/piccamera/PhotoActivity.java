/*
 * Full-screen pager over the bitmaps in Bimp.bmp, opened at the index passed as "ID", with a
 * position label that follows paging. Deleting removes the current entry from both Bimp lists and
 * decrements Bimp.max, and the page closes once no images remain. The adapter reads Bimp.bmp
 * directly on every call, so those lists are the only data source.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;

/**
 * 已选图片的大图预览，可以左右滑动，删除当前图片。参数"ID"为Bimp.bmp中的序号
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager photo_vp;
	private TextView photo_index_tv;
	private Button back_btn;
	private Button del_btn;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		photo_vp = (ViewPager) findViewById(R.id.photo_vp);
		photo_index_tv = (TextView) findViewById(R.id.photo_index_tv);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		del_btn = (Button) findViewById(R.id.del_btn);
		del_btn.setOnClickListener(this);

		adapter = new PhotoPagerAdapter();
		photo_vp.setAdapter(adapter);
		photo_vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// setCurrentItem does not fire onPageSelected when the pager is already on that page (for
		// example ID 0), so the label is set explicitly afterwards.
		photo_vp.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showIndex();
	}

	/** 显示当前第几张，如"2/3" */
	private void showIndex() {
		// getCurrentItem is zero-based, hence the +1.
		photo_index_tv.setText((photo_vp.getCurrentItem() + 1) + "/" + Bimp.bmp.size());
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			finish();
		} else if (v == del_btn) {
			// 图片和路径同序号一起删除，已解码数减一，未解码的路径不受影响
			int index = photo_vp.getCurrentItem();
			// Removing by int index shifts later entries down one place in both lists, so they
			// stay aligned.
			Bimp.bmp.remove(index);
			Bimp.drr.remove(index);
			Bimp.max--;
			if (Bimp.bmp.isEmpty()) {
				finish();
			} else {
				// The current position is kept, so the page that slid into the deleted slot is
				// shown.
				adapter.notifyDataSetChanged();
				showIndex();
			}
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PhotoActivity.this);
			iv.setImageBitmap(Bimp.bmp.get(position));
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are not cached: destroyItem drops the view, and instantiateItem builds a new
			// one from Bimp.bmp.
			container.removeView((View) object);
		}

		/** 删除后重建所有页面 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
