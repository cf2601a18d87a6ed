/*
 * Binds saved postal addresses into list rows and turns row actions into server calls, local
 * database updates or broadcasts. Each bind wires four click targets to the row's item. The
 * default toggle and the content area broadcast at once, and editing first asks the server and
 * broadcasts only on code "0000". Deletion asks for confirmation in a dialog, then calls the
 * server; on success it removes the address locally and reloads the whole list from the database.
 * mData and mContext come from the base adapter, and every callback reads the final item captured
 * at bind time.
 */
package com.belvetia.butler.bloodpressure.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.ServerAddressManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.ManageAddressTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.util.List;

public class AddressRecyclerAdapter extends BaseRecyclerAdapter<PostInfo> {

    /**
     * Log tag taken from the runtime class name, used when logging server errors and failures.
     */
    private String TAG = getClass().getSimpleName();

    public AddressRecyclerAdapter(Context context, List<PostInfo> list)
    {
        super(context,list);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.layout_address_item;
    }

    @Override
    public void bindData(RecyclerView.ViewHolder holder, int position, final PostInfo item) {
        // Holders of any other type are left unbound.
        if(holder instanceof RecyclerViewHolder)
        {
            RecyclerViewHolder viewHolder=(RecyclerViewHolder)holder;

            TextView tv_name=viewHolder.getTextView(R.id.tv_name);
            tv_name.setText(item.getRecipient());

            TextView tv_phone_number=viewHolder.getTextView(R.id.tv_phone_number);
            tv_phone_number.setText(item.getConnect_phone());

            TextView tv_address=viewHolder.getTextView(R.id.tv_address);
            // The parts are joined with no separator, so province "A", city "B" and address "C"
            // display as "ABC".
            String s = item.getProvince() + item.getCity() + item.getAddress();
            tv_address.setText(s);

            final ToggleButton tb_default_address=(ToggleButton)viewHolder.getView(R.id.tb_default_address);
            // The checked state comes only from the item. The click handler below sends a
            // broadcast and never changes the item, so a rebind shows the stored value again.
            tb_default_address.setChecked(item.isDefaultAddress());

            tb_default_address.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String action = "com.belvetia.BloodPressure.mall.setdefaultaddress";
                    Intent intent = new Intent(action);
                    // The whole address is sent under the key address_id, cast to Parcelable. The
                    // content click below uses the same key for just the post id string.
                    intent.putExtra("address_id", (Parcelable) item);
                    mContext.sendBroadcast(intent);
                }
            });

            LinearLayout ll_delete_address=(LinearLayout)viewHolder.getView(R.id.ll_delete_address);
            ll_delete_address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                // 定义一个对话框的对象
                    final SimpleDialog simpleDialog = new SimpleDialog(
                            mContext, R.style.Theme_dialog,
                            SimpleDialog.TYPE_TWO_BT);
                // 设置对话框的内容
                    simpleDialog.setMessage("确定要删除该地址吗？");
                // 设置对话框的点击监听
                    simpleDialog
                            .setClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                    // 取消
                                        case R.id.dialog_cancel:
                                            simpleDialog.dismiss();
                                            break;
                                    // 确定，调用服务器删除地址
                                        case R.id.dialog_confirm:
                                            // The request is started with action code "3". Its
                                            // result arrives through the callback, which can run
                                            // after the dialog is already dismissed.
                                            ServerAddressManager.管理服务器地址(mContext, item, "3",
                                                    new SessionTask.Callback() {
                                                        @Override
                                                        public void onSuccess(SessionTask task) {
                                                            ManageAddressTask mat = (ManageAddressTask) task;
                                                            // Only the code "0000" counts as success; any other
                                                            // code shows the server's error message and leaves
                                                            // local data unchanged.
                                                            if(mat.getCode().equals("0000"))
                                                            {
                                                                // 删除本地地址并刷新列表
                                                                ToastUtils.showToast(mContext, "删除地址成功！", ToastUtils.ToastTime.LENGTH_SHORT);
                                                                String post_id=item.getPost_id();
                                                                // post_id must parse as a long; a non-numeric id
                                                                // makes Long.parseLong throw NumberFormatException,
                                                                // and the list is then not reloaded.
                                                                DataBaseManager.getInstance(mContext).deleteAddress(Long.parseLong(post_id));

                                                                // The list is rebuilt from the database instead of
                                                                // dropping one entry, so afterwards it mirrors every
                                                                // stored address.
                                                                mData.clear();
                                                                mData.addAll(DataBaseManager.getInstance(mContext).getAddressesList());
                                                                notifyDataSetChanged();
                                                            }
                                                            else
                                                            {
                                                                String errorMessage = mat.getErrorMessage();
                                                                LogUtils.i(TAG, errorMessage);
                                                                ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail(SessionTask task, Exception exception) {
                                                            // On a task exception, the exception is logged and
                                                            // its message is shown as a toast; nothing is
                                                            // deleted locally.
                                                            LogUtils.e(TAG, exception.getMessage(), exception);
                                                            ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                                                        }
                                                    });

                                            // The dialog closes as soon as the request is started,
                                            // without waiting for the server's answer.
                                            simpleDialog.dismiss();
                                            break;
                                    }
                                }
                            });

                    simpleDialog.show();
                }
            });

            LinearLayout ll_address_content=(LinearLayout)viewHolder.getView(R.id.ll_address_content);
            ll_address_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action = "com.belvetia.BloodPressure.mall.click.address";
                    Intent intent = new Intent(action);
                    // Only the post id string is sent here, so receivers must look the address up
                    // by id.
                    intent.putExtra("address_id", item.getPost_id());
                    mContext.sendBroadcast(intent);
                }
            });

            LinearLayout ll_edit_address=(LinearLayout)viewHolder.getView(R.id.ll_edit_address);
            ll_edit_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing first checks with the server using action code "1". The edit
                    // broadcast below is sent only when that call returns "0000".
                    ServerAddressManager.管理服务器地址(mContext, item, "1",
                            new SessionTask.Callback() {
                                @Override
                                public void onSuccess(SessionTask task) {
                                    ManageAddressTask mat = (ManageAddressTask) task;
                                    if(mat.getCode().equals("0000"))
                                    {
                                        String action = "com.belvetia.BloodPressure.mall.edit.address";
                                        Intent intent = new Intent(action);
                                        // The full item goes out under edit_item_one, so the
                                        // receiver gets every address field at once.
                                        intent.putExtra("edit_item_one", (Parcelable) item);
                                        mContext.sendBroadcast(intent);
                                    }
                                    else
                                    {
                                        String errorMessage = mat.getErrorMessage();
                                        LogUtils.i(TAG, errorMessage);
                                        ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onFail(SessionTask task, Exception exception) {
                                    // On failure no edit broadcast is sent; the user only sees the
                                    // exception message.
                                    LogUtils.e(TAG, exception.getMessage(), exception);
                                    ToastUtils.showToast(mContext, exception.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                                }
                            });
                }
            });

        }
    }

}
