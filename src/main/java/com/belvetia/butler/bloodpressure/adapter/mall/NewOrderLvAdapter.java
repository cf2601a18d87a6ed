/*
 * Binds a list of order records to list rows and turns each order's status into a label plus at
 * most one action button. getView keeps one ViewHolder per inflated row and calls initView on
 * every bind. initView picks the flag icon, status text and action from the pair belong_to and
 * status, and builds a horizontal strip of thumbnails from goods_image. Action buttons open a
 * two-button confirm dialog and then call confirmReceipt, refundOrder or deleteOrder, which send
 * the request through OrderManager and react to the returned code. Confirm-receipt and refund
 * report success only by a broadcast, while delete removes the order from the shared list and
 * refreshes the rows.
 */
package com.belvetia.butler.bloodpressure.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.OrderDetailActivity;
import com.belvetia.butler.bloodpressure.activity.mall.PayActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.OrderInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.OrderManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.DelOrderTask;
import com.belvetia.butler.bloodpressure.task.mall.OperateOrdersTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewOrderLvAdapter extends BaseAdapter {
    /**
     * Tag for LogUtils; getSimpleName gives the runtime class name, so a subclass would log under
     * its own name.
     */
    private String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * The caller's list object itself is stored, not a copy: a successful delete removes the entry
     * from this same object, so the caller sees the removal too.
     */
    private List<OrderInfo> list;
    /**
     * Built once from the constructor's context and reused to inflate every new row.
     */
    private final LayoutInflater inflater;

    /**
     * The context is used for inflation, toasts, dialogs, broadcasts and starting both the pay and
     * detail activities.
     */
    public NewOrderLvAdapter(Context context, List<OrderInfo> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the ListView asks for no rows and getItem and getView are
        // not reached with it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the OrderInfo itself as an Object; callers must cast it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so after a delete every later row's id shifts down by one;
        // e.g. the order at position 3 gets id 2 once position 1 is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs on every bind, which happens each time scrolling brings a row into view.
        LogUtils.i(TAG, "position:" + position);
        final OrderInfo orderInfo = list.get(position);
        // A null convertView means the ListView has no recycled row to offer, so a row is inflated
        // and its ViewHolder is created once and stored as the tag; recycled rows then skip the
        // findViewById lookups.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the layout params of the XML root apply.
            convertView = inflater.inflate(R.layout.order_lv_item_new, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            holder.initView(orderInfo);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous order, its icon and its listeners; initView
            // must set every view on every path, or values from the old order stay visible in the
            // new row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.initView(orderInfo);
        }
        return convertView;
    }

    /**
     * 确认收货
     *
     * @param orderInfo
     */
    private void confirmReceipt(final OrderInfo orderInfo) {
        // Request parameters are the order id plus type "2"; refundOrder sends the same map shape
        // with type "3".
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("orders_id", orderInfo.orders_id);
        argsMap.put("type", "2");
        // The call returns at once and the callback runs when the request finishes, so the dialog
        // that triggered it has already been dismissed by then.
        OrderManager.confirmReceipt(context, argsMap, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                OperateOrdersTask oot = (OperateOrdersTask) task;
                // Only the code "0000" counts as success; any other code goes to the else branch
                // and shows the task's error message.
                if (oot.getCode().equals("0000")) {
                    // Success leaves list and the row untouched; the new status reaches the screen
                    // only through whatever receives this broadcast action.
                    String actionConfirmReceipt = "com.belvetia.BloodPressure.mall.confirmReceipt";
                    Intent intent = new Intent(actionConfirmReceipt);
                    context.sendBroadcast(intent);
                } else {
                    // The error text comes from the task; it is logged at error level here but at
                    // info level in refundOrder.
                    String errorMessage = oot.getmErrorMessage();
                    LogUtils.e(TAG, errorMessage);
                    ToastUtils.showToast(context, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                // Failures that arrive with an exception land here, and its message is shown to
                // the user as is.
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(context, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
            }
        });
    }

    /**
     * 退款
     *
     * @param orderInfo
     */
    private void refundOrder(final OrderInfo orderInfo) {
        // Same request shape as confirmReceipt but with type "3"; initView also calls this for a
        // belong_to "1" order in status "1", so cancelling a request goes through the refund call.
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("orders_id", orderInfo.orders_id);
        argsMap.put("type", "3");
        OrderManager.refund(context, argsMap, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                OperateOrdersTask oot = (OperateOrdersTask) task;
                if (oot.getCode().equals("0000")) {
                    // A broadcast action distinct from confirmReceipt's, so listeners can tell the
                    // two outcomes apart; the local list is again not changed.
                    String actionRefund = "com.belvetia.BloodPressure.mall.refund";
                    Intent intent = new Intent(actionRefund);
                    context.sendBroadcast(intent);
                } else {
                    String errorMessage = oot.getmErrorMessage();
                    LogUtils.i(TAG, errorMessage);
                    ToastUtils.showToast(context, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(context, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
            }
        });
    }

    /**
     * Unlike the other two requests, the order id goes under the key "id" and no type is sent.
     */
    private void deleteOrder(final OrderInfo orderInfo) {
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("id", orderInfo.orders_id);
        OrderManager.deleteOrder(context, argsMap, new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                // The callback's task is cast to DelOrderTask here, while the other two callbacks
                // cast to OperateOrdersTask.
                DelOrderTask dot = (DelOrderTask) task;
                // On "0000" the order is dropped from the local list at once, so its row
                // disappears without reloading from the server.
                if (dot.getCode().equals("0000")) {
                    // orderInfo is the instance captured when the button was bound; matching by
                    // orders_id instead of by reference finds the entry even if the list now holds
                    // another object for that order.
                    删除指定订单并刷新列表(orderInfo.orders_id);
                } else {
                    String errorMessage = dot.getmErrorMessage();
                    ToastUtils.showToast(context, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                    LogUtils.i(TAG, errorMessage);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                ToastUtils.showToast(context, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                LogUtils.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Scans the whole list for an entry with the given orders_id, removes one match and redraws
     * the rows; if nothing matches, the list stays as it was and no refresh happens.
     */
    private void 删除指定订单并刷新列表(String orders_id) {
        OrderInfo roi = null;
        // The loop does not stop at a match, so with duplicate ids roi ends as the last matching
        // entry, and the single remove call takes out just one entry.
        for (OrderInfo oi : list) {
            // oi.orders_id is dereferenced, so every entry in the list needs a non-null orders_id.
            if (oi.orders_id.equals(orders_id)) {
                roi = oi;
            }
        }
        if (roi != null) {
            list.remove(roi);
            // notifyDataSetChanged makes the ListView call getCount and getView again, now with
            // one row less.
            notifyDataSetChanged();
            LogUtils.i(TAG, "刷新列表成功~");
        }
    }

    /**
     * Holds the child views of one row so they are looked up once per inflated row; it is an inner
     * class so initView can use the adapter's context and its request methods.
     */
    class ViewHolder {
        /**
         * One field per child view of the row layout, each assigned once in the constructor.
         */
        private final ImageView iv_belong_to;
        private final TextView tv_trade_no;
        private final TextView tv_order_status;
        private final RecyclerView rv_commodity;
        private final TextView tv_commodity_no;
        private final TextView tv_actual_amount;
        private final TextView tv_order_action;
        private final LinearLayout ll_container;
        private final TextView tv_order_detail;

        /**
         * The row layout must contain all nine ids, since initView uses every field without a null
         * check.
         */
        public ViewHolder(View view) {
            iv_belong_to = (ImageView) view.findViewById(R.id.iv_belong_to);
            tv_trade_no = (TextView) view.findViewById(R.id.tv_trade_no);
            tv_order_status = (TextView) view.findViewById(R.id.tv_order_status);
            rv_commodity = (RecyclerView) view.findViewById(R.id.rv_commodity);
            tv_commodity_no = (TextView) view.findViewById(R.id.tv_commodity_no);
            tv_actual_amount = (TextView) view.findViewById(R.id.tv_actual_amount);
            tv_order_action = (TextView) view.findViewById(R.id.tv_order_action);
            ll_container = (LinearLayout) view.findViewById(R.id.ll_container);
            tv_order_detail = (TextView) view.findViewById(R.id.tv_order_detail);
        }

        /**
         * Rebinds every view of the row to orderInfo; belong_to selects one of two status tables
         * ("0" or "1"), and any other value leaves the status and action text empty.
         */
        public void initView(final OrderInfo orderInfo) {
            // belong_to is compared with equals on the field, so it must be non-null; "0" and "1"
            // each pick their own flag drawable.
            if (orderInfo.belong_to.equals("0")) {
                iv_belong_to.setImageResource(R.drawable.drug_flag_37);
            } else if (orderInfo.belong_to.equals("1")) {
                iv_belong_to.setImageResource(R.drawable.drug_flag_guo);
            } else {
                // Resource id 0 clears the image, so a recycled row does not keep the previous
                // order's flag.
                iv_belong_to.setImageResource(0);
            }
            tv_trade_no.setText(orderInfo.trade_no_37);
            // Starts empty so a belong_to outside "0" and "1" shows a blank status.
            String order_status = "";
            if (orderInfo.belong_to.equals("0")) {
                // A switch on a String compares with equals and needs a non-null status; e.g.
                // status "5" maps to 退款中 and an unlisted status such as "9" to 未知状态.
                switch (orderInfo.status) {
                    case "0":
                        order_status = "未支付";
                        break;
                    case "1":
                        order_status = "已支付";
                        break;
                    case "2":
                        order_status = "已发货";
                        break;
                    case "3":
                        order_status = "订单完成";
                        break;
                    case "4":
                        order_status = "交易关闭";
                        break;
                    case "5":
                        order_status = "退款中";
                        break;
                    case "6":
                        order_status = "已退款";
                        break;
                    case "7":
                        order_status = "退款失败";
                        break;
                    default:
                        order_status = "未知状态";
                        break;
                }
            } else if (orderInfo.belong_to.equals("1")) {
                // The second table reuses the codes "0" to "7" with different meanings; e.g.
                // belong_to "1" with status "2" shows 提交成功，处理中 instead of 已发货.
                switch (orderInfo.status) {
                    case "0":
                        order_status = "未提交";
                        break;
                    case "1":
                        order_status = "已提交";
                        break;
                    case "2":
                        order_status = "提交成功，处理中";
                        break;
                    case "3":
                        order_status = "已完成";
                        break;
                    case "4":
                        order_status = "已失效";
                        break;
                    case "5":
                        order_status = "取消需求中";
                        break;
                    case "6":
                        order_status = "已取消";
                        break;
                    case "7":
                        order_status = "取消需求失败";
                        break;
                    default:
                        order_status = "未知状态";
                        break;
                }
            }

            tv_order_status.setText(order_status);

            // goods_image is split on commas into image URLs, one thumbnail each; String.split
            // drops trailing empty parts, so "a.jpg,b.jpg," yields two items, and Arrays.asList
            // gives a fixed-size list.
            List<String> image_url_list = Arrays.asList(orderInfo.goods_image.split(","));
            // A new anonymous adapter is built on every bind, capturing this row's orderInfo so
            // thumbnail taps open the right order even after the row is recycled.
            BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(context, image_url_list) {
                @Override
                public int getItemLayoutId(int viewType) {
                    return R.layout.layout_commodity_picture;
                }

                @Override
                public void bindData(RecyclerView.ViewHolder holder, int position, final String item) {
                    ImageView imageView = ((RecyclerViewHolder) holder).getImageView(R.id.image);
                    // Shows a loading drawable until the download ends and a default picture on
                    // failure; memory and disk caching keep a rebound row from fetching the same
                    // URL again.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bkg_image_loading).showImageOnFail(R.drawable.def_pic)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    // ImageLoader loads asynchronously into imageView, using each item string
                    // directly as the image URI.
                    ImageLoader.getInstance().displayImage(item, imageView, options);

                    // Tapping any thumbnail opens the same order detail screen as the detail link
                    // below.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderDetailActivity.class);
                            intent.putExtra("order_info", orderInfo);
                            context.startActivity(intent);
                        }
                    });
                }
            };
            // The layout manager and adapter are replaced on each bind; setting the new adapter
            // discards the previous order's thumbnails.
            rv_commodity.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            rv_commodity.setAdapter(adapter);

            // The count is the number of URL entries, e.g. "a.jpg,b.jpg" shows 2; it counts image
            // entries only.
            tv_commodity_no.setText(String.valueOf(image_url_list.size()));

            // Throws NumberFormatException for text that is not a number and NullPointerException
            // for null, so actual_amount must be a numeric string.
            Double aa = Double.parseDouble(orderInfo.actual_amount);
            // Two decimals with rounding, e.g. "12.5" shows 12.50 and "3.456" shows 3.46;
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            tv_actual_amount.setText(String.format("%.2f", aa));

            // Clears the listener left from a recycled row first; branches that set no listener
            // then leave a button that does nothing when tapped.
            tv_order_action.setOnClickListener(null);
            // Declared final and assigned in every branch so Java's definite-assignment check
            // passes; default cases set it to an empty string.
            final String order_action_string;
            if (orderInfo.belong_to.equals("0")) {
                // Maps the status string to an int first and then chooses the action by that int;
                // -1 stands for any unlisted status.
                int i = -1;
                switch (orderInfo.status) {
                    //未支付
                    case "0":
                        i = 0;
                        break;
                    //已支付
                    case "1":
                        i = 1;
                        break;
                    //已发货
                    case "2":
                        i = 2;
                        break;
                    //订单完成
                    case "3":
                        i = 3;
                        break;
                    //交易关闭
                    case "4":
                        i = 4;
                        break;
                    //退款中
                    case "5":
                        i = 5;
                        break;
                    //已退款
                    case "6":
                        i = 6;
                        break;
                    //退款失败
                    case "7":
                        i = 7;
                        break;
                    default:
                        i = -1;
                        break;
                }
                // Per-status action for the first table: pay, refund, confirm receipt or delete;
                // refund-pending and refund-failed rows hide the button.
                switch (i) {
                    //未支付
                    case 0:
                        // Opens payment with the raw actual_amount string, not the two-decimal
                        // text shown in the row.
                        order_action_string = "去支付";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPay(orderInfo.trade_no_37, orderInfo.actual_amount);
                            }
                        });
                        break;
                    //已支付
                    case 1:
                        order_action_string = "退款";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Two-button dialog; its click listener tells the buttons apart by
                                // view id, and only the confirm button starts a request.
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要退款吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            // The request starts before the dialog closes, but its
                                            // result arrives later through the callback.
                                            case R.id.dialog_confirm:
                                                refundOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //已发货
                    case 2:
                        // Confirming receipt shows a warning first and sends the type "2" request
                        // only on the confirm button.
                        order_action_string = "确认收货";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("请您在真的收到了货物后在确认收货！\n真的要确认收货吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                confirmReceipt(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //订单完成
                    case 3:
                        // Final states here (completed, closed, refunded) all offer delete behind
                        // the same confirmation text.
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //交易关闭
                    case 4:
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //退款中
                    case 5:
                        // The label is set, but the button is hidden, so nothing of it shows for a
                        // refund in progress.
                        order_action_string = "退款中";
                        tv_order_action.setVisibility(View.GONE);
                        break;
                    //已退款
                    case 6:
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //退款失败
                    case 7:
                        order_action_string = "退款失败";
                        tv_order_action.setVisibility(View.GONE);
                        break;
                    // An unknown status sets an empty label and does not change the button's
                    // visibility.
                    default:
                        order_action_string = "";
                }
            } else if (orderInfo.belong_to.equals("1")) {
                // Same two-step mapping as above, applied to the second status table.
                int i = -1;
                switch (orderInfo.status) {
                    //未提交
                    case "0":
                        i = 0;
                        break;
                    //已提交
                    case "1":
                        i = 1;
                        break;
                    //提交成功，处理中
                    case "2":
                        i = 2;
                        break;
                    //已完成
                    case "3":
                        i = 3;
                        break;
                    //已失效
                    case "4":
                        i = 4;
                        break;
                    //取消需求中
                    case "5":
                        i = 5;
                        break;
                    //已取消
                    case "6":
                        i = 6;
                        break;
                    //取消需求失败
                    case "7":
                        i = 7;
                        break;
                    default:
                        i = -1;
                        break;
                }
                switch (i) {
                    //未提交
                    case 0:
                        // Submitting uses the same payment screen and extras as 去支付 above.
                        order_action_string = "去提交";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPay(orderInfo.trade_no_37, orderInfo.actual_amount);
                            }
                        });
                        break;
                    //已提交
                    case 1:
                        // Cancelling a submitted request goes through refundOrder, so its success
                        // is announced by the refund broadcast action.
                        order_action_string = "取消需求";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要取消需求吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                refundOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //提交成功，处理中
                    case 2:
                        order_action_string = "确认收货";
                        tv_order_action.setVisibility(View.GONE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("请您在真的收到了货物后在确认收货！\n真的要确认收货吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                confirmReceipt(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //已完成
                    case 3:
                        // As in the first table, finished, expired and cancelled rows offer delete
                        // behind the same confirmation.
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //已失效
                    case 4:
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //取消需求中
                    case 5:
                        // Cancellation in progress: label set but button hidden, matching the
                        // refund-in-progress case above.
                        order_action_string = "取消需求中";
                        tv_order_action.setVisibility(View.GONE);
                        break;
                    //已取消
                    case 6:
                        order_action_string = "删除";
                        tv_order_action.setVisibility(View.VISIBLE);
                        tv_order_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final SimpleDialog simpleDialog = new SimpleDialog(context, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                                simpleDialog.setMessage("真的要删除吗？");
                                simpleDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                simpleDialog.dismiss();
                                                break;
                                            case R.id.dialog_confirm:
                                                deleteOrder(orderInfo);
                                                simpleDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                simpleDialog.show();
                            }
                        });
                        break;
                    //取消需求失败
                    case 7:
                        order_action_string = "取消需求失败";
                        tv_order_action.setVisibility(View.GONE);
                        break;
                    default:
                        order_action_string = "";
                }
            } else {
                // For belong_to outside "0" and "1" the label is blank and the listener stays
                // cleared; visibility is not changed.
                order_action_string = "";
            }
            // Set once after all branches, which is why every path must assign
            // order_action_string.
            tv_order_action.setText(order_action_string);

            // Reassigned on each bind so the detail link always opens the order currently shown in
            // this row.
            tv_order_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    // putExtra accepts orderInfo only as a Serializable or Parcelable, so
                    // OrderInfo must stay one of them for this call to compile.
                    intent.putExtra("order_info", orderInfo);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Puts the trade number and amount under "trade_no" and "free" and nests that bundle under
         * the extra "bundle", so the pay screen must read them from there.
         */
        private void goToPay(String trade_no_37, String actual_amount) {
            Intent pay = new Intent(context, PayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("trade_no", trade_no_37);
            bundle.putString("free", actual_amount);
            pay.putExtra("bundle", bundle);
            context.startActivity(pay);
        }
    }
}
