/*
 * Builds an order confirmation screen from one product passed in the starting intent, or else from
 * the cart rows marked as selected in the local database, split into two lists by belong_to "0"
 * and "1". onCreate fills both lists, shows each non-empty list with its item count and subtotal,
 * works out the point deduction, and for a non-empty guo list starts GetPostageTask, whose
 * onSuccess adds postage. refreshTTAmount recombines the shared fields s7_sum, guo_sum,
 * postInfoSum, dixian_db and coupon_totle_amount into the shown total whenever one of them or a
 * flag changes. Address and coupon choices come back through onActivityResult, and the commit
 * button hands totals, address, lists and vouchers to PayActivity.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.activity.CouponActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.bean.VoucherInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetPostageTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the callback for the postage task (onSuccess and onFail) and as the click listener for
 * the commit button, the address row and the coupon row, all of which onClick tells apart by view
 * id.
 */
public class OrdersActivity extends BaseActivity implements SessionTask.Callback,
		View.OnClickListener {

	@Bind(R.id.toolbar)
	Toolbar				toolbar;

	@Bind(R.id.ll_separate_line)
	LinearLayout ll_separate_line;
	@Bind(R.id.rv_37_commodity)
	RecyclerView rv_37_commodity;
	@Bind(R.id.rv_guo_commodity)
	RecyclerView rv_guo_commodity;

	@Bind(R.id.ll_container_37)
	LinearLayout			ll_container_37;
	@Bind(R.id.ll_container_guo)
	LinearLayout ll_container_guo;
	@Bind(R.id.tv_sub_number_count_37)
	TextView tv_sub_number_count_37;
	@Bind(R.id.tv_sub_number_count_guo)
	TextView tv_sub_number_count_guo;

	/**
	 * 37商品小计
	 */
	@Bind(R.id.tv_sum_37)
	TextView tv_sum_37;
	/**
	 * 国药商品小计
	 */
	@Bind(R.id.tv_sum_guo)
	TextView tv_sum_guo;
	@Bind(R.id.tv_totle_sum)
	TextView				tv_totle_sum;
	@Bind(R.id.tv_use_point)
	TextView tv_use_point;
	@Bind(R.id.tv_dixian)
	TextView tv_dixian;
	@Bind(R.id.tb_use_point)
	ToggleButton tb_use_point;
	@Bind(R.id.tv_guo_post_info)
	TextView tv_guo_post_info;
	@Bind(R.id.tv_sum)
	TextView tv_sum;
	/**
	 * Holds price times count summed over guo_selectedCommodityList. It stays 0 when that list is
	 * empty, so the later sums can add it without checking.
	 */
	private double guo_sum;
	/**
	 * Holds the same sum for s7_selectedCommodityList, and likewise stays 0 when that list is
	 * empty.
	 */
	private double s7_sum;

	@Bind(R.id.tv_postage_sum)
	TextView				tv_postage_sum;

	/**
	 * 去结算
	 */
	@Bind(R.id.btn_commit)
	Button btn_commit;

	@Bind(R.id.ll_post_address)
	LinearLayout ll_post_address;
	@Bind(R.id.tv_name)
	TextView tv_name;
	@Bind(R.id.tv_phone_number)
	TextView tv_phone_number;
	@Bind(R.id.tv_detail_address)
	TextView tv_detail_address;
	@Bind(R.id.tv_no_address)
	TextView tv_no_address;

	@Bind(R.id.ll_have_address)
	LinearLayout ll_have_address;
	@Bind(R.id.et_remark)
	EditText et_remark;

	@Bind(R.id.rl_coupon)
	RelativeLayout rl_coupon;
	@Bind(R.id.tv_coupon)
	TextView tv_coupon;
	@Bind(R.id.tv_coupon_amount)
	TextView tv_coupon_amount;

	/**
	 * Holds the address returned by the picker. It is set to null before the picker opens, so if
	 * nothing comes back, refreshAddress falls back to the default address in the database.
	 */
	private PostInfo		addressInfo;

	/**
	 * Read from stored values in onCreate only when the login flag is true, and otherwise left
	 * null.
	 */
	private String			user_id;

	private Resources		resources;

	private int				heightPixels;

	private int				widthPixels;

	/**
	 * Set only by refreshAddress. While it is false, the commit button opens the address picker
	 * instead of moving on to payment.
	 */
	private boolean			address_ready;

	/**
	 * The address currently shown, which commit passes to PayActivity as a Parcelable.
	 */
	private PostInfo		finallyAddress;

	private Intent			mStartIntent;

	private ArrayList<CartCommodityInfo> s7_selectedCommodityList;
	private ArrayList<CartCommodityInfo> guo_selectedCommodityList;

	private UserInfo		userInfo;

	/**
	 * The point deduction as a money amount, computed once in onCreate as the usable points times
	 * 0.01.
	 */
	private double			dixian_db;

	/**
	 * Flipped by the tb_use_point listener. refreshTTAmount and commit subtract dixian_db only
	 * while it is true.
	 */
	private boolean			if_use_point	= false;
	/**
	 * Set only by onSuccess, when the guo subtotal is below the postage threshold. While true,
	 * postInfoSum is added to totals.
	 */
	private boolean			if_have_post	= false;
	private double			postInfoSum;
	private final String TAG = getClass().getSimpleName();

	/**
	 * The two request codes let onActivityResult tell the address picker's result apart from the
	 * coupon picker's.
	 */
	private final int		REQUEST_CODE_PICK_ADDRESS = 111;
	private final int		REQUEST_CODE_PICK_COUPON = 222;

	/**
	 * Stays null until the coupon picker returns OK. It is sent back into that picker as the
	 * current choice and handed on to PayActivity.
	 */
	private ArrayList<VoucherInfo> selectedVoucher;

	/**
	 * Sum of the amount fields of selectedVoucher, subtracted from the shown total.
	 */
	private double coupon_totle_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);
		// Binding must come before any @Bind field is used; the next line already reads toolbar.
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);


		resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		heightPixels = dm.heightPixels;
		// widthPixels is used below to size the striped separator row.
		widthPixels = dm.widthPixels;

		mStartIntent = getIntent();
		GoodsInfo goodsInfo = (GoodsInfo) mStartIntent
				.getSerializableExtra("goodsInfo");
		// A missing goodsInfo extra means the screen was opened from the cart. Both lists are then
		// read from the database using belong_to keys "0" and "1".
		if (goodsInfo == null) {
			// 从购物车页面进入
			s7_selectedCommodityList = (ArrayList<CartCommodityInfo>) DataBaseManager
					.getInstance(mContext).getSelectedCommodityList("0");
			LogUtils.i(TAG, "s7_selectedCommodityList:"
					+ s7_selectedCommodityList.size());
			guo_selectedCommodityList = (ArrayList<CartCommodityInfo>) DataBaseManager
					.getInstance(mContext).getSelectedCommodityList("1");
			LogUtils.i(TAG, "guo_selectedCommodityList:"
					+ guo_selectedCommodityList.size());
		} else {
			// For a single product, one selected row is built from goodsInfo, with its count taken
			// from the "commodity_count" extra (default 0). It goes into the list matching
			// belong_to; any other belong_to value leaves both lists empty.
			s7_selectedCommodityList = new ArrayList<>();
			guo_selectedCommodityList = new ArrayList<>();
			if (goodsInfo.belong_to.equals("0")) {
				CartCommodityInfo cci = new CartCommodityInfo();
				cci.commodity_id = goodsInfo.goods_id;
				cci.name = goodsInfo.name;
				cci.summary = goodsInfo.summary;
				cci.image = goodsInfo.image;
				cci.price = goodsInfo.price;
				cci.unit = goodsInfo.unit;
				cci.spec = goodsInfo.spec;
				cci.details_url = goodsInfo.details_url;
				cci.use_points = goodsInfo.use_points;
				cci.free_shipping = goodsInfo.free_shipping;
				cci.stock = goodsInfo.stock;
				cci.belong_to = goodsInfo.belong_to;
				cci.producers = goodsInfo.producers;
				int commodity_count = mStartIntent.getIntExtra(
						"commodity_count", 0);
				cci.commodity_count = commodity_count;
				cci.flag = 0;
				// user_id is assigned further down, from the login state, so at this point it
				// still holds its initial value.
				cci.user_id = user_id;
				cci.selected = 1;
				cci.doctor_id = goodsInfo.doctor_id;
				cci.type = goodsInfo.type;
				s7_selectedCommodityList.add(cci);
			} else if (goodsInfo.belong_to.equals("1")) {
				CartCommodityInfo cci = new CartCommodityInfo();
				cci.commodity_id = goodsInfo.goods_id;
				cci.name = goodsInfo.name;
				cci.summary = goodsInfo.summary;
				cci.image = goodsInfo.image;
				cci.price = goodsInfo.price;
				cci.unit = goodsInfo.unit;
				cci.spec = goodsInfo.spec;
				cci.details_url = goodsInfo.details_url;
				cci.use_points = goodsInfo.use_points;
				cci.free_shipping = goodsInfo.free_shipping;
				cci.stock = goodsInfo.stock;
				cci.belong_to = goodsInfo.belong_to;
				cci.producers = goodsInfo.producers;
				int commodity_count = mStartIntent.getIntExtra(
						"commodity_count", 0);
				cci.commodity_count = commodity_count;
				cci.flag = 0;
				cci.user_id = user_id;
				cci.selected = 1;
				cci.doctor_id = goodsInfo.doctor_id;
				cci.type = goodsInfo.type;
				guo_selectedCommodityList.add(cci);
			}
		}

		boolean isLogin = GlobalValueManager.getInstance(mContext)
				.getBoolean(mContext, "key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(mContext).getString(
					mContext, "key_user_id");
		}

		btn_commit.setOnClickListener(this);

		// Fills the separator with alternating blue and red blocks, starting with blue at i = 0.
		// The loop runs w + 1 times so the row reaches at least the full width: for a width of
		// 1080 and 40-pixel blocks, w = 27 and 28 blocks are added. A drawable width of -1 means
		// no intrinsic size, and then no blocks are added.
		ll_separate_line.removeAllViews();
		BitmapDrawable redBd = (BitmapDrawable) resources
				.getDrawable(R.drawable.red_block);
		int intrinsicWidth = redBd.getIntrinsicWidth();
		if (intrinsicWidth != -1) {
			BitmapDrawable bd = null;
			int w = widthPixels / intrinsicWidth;
			for (int i = 0; i <= w; i++) {
				if (i % 2 == 0) {
					bd = (BitmapDrawable) resources
							.getDrawable(R.drawable.blue_block);
				} else {
					bd = (BitmapDrawable) resources
							.getDrawable(R.drawable.red_block);
				}
				ImageView iv = new ImageView(mContext);
				iv.setImageDrawable(bd);
				ll_separate_line.addView(iv);
			}
		}

		// The address block is filled here, and again in every onResume, so it also picks up
		// changes made in the address picker.
		refreshAddress();

		// Each container is shown only when its list has rows; an empty list contributes nothing
		// and its sum stays 0.
		if (s7_selectedCommodityList.size() != 0) {
			ll_container_37.setVisibility(View.VISIBLE);
			// Reuses the cart row layout but hides the selection toggle and the plus and minus
			// buttons, so rows are read-only and the count shows as "X" followed by the number.
			BaseRecyclerAdapter<CartCommodityInfo> s7_adapter = new BaseRecyclerAdapter<CartCommodityInfo>(
					mContext, s7_selectedCommodityList) {
				@Override
				public int getItemLayoutId(int viewType) {
					return R.layout.cart_commodity_item_layout;
				}

				@Override
				public void bindData(RecyclerView.ViewHolder holder, int position,
									 CartCommodityInfo item) {
					if (holder instanceof RecyclerViewHolder) {
						((RecyclerViewHolder) holder).getView(R.id.tb_goods)
								.setVisibility(View.GONE);
						ImageView goods_belong_to_iv = ((RecyclerViewHolder) holder)
								.getImageView(R.id.goods_belong_to_iv);
						if (item.belong_to.equals("0")) {
							goods_belong_to_iv
									.setBackgroundResource(R.drawable.drug_flag_37);
						} else {
							goods_belong_to_iv
									.setBackgroundResource(R.drawable.drug_flag_guo);
						}

						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.showImageOnLoading(R.drawable.bkg_image_loading)
								.showImageOnFail(
										R.drawable.umeng_socialize_share_pic)
								.build();

						ImageView goods_picture_iv = ((RecyclerViewHolder) holder)
								.getImageView(R.id.goods_picture_iv);
						ImageLoader.getInstance().displayImage(item.image,
								goods_picture_iv, options);
						TextView goods_name = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_name);
						goods_name.setText(item.name);
						TextView goods_summary = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_summary);
						goods_summary.setText(item.summary);
						TextView goods_producers = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_producers);
						goods_producers.setText(item.producers);
						TextView goods_price = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_price);
						goods_price.setText(item.price);

						TextView tv_goods_count = ((RecyclerViewHolder) holder)
								.getTextView(R.id.tv_goods_count);
						tv_goods_count.setText("X" + item.commodity_count);
						tv_goods_count.setBackgroundDrawable(null);
						((RecyclerViewHolder) holder).getView(
								R.id.ib_minus_goods).setVisibility(View.GONE);
						((RecyclerViewHolder) holder).getView(
								R.id.ib_plus_goods).setVisibility(View.GONE);
						TextView tv_old_goods_price = ((RecyclerViewHolder) holder)
								.getTextView(R.id.tv_old_goods_price);
						// An old price is drawn struck through with a currency sign in front. An
						// empty or null old price clears the text, so a recycled row does not keep
						// the previous item's value.
						if (TextUtils.isEmpty(item.old_price)) {
							tv_old_goods_price.setText("");
						} else {
							tv_old_goods_price.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							tv_old_goods_price.setText("￥" + item.old_price);
						}
					}
				}
			};
			rv_37_commodity.setLayoutManager(new LinearLayoutManager(mContext,
					LinearLayoutManager.VERTICAL, false));
			rv_37_commodity.setAdapter(s7_adapter);

			// Item count is the sum of commodity_count, not the number of rows: two rows with
			// counts 2 and 3 show 5.
			int i = 0;
			for (CartCommodityInfo commodityInfo : s7_selectedCommodityList) {
				i += commodityInfo.commodity_count;
			}
			tv_sub_number_count_37.setText("共" + String.valueOf(i) + "件商品");

			// The price string is parsed per row, so a non-numeric price throws
			// NumberFormatException. For example, 12.50 × 2 + 3.00 × 1 gives 28.00.
			s7_sum = 0;
			for (CartCommodityInfo commodityInfo : s7_selectedCommodityList) {
				double eachPrice = Double.parseDouble(commodityInfo.price);
				s7_sum += eachPrice * commodityInfo.commodity_count;
			}

			tv_sum_37.setText(String.format("%.2f", s7_sum));

		}

		if (guo_selectedCommodityList.size() != 0) {

			ll_container_guo.setVisibility(View.VISIBLE);
			// Binds guo rows exactly as the 37 adapter binds its rows. A change to one adapter
			// usually needs the same change in the other.
			BaseRecyclerAdapter<CartCommodityInfo> guo_adapter = new BaseRecyclerAdapter<CartCommodityInfo>(
					mContext, guo_selectedCommodityList) {
				@Override
				public int getItemLayoutId(int viewType) {
					return R.layout.cart_commodity_item_layout;
				}

				@Override
				public void bindData(RecyclerView.ViewHolder holder, int position,
									 CartCommodityInfo item) {
					if (holder instanceof RecyclerViewHolder) {
						((RecyclerViewHolder) holder).getView(R.id.tb_goods)
								.setVisibility(View.GONE);
						ImageView goods_belong_to_iv = ((RecyclerViewHolder) holder)
								.getImageView(R.id.goods_belong_to_iv);
						if (item.belong_to.equals("0")) {
							goods_belong_to_iv
									.setBackgroundResource(R.drawable.drug_flag_37);
						} else {
							goods_belong_to_iv
									.setBackgroundResource(R.drawable.drug_flag_guo);
						}

						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.showImageOnLoading(R.drawable.bkg_image_loading)
								.showImageOnFail(
										R.drawable.umeng_socialize_share_pic)
								.build();

						ImageView goods_picture_iv = ((RecyclerViewHolder) holder)
								.getImageView(R.id.goods_picture_iv);
						ImageLoader.getInstance().displayImage(item.image,
								goods_picture_iv, options);
						TextView goods_name = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_name);
						goods_name.setText(item.name);
						TextView goods_summary = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_summary);
						goods_summary.setText(item.summary);
						TextView goods_producers = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_producers);
						goods_producers.setText(item.producers);
						TextView goods_price = ((RecyclerViewHolder) holder)
								.getTextView(R.id.goods_price);
						goods_price.setText(item.price);

						TextView tv_goods_count = ((RecyclerViewHolder) holder)
								.getTextView(R.id.tv_goods_count);
						tv_goods_count.setText("X" + item.commodity_count);
						tv_goods_count.setBackgroundDrawable(null);
						((RecyclerViewHolder) holder).getView(
								R.id.ib_minus_goods).setVisibility(View.GONE);
						((RecyclerViewHolder) holder).getView(
								R.id.ib_plus_goods).setVisibility(View.GONE);
						TextView tv_old_goods_price = ((RecyclerViewHolder) holder)
								.getTextView(R.id.tv_old_goods_price);
						if (TextUtils.isEmpty(item.old_price)) {
							tv_old_goods_price.setText("");
						} else {
							tv_old_goods_price.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							tv_old_goods_price.setText("￥" + item.old_price);
						}
					}
				}
			};
			rv_guo_commodity.setLayoutManager(new LinearLayoutManager(mContext,
					LinearLayoutManager.VERTICAL, false));
			rv_guo_commodity.setAdapter(guo_adapter);

			int i = 0;
			for (CartCommodityInfo commodityInfo : guo_selectedCommodityList) {
				i += commodityInfo.commodity_count;
			}
			tv_sub_number_count_guo.setText("共" + String.valueOf(i) + "件商品");

			// Same subtotal rule as for s7_sum, over the guo list.
			guo_sum = 0;
			for (CartCommodityInfo commodityInfo : guo_selectedCommodityList) {
				double eachPrice = Double.parseDouble(commodityInfo.price);
				guo_sum += eachPrice * commodityInfo.commodity_count;
			}

			tv_sum_guo.setText(String.format("%.2f", guo_sum));

		}

		// Product total before postage, points and coupons. Each list adds 0 when it is empty.
		tv_totle_sum.setText(String.format("%.2f", guo_sum + s7_sum));

		// Points needed are use_points times count, summed over both lists. A row with 50 points
		// and count 2 needs 100.
		int use_point = 0;
		for (CartCommodityInfo commodityInfo : s7_selectedCommodityList) {
			int point = Integer.parseInt(commodityInfo.use_points);
			use_point += point * commodityInfo.commodity_count;
		}
		for (CartCommodityInfo commodityInfo : guo_selectedCommodityList) {
			int point = Integer.parseInt(commodityInfo.use_points);
			use_point += point * commodityInfo.commodity_count;
		}

		List<UserInfo> userInfoList = GlobalValueManager.getInstance(mContext)
				.getUserInfoList();
		// Uses the first stored user info entry, so this line needs that list to be non-empty.
		userInfo = userInfoList.get(0);

		int user_have_points = Integer.parseInt(userInfo.points);
		// Usable points are the smaller of points needed and points owned. Needed 500 with 320
		// owned gives 320, a deduction of 3.20; needed 200 gives 200, a deduction of 2.00.
		if (use_point <= user_have_points) {
			user_have_points = use_point;
		}

		dixian_db = (double) user_have_points * 0.01;
		// dixian is final so the toggle listener can capture it. It is computed once here and does
		// not follow later changes.
		final String dixian = String.format("%.2f", dixian_db);
		String text = "可使用" + user_have_points + "积分抵" + dixian + "元";
		tv_use_point.setText(text);
		tb_use_point.setChecked(if_use_point);
		// Each tap flips if_use_point and writes the checked state back explicitly, so the button
		// always matches the flag. It then shows either the deduction or "0.00" and recomputes the
		// total.
		tb_use_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (if_use_point) {
					if_use_point = false;
					tb_use_point.setChecked(if_use_point);
					tv_dixian.setText("0.00");
				} else {
					if_use_point = true;
					tb_use_point.setChecked(if_use_point);
					tv_dixian.setText(dixian);
				}
				refreshTTAmount();
			}
		});
		if (if_use_point) {
			tv_dixian.setText(dixian);
		}

		// Postage is requested only when there are guo rows. The request carries an empty
		// parameter map and shows a progress dialog that cannot be cancelled, and its result
		// arrives in onSuccess or onFail.
		if (guo_selectedCommodityList.size() != 0) {
			HashMap<String ,String> getPostMap = new HashMap<>();
			GetPostageTask getPostageTask = new GetPostageTask(mContext,
					"getPostage",getPostMap);
			getPostageTask.setShowProgressDialog(true);
			getPostageTask.setProgressDialogCancle(false);
			getPostageTask.setCallback(this);
			getPostageTask.execute();
		}

		// Shows a first total straight away; onSuccess recomputes it once postage is known.
		refreshTTAmount();

		ll_post_address.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
	}

	/**
	 * Total is subtotals, plus postage when if_have_post is set, minus the point deduction when
	 * if_use_point is set, minus coupons: 28.00 + 10.00 − 3.20 − 5.00 shows 29.80. Nothing keeps
	 * the result at or above zero.
	 */
	private void refreshTTAmount() {
		double tt_amount = s7_sum + guo_sum;
		if (if_have_post) {
			tt_amount += postInfoSum;
		}
		if (if_use_point) {
			tt_amount -= dixian_db;
		}

		tt_amount -= coupon_totle_amount;

		tv_sum.setText(String.format("%.2f", tt_amount));
	}

	/**
	 * A picked address takes priority over the database default. If neither exists, the no-address
	 * hint is shown and address_ready turns false, which sends commit to the picker.
	 */
	private void refreshAddress() {
		finallyAddress = null;
		if (addressInfo != null) {
			finallyAddress = addressInfo;
		} else {
			finallyAddress = DataBaseManager.getInstance(mContext)
					.getDefaultAddress();
		}
		if (finallyAddress != null) {
			address_ready = true;

			ll_have_address.setVisibility(View.VISIBLE);
			tv_no_address.setVisibility(View.GONE);

			tv_name.setText(finallyAddress.getRecipient());
			tv_phone_number.setText(finallyAddress.getConnect_phone());

			String province = finallyAddress.getProvince();
			String city = finallyAddress.getCity();
			String address = finallyAddress.getAddress();
			tv_detail_address.setText(province + city + address);
		} else {
			address_ready = false;

			ll_have_address.setVisibility(View.GONE);
			tv_no_address.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so an address just picked is already in
		// addressInfo when this call re-reads it.
		refreshAddress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * The loop keeps the last entry whose belong_to is not "0". When guo_sum reaches "min"
	 * shipping is free; otherwise "pstage" is added to postInfoSum. With min 99 and pstage 10, a
	 * guo_sum of 60 adds 10.00 while 120 ships free.
	 */
	@Override
	public void onSuccess(SessionTask task) {
		GetPostageTask getPostageTask = (GetPostageTask) task;
		List<Map<String, String>> postInfoList = getPostageTask
				.getPostInfoList();
		Map<String, String> guoPInfo = null;
		for (Map<String, String> map : postInfoList) {
			if (map.get("belong_to").equals("0")) {
				continue;
			} else {
				guoPInfo = map;
			}
		}
		int guo_min_post = 0;
		if (guoPInfo != null) {
			guo_min_post = Integer.parseInt(guoPInfo.get("min"));
			LogUtils.i(TAG, "国药满" + guo_min_post + "包邮！");
			double guo_pstage = Double.parseDouble(guoPInfo.get("pstage"));
			LogUtils.i(TAG, "邮费:" + guo_pstage);

			if (guo_sum >= guo_min_post) {
				tv_guo_post_info.setText("快递 免邮");
				if_have_post = false;
				tv_postage_sum.setText(String.format("%.2f", 0.0));
			} else {
				tv_guo_post_info
						.setText("快递 邮费" + String.format("%.2f", guo_pstage) + "元");

				postInfoSum += guo_pstage;
				if_have_post = true;
				tv_postage_sum.setText(String.format("%.2f", postInfoSum));

			}

		}

		refreshTTAmount();
	}

	@Override
	public void onFail(SessionTask task, Exception e) {
		// A failure is only logged. Postage stays at 0, if_have_post stays false, and the total is
		// left as it is.
		LogUtils.e(TAG, e.getMessage(), e);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				// The total passed here adds postage and subtracts points like refreshTTAmount,
				// but does not subtract coupons; the vouchers travel separately as
				// selectedVoucher. Points are sent as "1" or "0". finish() is called so that going
				// back from payment does not return to this screen.
				if (address_ready) {
					Intent intent = new Intent(mContext, PayActivity.class);
					double totle_sum = guo_sum + s7_sum;
					if (if_have_post) {
						totle_sum += postInfoSum;
					}
					if (if_use_point) {
						totle_sum -= dixian_db;
					}

					intent.putExtra("totle_sum", totle_sum);
					intent.putExtra("address", (Parcelable) finallyAddress);
					intent.putExtra("use_point", if_use_point ? "1" : "0");
					String remark = String.valueOf(et_remark.getText());
					if (TextUtils.isEmpty(remark))
						remark = "";
					intent.putExtra("remark", remark);
					intent.putParcelableArrayListExtra("s7_list",
							s7_selectedCommodityList);
					intent.putParcelableArrayListExtra("guo_list",
							guo_selectedCommodityList);
					intent.putParcelableArrayListExtra("selectedVoucher", selectedVoucher);

					startActivity(intent);
					finish();
				} else {
					// Without an address, commit clears any picked address and opens the picker.
					// When the user returns, onResume runs refreshAddress and updates
					// address_ready.
					ToastUtils.showToast(mContext, "请选择或添加收货地址！",
							ToastUtils.ToastTime.LENGTH_LONG);
					addressInfo = null;
					Intent addressIntent = new Intent(mContext,
							AddressActivity.class);
					startActivityForResult(addressIntent,
							REQUEST_CODE_PICK_ADDRESS);
				}
				break;
			case R.id.ll_post_address:
				addressInfo = null;
				Intent chooseIntent = new Intent(mContext, AddressActivity.class);
				startActivityForResult(chooseIntent, REQUEST_CODE_PICK_ADDRESS);
				break;
			case R.id.rl_coupon:
				Intent couponIntent = new Intent(mContext, CouponActivity.class);
				couponIntent.putExtra("selectCoupon", true);

				// Splits the product value by item type: "1" is added to device_amount and "2" to
				// medicine_amount, and any other type is counted in neither. Both lists are
				// scanned, and the current selection goes along so the picker can show it.
				double device_amount = 0;
				double medicine_amount = 0;
				for (CartCommodityInfo c: s7_selectedCommodityList){
					String type = c.type;
					if (type.equals("1")){
						device_amount += (Double.parseDouble(c.price) * c.commodity_count);
					}
					else if (type.equals("2")){
						medicine_amount += (Double.parseDouble(c.price) * c.commodity_count);
					}
				}
				for (CartCommodityInfo c: guo_selectedCommodityList){
					String type = c.type;
					if (type.equals("1")){
						device_amount += (Double.parseDouble(c.price) * c.commodity_count);
					}
					else if (type.equals("2")){
						medicine_amount += (Double.parseDouble(c.price) * c.commodity_count);
					}
				}
				couponIntent.putExtra("device_amount", device_amount);
				couponIntent.putExtra("medicine_amount", medicine_amount);
				couponIntent.putParcelableArrayListExtra("selectedCoupon", selectedVoucher);
				startActivityForResult(couponIntent, REQUEST_CODE_PICK_COUPON);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only an OK result replaces addressInfo. The text is set directly here, and onResume
			// then runs refreshAddress with the same address, which also sets address_ready.
			case REQUEST_CODE_PICK_ADDRESS:
				if (resultCode == RESULT_OK) {
					addressInfo = (PostInfo) data
							.getParcelableExtra("address_parcel");
					tv_name.setText(addressInfo.getRecipient());
					tv_phone_number.setText(addressInfo.getConnect_phone());
					tv_detail_address.setText(addressInfo.getProvince()
							+ addressInfo.getCity() + addressInfo.getAddress());
				}
				break;
			case REQUEST_CODE_PICK_COUPON:
				if (resultCode == RESULT_OK) {
					selectedVoucher = data.getParcelableArrayListExtra("selectedVoucher");
					// The coupon amount is rebuilt from scratch from the returned list, so
					// choosing again replaces the earlier discount instead of adding to it.
					// Amounts 5 and 3.5 give 8.50.
					coupon_totle_amount = 0;
					for (VoucherInfo vi: selectedVoucher){
						coupon_totle_amount += Double.parseDouble(vi.amount);
					}
					tv_coupon.setText("优惠券抵￥" +String.format(Locale.getDefault(), "%.2f", coupon_totle_amount));
					tv_coupon_amount.setText(String.format(Locale.getDefault(), "%.2f", coupon_totle_amount));
					refreshTTAmount();
				}
				break;
		}
	}
}
