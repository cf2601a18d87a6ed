/*
 * Shows a paged list of vouchers from the server through GetVoucherTask: usable ones when the
 * "position" argument is 0, unusable ones when it is 1. onResume and pull-to-refresh ask for page
 * 1, and an idle scroll at the bottom asks for the next page. One callback replaces allVIList and
 * the other appends to it; both then re-sort it and notify the adapter. In selection mode the
 * request calls another server method and sends the order's device and medicine totals. Tapping a
 * usable card then updates a selection list taken from the hosting CouponActivity, keeping at most
 * one voucher of the tapped type.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CouponActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.VoucherInfo;
import com.belvetia.butler.bloodpressure.task.GetVoucherTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.belvetia.butler.bloodpressure.view.CouponImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class CouponFragment extends BaseFragment {

    @Bind(R.id.rv_coupon)
    RecyclerView rv_coupon;

    @Bind(R.id.srl_refresh_coupon)
    SwipeRefreshLayout srl_refresh_coupon;

    @Bind(R.id.rl_no_data)
    RelativeLayout rl_no_data;

    @Bind(R.id.tv_no_data_tips)
    TextView tv_no_data_tips;

    private String TAG = getClass().getSimpleName();

    private FragmentActivity mContext;
    /**
     * Number of the last page requested, starting at 1. Load-more increments it before asking, and
     * each failed or empty load-more decrements it, so the next scroll retries the same page.
     */
    private int pageNu = 1;
    private LinearLayoutManager mLayoutManager;
    /**
     * The callbacks change allVIList and then call notifyDataSetChanged on this adapter, which was
     * built over that list.
     */
    private BaseRecyclerAdapter<VoucherInfo> adapter;
    private List<VoucherInfo> allVIList;
    /**
     * Holds "position", "selectCoupon", "selectedCoupon", "device_amount" and "medicine_amount",
     * and is read again on every request.
     */
    private Bundle arguments;
    private SessionTask.Callback pullRefreshCallback;
    private SessionTask.Callback pullLoadmoreCallback;
    private SimpleDateFormat sdf;

    /**
     * Taken from CouponActivity.getSelectedVoucher(). This fragment adds to it, removes from it
     * and clears it in place.
     */
    private List<VoucherInfo> selectedVoucher;// 已选中的优惠券
    /**
     * 0 means usable and 1 means unusable, matching the type sent by getCouponFromServer. It
     * drives icons, labels, sorting and whether selection is allowed.
     */
    private int typePosition;
    private boolean selectCoupon;// 是否处于选择优惠券模式

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.CHINA);
        mContext = this.getActivity();
        arguments = getArguments();
        // Needs arguments set before onCreate. getInt falls back to 0, the usable list, when
        // "position" is absent.
        typePosition = arguments.getInt("position");
        allVIList = new ArrayList<>();
        // The host activity must be a CouponActivity, or this cast throws.
        selectedVoucher = ((CouponActivity) mContext).getSelectedVoucher();
        selectCoupon = arguments.getBoolean("selectCoupon");
        // Merges the vouchers passed in with the current selection, skipping any whose voucher_id
        // is already there. For example, with A selected and [A, B] passed in, only B is added.
        ArrayList<VoucherInfo> selectedCoupon = arguments.getParcelableArrayList("selectedCoupon");
        if (selectedCoupon != null) {
            for (VoucherInfo vi :
                    selectedCoupon) {
                boolean canAdd = true;
                for (VoucherInfo thatVi :
                        selectedVoucher) {
                    if (thatVi.voucher_id.equals(vi.voucher_id)) {
                        canAdd = false;
                        break;
                    }
                }
                if (canAdd) {
                    selectedVoucher.add(vi);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the selection list taken from the activity. The next onCreate refills it from
        // the "selectedCoupon" argument.
        selectedVoucher.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container,
                false);
        // Must run before the callbacks and listeners below use the bound views.
        ButterKnife.bind(this, view);
        // Handles page-1 loads: a non-empty result replaces the whole list, and an empty result or
        // error shows the no-data view.
        pullRefreshCallback = new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                final GetVoucherTask gvt = (GetVoucherTask) task;
                // "0000" is the only code treated as success. Any other code shows and logs the
                // server's message.
                if (gvt.getCode().equals("0000")) {
                    List<VoucherInfo> list = gvt.getList();
                    if (list != null && list.size() > 0) {
                        switchHaveData();
                        // Clears and refills in place rather than swapping lists, so the list the
                        // adapter was built with stays the one that changes.
                        allVIList.clear();
                        allVIList.addAll(list);
                        sortList();
                        adapter.notifyDataSetChanged();
                    } else {
                        switchToNoData();
                    }
                    // Stops the refresh spinner in both branches of a successful response.
                    srl_refresh_coupon.setRefreshing(false);
                } else {
                    switchToNoData();
                    srl_refresh_coupon.setRefreshing(false);
                    String message = gvt.getMessage();
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                    LogUtils.w(TAG, message);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                switchToNoData();
                srl_refresh_coupon.setRefreshing(false);
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        };
        // Handles next-page loads: results are appended and the whole list is re-sorted, so new
        // items can land anywhere, not just at the end.
        pullLoadmoreCallback = new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                GetVoucherTask gvt = (GetVoucherTask) task;
                if (gvt.getCode().equals("0000")) {
                    List<VoucherInfo> list = gvt.getList();
                    if (list != null && list.size() > 0) {
                        allVIList.addAll(list);
                        sortList();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Rolls back the increment made before the request. If page 3 comes back
                        // empty, pageNu returns to 2 and the next scroll asks for 3 again.
                        pageNu--;
                        ToastUtils.showToast(mContext, "没有更多卡券了~", ToastUtils.ToastTime.LENGTH_SHORT);
                    }
                } else {
                    pageNu--;
                    String message = gvt.getMessage();
                    ToastUtils.showToast(mContext, message, ToastUtils.ToastTime.LENGTH_LONG);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // Same rollback on a network or task failure, so the page is not skipped.
                pageNu--;
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_LONG);
            }
        };

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false);
        rv_coupon.setLayoutManager(mLayoutManager);
        adapter = new BaseRecyclerAdapter<VoucherInfo>(mContext, allVIList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.coupon_item_layout;
            }

            @Override
            public void bindData(RecyclerView.ViewHolder holder,
                                 int position,
                                 final VoucherInfo item) {
                if (holder instanceof RecyclerViewHolder) {
                    RecyclerViewHolder rvh = (RecyclerViewHolder) holder;
                    // 设置图片
                    CouponImageView iv_pic = (CouponImageView) rvh.getImageView(R.id.iv_pic);
                    // Only types "0" and "1" set a background here, each with a greyed variant off
                    // the usable tab. Any other type sets none.
                    switch (item.type) {
                        case "0":
                            if (typePosition == 0) {
                                iv_pic.setBackgroundResource(R.drawable.instrument_coupon);
                            } else {
                                iv_pic.setBackgroundResource(R.drawable.instrument_coupon_unavailable);
                            }
                            break;
                        case "1":
                            if (typePosition == 0) {
                                iv_pic.setBackgroundResource(R.drawable.drug_coupon);
                            } else {
                                iv_pic.setBackgroundResource(R.drawable.drug_coupon_unavailable);
                            }
                            break;
                    }
                    TextView tv_amount = rvh.getTextView(R.id.tv_amount);
                    // Throws NumberFormatException if amount is not numeric. %.0f rounds half up,
                    // so "19.5" shows as 20.
                    double amount = Double.parseDouble(item.amount);
                    tv_amount.setText(String.format(Locale.CHINA, "%.0f", amount));
                    TextView tv_minimum_limit = rvh.getTextView(R.id.tv_minimum_limit);
                    double minimum_limit = Double.parseDouble(item.minimum_limit);
                    // The minimum spend is shown on the usable tab or in selection mode, and
                    // blanked otherwise.
                    if (typePosition == 0 || selectCoupon) {
                        tv_minimum_limit.setText("满" +
                                String.format(Locale.CHINA, "%.0f", minimum_limit) + "元可用");
                    } else {
                        tv_minimum_limit.setText("");
                    }
                    // begin_time and end_time are Unix seconds as strings; convertTime turns them
                    // into dates.
                    String begin_time = convertTime(item.begin_time);
                    String end_time = convertTime(item.end_time);
                    TextView tv_time_range = rvh.getTextView(R.id.tv_time_range);
                    tv_time_range.setText(new StringBuilder()
                            .append("有效期：").append(begin_time).append("~").append(end_time)
                            .toString());

                    ImageView iv_expired = rvh.getImageView(R.id.iv_expired);
                    // The expired stamp appears only on the unusable tab when not selecting.
                    if (typePosition == 1 && !selectCoupon) {
                        // 已使用/已过期 视图
                        iv_expired.setVisibility(View.VISIBLE);
                    } else {
                        iv_expired.setVisibility(View.GONE);
                    }

                    // 获得优惠券三天内显示“新”标记
                    long obtain_time = Long.parseLong(item.time) * 1000;
                    Calendar calendar = new GregorianCalendar();
                    long nowTime = calendar.getTimeInMillis();
                    long threeDayLater = obtain_time + 3 * (1000 * 24 * 3600);
                    if (nowTime <= threeDayLater && typePosition == 0) {
                        iv_pic.setShowNew(true);
                    } else {
                        iv_pic.setShowNew(false);
                    }

                    ToggleButton tb_use_coupon = (ToggleButton) rvh.getView(R.id.tb_use_coupon);
                    // The toggle is shown only when selecting usable vouchers. Its checked state
                    // is rebuilt on every bind from the voucher_ids in the selection, so recycled
                    // rows stay correct.
                    if (selectCoupon && typePosition == 0) {
                        tb_use_coupon.setVisibility(View.VISIBLE);
                        List<String> voucher_ids = new ArrayList<>();
                        for (VoucherInfo vi :
                                selectedVoucher) {
                            voucher_ids.add(vi.voucher_id);
                        }
                        if (voucher_ids.contains(item.voucher_id)) {
                            tb_use_coupon.setChecked(true);
                        } else {
                            tb_use_coupon.setChecked(false);
                        }
                    } else {
                        tb_use_coupon.setVisibility(View.GONE);
                    }

                    // The click listener is attached only in this mode. Tapping the card, not the
                    // toggle, changes the selection.
                    if (typePosition == 0 && selectCoupon) {
                        CardView cv_card_view = (CardView) rvh.getView(R.id.cv_card_view);
                        cv_card_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 同类型的优惠券只能选中一张，再次点击已选中的则取消选中
                                ListIterator<VoucherInfo> voucherInfoListIterator = selectedVoucher.listIterator();
                                List<String> removedIds = new ArrayList<>();
                                while (voucherInfoListIterator.hasNext()) {
                                    VoucherInfo next = voucherInfoListIterator.next();
                                    if (next.type.equals(item.type)) {
                                        removedIds.add(next.voucher_id);
                                        voucherInfoListIterator.remove();
                                    }
                                }
                                // If the tapped voucher was among those removed, it was already
                                // selected and the tap deselects it. Otherwise it replaces the
                                // same-type voucher. With A (type "0") selected, tapping B removes
                                // A and adds B, and tapping B again leaves none of that type.
                                if (!removedIds.contains(item.voucher_id)) {
                                    selectedVoucher.add(item);
                                }
                                // Rebinds every row so each toggle matches the new selection.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if (holder instanceof BaseRecyclerAdapter.FootViewHolder) {

                }
            }
        };
        rv_coupon.setAdapter(adapter);

        rv_coupon.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastCompletelyVisibleItemPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires when scrolling stops with the last item fully visible. With 10 items the
                // last index is 9, and 9 + 1 == 10 triggers the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastCompletelyVisibleItemPosition + 1 == adapter.getItemCount()) {
                    // Incremented before the request; the load-more callback decrements it again
                    // if nothing comes back.
                    pageNu++;
                    LogUtils.i(TAG, "加载第:" + pageNu + "页");
                    getCouponFromServer(arguments.getInt("position"), pageNu,
                            pullLoadmoreCallback, false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Updated on every scroll step so the idle check above sees the final position.
                lastCompletelyVisibleItemPosition = mLayoutManager
                        .findLastCompletelyVisibleItemPosition();
            }
        });

        srl_refresh_coupon.setColorSchemeResources(R.color.red, R.color.green, R.color.tab_blue);
        srl_refresh_coupon.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1 and replaces the list.
                doRefresh(true);
            }
        });
        return view;
    }

    private Comparator<VoucherInfo> comparatorSelectActive;
    private Comparator<VoucherInfo> comparatorSelectNonActive;
    private Comparator<? super VoucherInfo> comparator;

    {
        // Orders by obtain time, breaking ties by amount. sortList reverses it, giving newest
        // first and, among equal times, the larger amount first.
        comparator = new Comparator<VoucherInfo>() {
            @Override
            public int compare(VoucherInfo lhs, VoucherInfo rhs) {
                long this_time = Long.parseLong(lhs.time);
                long that_time = Long.parseLong(rhs.time);
                int i;
                if (this_time == that_time) {
                    double this_amount = Double.parseDouble(lhs.amount);
                    double that_amount = Double.parseDouble(rhs.amount);
                    i = Double.compare(this_amount, that_amount);
                } else {
                    i = (int) (this_time - that_time);
                }
                return i;
            }
        };
        // Used when selecting usable vouchers. Reversed, it puts the largest amount first.
        comparatorSelectActive = new Comparator<VoucherInfo>() {
            @Override
            public int compare(VoucherInfo lhs, VoucherInfo rhs) {
                double this_amount = Double.parseDouble(lhs.amount);
                double that_amount = Double.parseDouble(rhs.amount);
                return Double.compare(this_amount, that_amount);
            }
        };
        // Used when selecting unusable vouchers. Reversed, it puts the newest first.
        comparatorSelectNonActive = new Comparator<VoucherInfo>() {
            @Override
            public int compare(VoucherInfo lhs, VoucherInfo rhs) {
                long this_time = Long.parseLong(lhs.time);
                long that_time = Long.parseLong(rhs.time);
                return (int) (this_time - that_time);
            }
        };

    }

    /**
     * Chooses a comparator by mode and tab and always sorts in descending order.
     */
    private void sortList() {
        if (selectCoupon) {
            if (typePosition == 0) {
                Comparator<? super VoucherInfo> reverseOrderCP = Collections.reverseOrder
                        (comparatorSelectActive);
                // Collections.sort is stable, so vouchers that compare equal keep the order the
                // server sent them in.
                Collections.sort(allVIList, reverseOrderCP);
            } else {
                Comparator<? super VoucherInfo> reverseOrderCP = Collections.reverseOrder
                        (comparatorSelectNonActive);
                Collections.sort(allVIList, reverseOrderCP);
            }
        } else {
            Comparator<? super VoucherInfo> reverseOrderCP = Collections.reverseOrder
                    (comparator);
            Collections.sort(allVIList, reverseOrderCP);
        }
    }

    /**
     * Shows the list and hides the empty-state layout, the reverse of switchToNoData.
     */
    private void switchHaveData() {
        rv_coupon.setVisibility(View.VISIBLE);
        rl_no_data.setVisibility(View.GONE);
    }

    /**
     * Resets to page 1 and routes the result to pullRefreshCallback, which replaces the list
     * rather than appending.
     */
    private void doRefresh(boolean showProgress) {
        pageNu = 1;
        getCouponFromServer(arguments.getInt("position"), pageNu, pullRefreshCallback, showProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // Shows the spinner straight away, since every resume reloads page 1.
        srl_refresh_coupon.setRefreshing(true);
        doRefresh(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart");
    }

    /**
     * The tip text is set only in selection mode. Outside it, the layout's own text is left as it
     * is.
     */
    private void switchToNoData() {
        rv_coupon.setVisibility(View.GONE);
        rl_no_data.setVisibility(View.VISIBLE);
        if (selectCoupon && typePosition == 0) {
            tv_no_data_tips.setText("您还没有可用优惠券！");
        } else if (selectCoupon && typePosition == 1) {
            tv_no_data_tips.setText("您还没有不可用优惠券！");
        }
    }

    /**
     * Takes Unix seconds as a string and formats the date in the device's default time zone. For
     * example, "0" becomes 1970-01-01 under UTC. Non-numeric input throws NumberFormatException.
     */
    private String convertTime(String time) {
        final long timeNumber = Long.parseLong(time) * 1000;
        Date date = new Date(timeNumber);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Maps position to the server's type and sends it with the page number. Any position other
     * than 0 or 1 falls back to type "0".
     */
    private void getCouponFromServer(int position, int page, SessionTask.Callback callback, boolean showProgressDialog) {
        String type = "0";
        switch (position) {
            case 0:
                type = "0"; //可用优惠券
                break;
            case 1:
                type = "1"; //不可用优惠券
                break;
        }
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("page", page + "");
        argsMap.put("type", type);
        String method = "getVoucher";
        // In selection mode, sends both totals as strings built from doubles, so 120 becomes
        // "120.0". getDouble returns 0.0 for a total that was not passed.
        if (selectCoupon) {
            double device_amount = arguments.getDouble("device_amount");
            argsMap.put("device_amount", device_amount + "");
            LogUtils.i(TAG, "调试信息：设备总额" + device_amount);
            double medicine_amount = arguments.getDouble("medicine_amount");
            argsMap.put("medicine_amount", medicine_amount + "");
            LogUtils.i(TAG, "调试信息：药品总额" + medicine_amount);
            method = "getPayVoucher";
        }
        // The callback must be set before execute so that the result reaches it.
        GetVoucherTask getVoucherTask = new GetVoucherTask(mContext, argsMap, method);
        getVoucherTask.setProgressDialogCancle(false);
        getVoucherTask.setShowProgressDialog(showProgressDialog);
        getVoucherTask.setCallback(callback);
        getVoucherTask.execute();
    }

}
