/*
 * Shows the user's doctors in a paged, pull-to-refresh list. It starts from a cached list and then
 * fetches page 1 from the server. getDoctorListTask starts a request for the current page, and
 * onSuccess or onFail merges the result or rolls the page back. Both share the page counter and
 * load_more_status with the scroll listener, which drives the footer. Tapping a row either opens
 * the doctor's profile or uploads an empty inquiry and then opens the chat list. Tapping a head
 * image remembers its row so that a "delete" bus event can remove it. A scan button opens a camera
 * scanner, asking for permissions first where needed.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.otto.BusProvider;
import com.belvetia.butler.bloodpressure.otto.MessageEvent;
import com.belvetia.butler.bloodpressure.task.GetButlerDoctorListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.UploadInquiryInfoTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class MyDoctorActivity extends BaseActivity implements SessionTask.Callback {
    @Bind(R.id.back_ib)
    ImageButton backIb;
    @Bind(R.id.my_doctor_rv)
    RecyclerView myDoctorRv;
    @Bind(R.id.swipe_refresh_widget)
    SwipeRefreshLayout swipeRefreshWidget;
    @Bind(R.id.scan_ib)
    ImageButton scanIb;
    /**
     * Stays null until setRvAdapter runs, either in onCreate when the cache has rows or after the
     * first successful load; onSuccess uses the null check to build it only once.
     */
    private BaseRecyclerAdapter mAdapter;
    /**
     * Backing list handed to the adapter. Later loads clear and refill this same object so
     * notifyDataSetChanged picks up the change. onCreate replaces it with the cached list before
     * any adapter exists.
     */
    private List<DoctorInfo> allList = new ArrayList<>();
    private GetButlerDoctorListTask getDoctorListTask;
    /**
     * Footer state read in bindData: 0 shows the pull-up hint and allows another page, 1 shows the
     * progress bar while a page loads, 2 shows the no-more-data text.
     */
    private int load_more_status = 0;
    private LinearLayoutManager linearLayoutManager = null;
    /**
     * Request parameters, cleared and refilled on every call to getDoctorListTask.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Page to request next. It is reset to 1 on refresh, incremented by the scroll listener, and
     * decremented in onFail so that a failed page is requested again.
     */
    private int page = 1;
    /**
     * Doctor whose row was tapped last; onSuccess passes it on to the chat screen after the
     * inquiry upload.
     */
    private DoctorInfo di;
    private UploadInquiryInfoTask uploadInquiryInfoTask;
    private String doctor_head_url;
    /**
     * Image attachments for the inquiry upload; nothing in this class adds to it, so each upload
     * is sent with an empty list.
     */
    private List<Map<String, ByteBuffer>> img = new ArrayList<>();
    @Bind(R.id.no_content_layout)
    LinearLayout noContentLayout;
    @Bind(R.id.go_apply_btn)
    Button goApplyBtn;
    /**
     * Row recorded by the last head-image tap and removed by showEvent on a "delete" event; it
     * stays 0 until a tap sets it.
     */
    private int deletePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        // Fields must be bound before any of the lines below touch a view.
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so showEvent receives bus events only
        // while the activity exists.
        BusProvider.getInstance().register(this);
        myDoctorRv.setItemAnimator(new DefaultItemAnimator());

        //设置下拉刷新进度条的颜色
        swipeRefreshWidget.setColorSchemeResources(
                R.color.tab_blue, R.color.tab_blue,
                R.color.tab_blue, R.color.tab_blue,
                R.color.tab_blue);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        myDoctorRv.setLayoutManager(linearLayoutManager);
        //下拉刷新监听事件
        swipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disables further pulls until a response arrives; onSuccess and onFail re-enable
                // pulling while the refresh animation is still showing. Resetting the page and
                // footer state makes the reply replace the list rather than append to it.
                swipeRefreshWidget.setEnabled(false);
                page = 1;
                load_more_status = 0;
                getDoctorListTask(false);
            }
        });
        // With an empty cache the first load shows a progress dialog. With cached rows, those rows
        // are shown at once and page 1 is fetched without a dialog.
        allList = GlobalValueManager.getInstance(this).getMyDoctorInfoList();
        if (allList.isEmpty()) {
            getDoctorListTask(true);
        } else {
            setRvAdapter();
            getDoctorListTask(false);
        }

        scanIb.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // When canMakeSmores returns true, storage and camera access are requested first
                // and the scanner opens from onRequestPermissionsResult; otherwise it opens
                // straight away. Both paths pass extra flag 1 and request code 1.
                if (PermissionUtil.canMakeSmores()) {
                    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                    requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(mContext, CameraScanActivity.class);
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, 1);
                }

            }
        });
        goApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDoctorActivity.this, ButlerDoctorListActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {

            case PermissionUtil.Permission_CAMERA_REQUEST_CODE:
                // Starts false for an empty result array, as from a cancelled request, and stays
                // true only if every permission was granted. Otherwise the scanner is not opened
                // and nothing is shown.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (!granted) {
                    break;
                }
                Intent intent = new Intent(mContext, CameraScanActivity.class);
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 获取医生列表
     *
     * @param flag 是否显示加载对话框
     */
    private void getDoctorListTask(boolean flag) {
        // Sends the current page as text with type "2" and empty location fields; for example,
        // page 3 sends "3". The flag only decides whether the task shows a progress dialog.
        map.clear();
        map.put("page", page + "");
        map.put("type", "2");
        map.put("province", "");
        map.put("latitude", "");
        map.put("longitude", "");
        //管家医生
        getDoctorListTask = new GetButlerDoctorListTask(MyDoctorActivity.this, "getDoctorList", map);
        // Results come back through onSuccess or onFail.
        getDoctorListTask.setCallback(this);
        getDoctorListTask.setShowProgressDialog(flag);
        getDoctorListTask.execute();
    }

    /**
     * 设置RecyclerView的adapter及点击事件
     */
    private void setRvAdapter() {
        mAdapter = new BaseRecyclerAdapter<DoctorInfo>(this, allList) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.my_doctor_lv_item;
            }

            @Override
            public void bindData(final RecyclerView.ViewHolder holder, final int position_view, final DoctorInfo item) {
                // Doctor rows and the footer row arrive through the same bindData; the holder type
                // tells them apart.
                if (holder instanceof RecyclerViewHolder) {
                    //名字
                    ((RecyclerViewHolder) holder).getTextView(R.id.my_doctor_lv_item_name_tv).setText(item.getName());
                    //医院名
                    ((RecyclerViewHolder) holder).getTextView(R.id.my_doctor_lv_item_hospital_tv).setText(item.getHospital_name());
                    //好评
                    ((RecyclerViewHolder) holder).getTextView(R.id.my_doctor_lv_item_comment_rate_tv).setText("好评率 " + item.getPraise());
                    //咨询次数
                    ((RecyclerViewHolder) holder).getTextView(R.id.my_doctor_lv_item_count).setText("咨询 " + item.getReply_num() + "次");
                    //医生头像
                    ImageView head_iv = ((RecyclerViewHolder) holder).getImageView(R.id.my_doctor_lv_item_iv);
                    LoadImageUtil.displayRoundImage(
                            item.getHead_portrait(),
                            head_iv,
                            MyDoctorActivity.this,
                            R.drawable.doctor_default_icon, 20);
                    head_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyDoctorActivity.this, ButlerDoctorInfoActivity.class);
                            // Remembers this row so that a later "delete" event removes the doctor
                            // whose profile was opened.
                            deletePosition=position_view;
                            intent.putExtra("di", item);
                            startActivity(intent);
                        }
                    });
                } else if (holder instanceof BaseRecyclerAdapter.FootViewHolder) {
                    BaseRecyclerAdapter.FootViewHolder footViewHolder = (BaseRecyclerAdapter.FootViewHolder) holder;
                    // The footer follows load_more_status; any value other than 0, 1 or 2 leaves
                    // it as it was last bound.
                    switch (load_more_status) {
                        case 0:
                            footViewHolder.foot_view_item_tv.setVisibility(View.VISIBLE);
                            footViewHolder.foot_view_item_tv.setText("上拉加载更多");
                            footViewHolder.pb.setVisibility(View.GONE);
                            break;
                        case 1:
                            footViewHolder.foot_view_item_tv.setVisibility(View.GONE);
                            footViewHolder.pb.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            footViewHolder.foot_view_item_tv.setVisibility(View.VISIBLE);
                            footViewHolder.foot_view_item_tv.setText("没有更多数据了");
                            footViewHolder.pb.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        mAdapter.setIsShowLoadMore(true);//加载更多
        myDoctorRv.setAdapter(mAdapter);

        //recyclerview滑动事件 上拉加载监听
        myDoctorRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops on the last row, no load is
                // running or finished, and the adapter counts more rows than allList holds. For
                // example, with 10 doctors and an adapter count of 11, a last visible position of
                // 10 gives 10 + 1 == 11. The footer switches to its progress state, then page goes
                // from 1 to 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mAdapter.getItemCount()
                        && load_more_status == 0 && mAdapter.getItemCount() > allList.size()) {
                    //设置正在加载更多
                    load_more_status = 1;
                    mAdapter.notifyDataSetChanged();
                    page++;
                    getDoctorListTask(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so onScrollStateChanged can compare it once scrolling
                // settles.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Users who are not logged in get a login dialog instead of any navigation.
                if (GlobalValueManager.getInstance(MyDoctorActivity.this).getBoolean(MyDoctorActivity.this, "key_is_login")) {
                    di = allList.get(position);
                    // Relation "0" opens the doctor's profile. Any other value uploads an inquiry
                    // for that doctor with empty form fields, and onSuccess handles the reply.
                    if (di.getRelation().equals("0")) {
                        Intent intent = new Intent(MyDoctorActivity.this, ButlerDoctorInfoActivity.class);
                        intent.putExtra("di", di);
                        intent.putExtra("flag", 0);
                        startActivity(intent);
                    } else {
                        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
                        Map<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("type", "");
                        dataMap.put("name", "");
                        dataMap.put("gender", "");
                        dataMap.put("age", "");
                        dataMap.put("weight", "");
                        dataMap.put("history", "");
                        dataMap.put("data_begin_time", "");
                        dataMap.put("data_end_time", "");
                        dataMap.put("content", "");
                        dataMap.put("doctor_id", di.getDoctor_id());
                        dataList.add(dataMap);
                        doctor_head_url = di.getHead_portrait();
                        uploadInquiryInfoTask = new UploadInquiryInfoTask(MyDoctorActivity.this, "uploadAskDoctor", dataList, img);
                        uploadInquiryInfoTask.setCallback(MyDoctorActivity.this);
                        //设置加载动画
                        uploadInquiryInfoTask.setShowProgressDialog(true);
                        uploadInquiryInfoTask.execute();
                    }
                } else {
                    userLoginDialog(1);
                }
            }
        });
    }

    /**
     * Takes a View so it fits a click-handler signature; it only closes the activity.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    public void onSuccess(SessionTask task) {
        //结束下拉刷新动画
        if (swipeRefreshWidget.isRefreshing()) {
            swipeRefreshWidget.setRefreshing(false);
            swipeRefreshWidget.setEnabled(true);
        }
        if (task instanceof GetButlerDoctorListTask) {
            List<DoctorInfo> list = ((GetButlerDoctorListTask) task).getDoctorList();
            if (list != null && list.size() > 0) {
                noContentLayout.setVisibility(View.GONE);
                swipeRefreshWidget.setVisibility(View.VISIBLE);
                // Page 1 replaces the list and refreshes the cache; later pages append to it.
                if (page == 1) {
                    allList.clear();
                    allList.addAll(list);
                    GlobalValueManager.getInstance(MyDoctorActivity.this).setMyDoctorInfoList(MyDoctorActivity.this);
                } else {
                    allList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                // Builds the adapter here after the first successful load when there were no
                // cached rows. Fewer than 10 rows on page 1 hides the load-more footer; for
                // example, 7 doctors means no further page is offered.
                if (mAdapter == null) {
                    setRvAdapter();
                    if (allList.size() < 10) {
                        mAdapter.setIsShowLoadMore(false);
                    } else {
                        mAdapter.setIsShowLoadMore(true);
                    }
                } else {
                    if (page == 1) {
                        if (allList.size() < 10) {
                            mAdapter.setIsShowLoadMore(false);
                        } else {
                            mAdapter.setIsShowLoadMore(true);
                        }
                    } else {
                        // For later pages, a short page ends paging. For example, page 3 returning
                        // 4 doctors sets status 2, while a full page of 10 returns it to 0 so the
                        // next scroll can load again.
                        if (list.size() < 10) {
                            load_more_status = 2;
                        } else {
                            load_more_status = 0;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // A null or empty page 1 clears the list and cache and shows the empty layout with
                // the apply button. An empty later page switches the footer to "no more data".
                if (page == 1) {
                    allList.clear();
                    if (list != null) {
                        allList.addAll(list);
                    }
                    GlobalValueManager.getInstance(MyDoctorActivity.this).setMyDoctorInfoList(MyDoctorActivity.this);
                    noContentLayout.setVisibility(View.VISIBLE);
                    swipeRefreshWidget.setVisibility(View.GONE);
                } else {
                    load_more_status = 2;
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof UploadInquiryInfoTask) {
            if (task instanceof UploadInquiryInfoTask) {
                // A matching response code opens the chat list with the new ask id, the returned
                // chat list and the tapped doctor; any other code shows the returned message.
                if (uploadInquiryInfoTask.getCommonStruct().getCode().equals("0000")) {
                    Intent intent = new Intent(this, ChatListActivity.class);
                    intent.putExtra("flag", "1");
                    intent.putExtra("flagType", 2);
                    intent.putExtra("ask_id", uploadInquiryInfoTask.getCommonStruct().getCommonMap().get("ask_id"));
                    intent.putExtra("chatList", (Serializable) uploadInquiryInfoTask.getChatList());
                    intent.putExtra("di", di);
                    startActivity(intent);
                } else {
                    Toast.makeText(MyDoctorActivity.this, uploadInquiryInfoTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        //结束下拉刷新动画
        if (swipeRefreshWidget.isRefreshing()) {
            swipeRefreshWidget.setRefreshing(false);
            swipeRefreshWidget.setEnabled(true);
        }
        // Rolls back the page the scroll listener advanced, so the next scroll requests it again,
        // and takes the footer out of its progress state. A failed page 1 changes nothing here.
        if (task instanceof GetButlerDoctorListTask && page > 1) {
            page--;
            load_more_status = 0;
            mAdapter.notifyDataSetChanged();
        }
        //对异常进行处理
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof UploadInquiryInfoTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Subscribe
    public void showEvent(MessageEvent event){
        // Removes the row saved in deletePosition; the event carries no position of its own.
        if(event.msg.equals("delete")){
            allList.remove(deletePosition);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
}
