/*
 * Shows the stored shipping addresses in a vertical list, syncs them from the server, and hands a
 * picked address back to the screen that started this one. onCreate binds the views, builds the
 * adapter over a list loaded from the local database, and registers a receiver for three broadcast
 * actions. It then clears every local default flag and starts a server fetch. The shared callback
 * cb writes the fetched entries into the database and reloads the list. Adding or editing an
 * address in NewAddressActivity repeats the same fetch when that screen returns RESULT_OK.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.adapter.mall.AddressRecyclerAdapter;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.ServerAddressManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.GetAddressTask;
import com.belvetia.butler.bloodpressure.task.mall.ManageAddressTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rv_address)
    RecyclerView rv_address;
    @Bind(R.id.btn_new_address)
    Button btn_new_address;

    /**
     * The launching intent is kept so returnAndExit can reuse it as the result intent; the caller
     * gets back its own extras plus "address_parcel".
     */
    private Intent mStartIntent;
    private BroadcastReceiver receiver;

    private AddressRecyclerAdapter adapter;
    /**
     * The same list object the adapter was built with; refreshAddressList refills it in place, so
     * it must never be reassigned.
     */
    private List<PostInfo> addressList;

    /**
     * A single callback serves the first fetch in onCreate and both re-fetches in
     * onActivityResult.
     */
    private SessionTask.Callback cb;
    /**
     * Only onActivityResult uses the two request codes, and both trigger the same server re-fetch.
     */
    private final int REQUEST_CODE_ADD_ADDRESS = 111;
    private final int REQUEST_CODE_EDIT_ADDRESS = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // Binding must come before setSupportActionBar and initView, which use the bound toolbar,
        // list and button.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        mStartIntent = getIntent();
        initView();

        cb = new SessionTask.Callback() {
            @Override
            public void onSuccess(SessionTask task) {
                GetAddressTask gat = (GetAddressTask) task;
                // "0000" is treated as success; any other code shows the task's error message as a
                // short toast and leaves the list unchanged.
                if (gat.getCode().equals("0000")) {
                    List<PostInfo> list = gat.getList();
                    LogUtils.i(TAG, "服务器的地址为：" + list.toString());
                    // An empty server list skips both the database writes and the refresh, so the
                    // rows already shown stay as they are.
                    if (list.size() > 0) {
                        for (PostInfo pi : list) {
                            // Every entry is written first, and one refresh afterwards reloads the
                            // whole list from the database.
                            DataBaseManager.getInstance(mContext).addPostAddress(pi);
                        }
                        refreshAddressList();
                    }
                } else {
                    String errorMessage = gat.getErrorMessage();
                    LogUtils.i(TAG, errorMessage);
                    ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(SessionTask task, Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
                ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
            }
        };

        // Clears the default flag on each address the database reports as default, before the
        // server fetch below starts.
        List<Integer> integers = DataBaseManager.getInstance(mContext).queryDefaultAddress();
        for (Integer ig : integers) {
            DataBaseManager.getInstance(mContext).toggleDefaultAddress(ig, false);
        }

        // The fetch runs asynchronously, and its result arrives through cb.
        ServerAddressManager.getAddressFromServer(mContext, cb);
    }


    private void initView() {
        btn_new_address.setOnClickListener(this);
        rv_address.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        addressList = DataBaseManager.getInstance(mContext).getAddressesList();
        adapter = new AddressRecyclerAdapter(mContext, addressList);
        rv_address.setHasFixedSize(false);
        rv_address.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        // The receiver's onReceive branches on these three actions; any other action never reaches
        // it.
        filter.addAction("com.belvetia.BloodPressure.mall.click.address");//点击条目
        filter.addAction("com.belvetia.BloodPressure.mall.edit.address");//点击编辑
        filter.addAction("com.belvetia.BloodPressure.mall.setdefaultaddress");//点击设置我的收货地址
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String intentAction = intent.getAction();
                if (intentAction.equals("com.belvetia.BloodPressure.mall.setdefaultaddress")) {
                    // For this action the "address_id" extra holds a whole PostInfo parcelable,
                    // while the click action reads a string id under the same key.
                    final PostInfo postInfo = (PostInfo) intent.getParcelableExtra("address_id");
                    ServerAddressManager.管理服务器地址(mContext, postInfo, "2", new SessionTask.Callback() {
                        @Override
                        public void onSuccess(SessionTask task) {
                            ManageAddressTask mat = (ManageAddressTask) task;

                            // The local default is moved only after the server answers with
                            // "0000": all current defaults are cleared, then only this post id is
                            // set.
                            if (mat.getCode().equals("0000")) {
                                List<Integer> integers = DataBaseManager.getInstance(mContext).queryDefaultAddress();
                                for (Integer ig : integers) {
                                    DataBaseManager.getInstance(mContext).toggleDefaultAddress(ig, false);
                                }
                                // The post id is parsed as a long, so a non-numeric id throws
                                // NumberFormatException here.
                                DataBaseManager.getInstance(mContext).toggleDefaultAddress(Long.parseLong(postInfo.getPost_id()), true);
                                refreshAddressList();
                            } else {
                                String errorMessage = mat.getErrorMessage();
                                LogUtils.e(TAG, errorMessage);
                                ToastUtils.showToast(mContext, errorMessage, ToastUtils.ToastTime.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFail(SessionTask task, Exception e) {
                            LogUtils.e(TAG, e.getMessage(), e);
                            ToastUtils.showToast(mContext, e.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                        }
                    });
                } else if (intentAction.equals("com.belvetia.BloodPressure.mall.click.address")) {
                    returnAndExit(intent);
                } else if (intentAction.equals("com.belvetia.BloodPressure.mall.edit.address")) {

                    Intent itt = new Intent(mContext, NewAddressActivity.class);
                    Bundle extras = new Bundle();
                    // The item from "edit_item_one" is passed on under "item_parcelable", and the
                    // result comes back with REQUEST_CODE_EDIT_ADDRESS.
                    extras.putParcelable("item_parcelable", intent.getParcelableExtra("edit_item_one"));
                    itt.putExtras(extras);
                    startActivityForResult(itt, REQUEST_CODE_EDIT_ADDRESS);
                }
            }

            // Finds the address by comparing post id strings in a linear scan of addressList. If
            // no id matches, postInfo stays null and null is stored as "address_parcel".
            private void returnAndExit(Intent intent) {
                String address_id = intent.getStringExtra("address_id");
                PostInfo postInfo = null;
                for (PostInfo pi : addressList) {
                    if (pi.getPost_id().equals(address_id)) {
                        postInfo = pi;
                        break;
                    }
                }
                Bundle extras = new Bundle();
                extras.putParcelable("address_parcel", postInfo);
                mStartIntent.putExtras(extras);
                // RESULT_OK together with the launch intent lets the caller read the chosen
                // address; finish then closes this screen.
                AddressActivity.this.setResult(RESULT_OK, mStartIntent);
                finish();

            }
        };
        // The receiver is registered here and removed only in onDestroy, so broadcasts are also
        // handled while the activity is stopped.
        registerReceiver(receiver, filter);
    }

    // 把原数据清空，再添加新数据，然后整体刷新
    private void refreshAddressList() {
        // Reloads the full list from the database instead of merging, so rows removed in the
        // database also disappear from the screen.
        List<PostInfo> al = DataBaseManager.getInstance(mContext).getAddressesList();
        addressList.clear();
        addressList.addAll(al);
        // A full notify is needed because the adapter is given no information about which rows
        // changed.
        adapter.notifyDataSetChanged();
        LogUtils.i(TAG, "刷新地址列表！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                //返回
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_address:
                Intent intent = new Intent(mContext, NewAddressActivity.class);
                // The add result comes back with REQUEST_CODE_ADD_ADDRESS and is handled in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                break;
        }
    }

    @UiThread
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_ADDRESS:
                // Any other result code, such as a cancel, leaves the list untouched and sends no
                // request.
                if (resultCode == RESULT_OK) {
                    ServerAddressManager.getAddressFromServer(mContext, cb);
                }
                break;
            case REQUEST_CODE_EDIT_ADDRESS:
                if (resultCode == RESULT_OK) {
                    ServerAddressManager.getAddressFromServer(mContext, cb);
                }
                break;
        }
    }
}
