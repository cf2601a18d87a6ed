/*
 * Shows family friends as list rows with avatar, nickname and a delete button, and removes a
 * friend on the server before removing it from the list. Pressing delete opens a confirmation
 * dialog. Confirming stores the row index in deletePosition and runs a CancelFriendTask that
 * reports back through this adapter's SessionTask.Callback methods. onSuccess then drops that
 * index from the backing list and redraws, while onFail turns the error into a toast.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.Friend;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.butler.bloodpressure.task.CancelFriendTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.apache.thrift.TException;

public class FamilyManagerLvAdapter extends BaseAdapter implements SessionTask.Callback {
	private Context context;
	private List<Friend> list;
	/**
	 * Holds the most recently started deletion task; each confirmation replaces it.
	 */
	private CancelFriendTask mCancelFriendTask = null;
	/**
	 * The index that onSuccess removes. It is written when the task starts and read when the task
	 * succeeds, so the list must keep that order until then.
	 */
	private int deletePosition;

	public FamilyManagerLvAdapter(Context context, List<Friend> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; the convertView passed in is not reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.family_lv_item, null);
		TextView nameTv = (TextView) convertView
				.findViewById(R.id.family_lv_item_name_tv);
		ImageView headIv = (ImageView) convertView
				.findViewById(R.id.family_lv_item_head_iv);
		View shortDivderView = convertView
				.findViewById(R.id.family_short_divider);
		View longDivderView = convertView
				.findViewById(R.id.family_long_divider);
		ImageButton deleteBtn = (ImageButton) convertView
				.findViewById(R.id.family_lv_item_delete);

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						deletePosition = position;
						// The server call is keyed by the friend's id, while the list entry is
						// later removed by position.
						mCancelFriendTask = new CancelFriendTask(context,
								list.get(position).getId());
						mCancelFriendTask.setCallback(FamilyManagerLvAdapter.this);
						mCancelFriendTask.setProgressDialogCancle(true);
						mCancelFriendTask.execute();
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getString(R.string.dialog_title_hint));
				builder.setMessage("确定要删除该亲人好友吗？");
				builder.setPositiveButton("确定", listener);
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});

		// Only a non-empty portrait URL is loaded; otherwise the head image stays as the layout
		// defines it.
		if (!TextUtils.isEmpty(list.get(position).getHead_portrait())) {
			// The loader is initialised with its default configuration on each bind, before
			// displayImage is called.
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context));
			// 初始化图片下载显示对象
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// 显示图片对于任何情况下都开启缓存
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(R.drawable.personal_portrait);
			// 设置图片的显示比例
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			// 设置边角弧度
			builder.displayer(new RoundedBitmapDisplayer(10));
			// Loads the portrait in the background into headIv, showing a placeholder while
			// loading and drawing 10 px rounded corners.
			ImageLoader.getInstance().displayImage(
					list.get(position).getHead_portrait(), headIv,
					builder.build());
		}

		nameTv.setText(list.get(position).getPet_name());

		// The last row gets the long divider and every other row the short one: with three
		// friends, position 2 shows the long divider and positions 0 and 1 the short one.
		if (position == list.size() - 1) {
			shortDivderView.setVisibility(View.GONE);
			longDivderView.setVisibility(View.VISIBLE);
		} else {
			shortDivderView.setVisibility(View.VISIBLE);
			longDivderView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onSuccess(SessionTask task) {
		// Only a finished CancelFriendTask changes the list; the removal shifts later rows up, and
		// notifyDataSetChanged rebinds them.
		if (task instanceof CancelFriendTask) {
			list.remove(deletePosition);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// TException and AException show their own message for any task; session expiry and other
		// failures are reported only for a CancelFriendTask.
		if (e instanceof TException) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (e instanceof AException) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (task instanceof CancelFriendTask) {
			if (e instanceof SessionExpiredException) {
				Toast.makeText(context, R.string.session_expired,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
