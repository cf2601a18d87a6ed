/*
 * Two-level image picker over the device media store. A list of albums is built once in onCreate,
 * and a grid of one album's images is shown in its place when an album is tapped. Tapping grid
 * cells toggles ImageItem.isSelected and keeps selectedPaths in tap order. New picks are refused
 * once the paths already in Bimp.drr plus the new ones reach 9. Only the finish button copies
 * selectedPaths into Bimp.drr, so closing the page with back leaves Bimp.drr unchanged. The list
 * and grid share title_tv and swap visibility, and goBack uses the grid's visibility to tell which
 * level is showing.
 */
package com.belvetia.butler.bloodpressure.piccamera;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选择图片：先列出相册，进入相册后勾选图片，点完成把图片路径加到Bimp.drr。
 * 连同已选的图片最多9张
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	private Button back_btn;
	private Button finish_btn;
	private TextView title_tv;
	private ListView bucket_lv;
	private GridView image_gv;

	/** 所有相册 */
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	/** 当前相册的图片 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();
	/** 本次勾选的图片路径，按勾选顺序 */
	private List<String> selectedPaths = new ArrayList<String>();
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		finish_btn = (Button) findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		bucket_lv = (ListView) findViewById(R.id.bucket_lv);
		image_gv = (GridView) findViewById(R.id.image_gv);

		loadBuckets();
		bucket_lv.setAdapter(new BucketAdapter());
		bucket_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match bucketList because BucketAdapter reads that list directly.
				showBucket(bucketList.get(position));
			}
		});
		imageAdapter = new ImageAdapter();
		image_gv.setAdapter(imageAdapter);
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = imageList.get(position);
				// Unticking is always allowed; remove(Object) drops the first equal path from
				// selectedPaths.
				if (item.isSelected) {
					item.isSelected = false;
					selectedPaths.remove(item.imagePath);
				} else if (Bimp.drr.size() + selectedPaths.size() >= 9) {
					// Reached when the limit is hit. For example, with 7 paths already in Bimp.drr
					// and 2 ticked now, a third tap shows this toast, while unticking still works.
					Toast.makeText(SelectPicActivity.this, "目前仅支持最多上传9张图片", Toast.LENGTH_SHORT).show();
				} else {
					item.isSelected = true;
					selectedPaths.add(item.imagePath);
				}
				// The count shows only this visit's picks, not the paths already in Bimp.drr.
				finish_btn.setText("完成(" + selectedPaths.size() + ")");
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 从媒体库读出所有图片，按相册分组，新的在前
	 */
	private void loadBuckets() {
		// Only path, album id and album name are requested, in that order, which is why the loop
		// reads columns 0, 1 and 2. Rows arrive newest-modified first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves bucketList empty, so the album list shows nothing.
		if (cursor == null) {
			return;
		}
		// LinkedHashMap keeps albums in the order their first row appeared, so the album holding
		// the most recently modified image comes first, and each album's images stay newest-first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			String bucketId = cursor.getString(1);
			ImageBucket bucket = buckets.get(bucketId);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cursor.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucketId, bucket);
			}
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(0);
			bucket.imageList.add(item);
			// After loading, count equals imageList.size() for every album.
			bucket.count++;
		}
		cursor.close();
		bucketList.addAll(buckets.values());
	}

	/** 进入相册 */
	private void showBucket(ImageBucket bucket) {
		// imageList copies the album's list but holds the same ImageItem objects, so ticks set in
		// the grid stay on the album and show again when it is reopened.
		imageList.clear();
		imageList.addAll(bucket.imageList);
		imageAdapter.notifyDataSetChanged();
		title_tv.setText(bucket.bucketName);
		bucket_lv.setVisibility(View.GONE);
		image_gv.setVisibility(View.VISIBLE);
	}

	/** 回到相册列表，在列表时关闭页面 */
	private void goBack() {
		if (image_gv.getVisibility() == View.VISIBLE) {
			image_gv.setVisibility(View.GONE);
			bucket_lv.setVisibility(View.VISIBLE);
			title_tv.setText("相册");
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_btn) {
			goBack();
		} else if (v == finish_btn) {
			// Appends in tap order after the paths already in Bimp.drr; if nothing was ticked,
			// nothing is added.
			Bimp.drr.addAll(selectedPaths);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through goBack, so it first leaves the grid instead of
		// closing the page; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.select_pic_bucket_item, parent, false);
			}
			// An album is created only when one of its rows is read, so imageList always has an
			// element 0 to use as the cover.
			ImageBucket bucket = bucketList.get(position);
			// 以相册第一张图片作封面
			LoadImageUtil.displayImage("file://" + bucket.imageList.get(0).imagePath,
					(ImageView) convertView.findViewById(R.id.bucket_iv), SelectPicActivity.this, 0);
			((TextView) convertView.findViewById(R.id.bucket_name_tv)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.bucket_count_tv)).setText(bucket.count + "张");
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectPicActivity.this).inflate(R.layout.select_pic_image_item, parent, false);
			}
			ImageItem item = imageList.get(position);
			LoadImageUtil.displayImage("file://" + item.imagePath,
					(ImageView) convertView.findViewById(R.id.image_iv), SelectPicActivity.this, 0);
			// Visibility is set on every bind because convertView may be reused from a cell in the
			// other state.
			convertView.findViewById(R.id.selected_tv).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
