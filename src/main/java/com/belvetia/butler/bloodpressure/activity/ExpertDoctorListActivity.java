/*
 * Shows a paged, sortable list of expert doctors for a province and a location, fetched by
 * GetDoctorListTask with the "getDoctorList" method. Every request is built from the shared map,
 * which is cleared and refilled from page, sortType, province, latitude and longitude before each
 * request. onSuccess replaces allList on page 1 or appends to it. onFail undoes the page step of a
 * failed load-more. allList starts as the list GlobalValueManager returns and is filled in place,
 * while the list view's pull-to-refresh and load-more gestures drive page.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.BpDataCategoryLvAdapter;
import com.belvetia.butler.bloodpressure.adapter.DoctorLvAdapter;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.GetDoctorListTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Expert doctor list; clicking a doctor opens the doctor's detail screen.
 */
public class ExpertDoctorListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, SessionTask.Callback{

    /**
     * Identifies the region picker's result in onActivityResult.
     */
    private static final int REQUEST_CHANGE_REGION = 1000;
    private Button online_ask_btn;
    private RelativeLayout region_layout, type_layout;
    private ImageButton back_ib;
    private TextView region_tv, type_tv;
    private XListView expert_doctor_lv;
    // pop up window
    private PopupWindow popupWindow;
    private View popupWindowView;
    private GetDoctorListTask getDoctorListTask;
    private DoctorLvAdapter adapter;
    /**
     * onSuccess clears and refills this list object in place, and the adapter is built over this
     * same object.
     */
    private List<DoctorInfo> allList;
    // sort type labels
    private List<String> list = new ArrayList<String>();
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * A 1-based page number sent with each request; only page 1 replaces allList.
     */
    private int page = 1;
    /**
     * "0" is the starting sort, which no popup row produces; onSuccess sets no label for it, and
     * only results under it trigger setDoctorInfoList.
     */
    private String sortType = "0";
    private String province = "北京";
    // latitude, replaced by the saved location if there is one
    private String latitude = "39.986000";
    // longitude, replaced by the saved location if there is one
    private String longitude = "116.791000";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_doctor_list);
        DisplayUtil.initSystemBar(this);
        // use the saved province and location, if any
        String province_str = GlobalValueManager.getInstance(this).getString(this, "key_province_location");
        // An empty saved province keeps the default.
        if(province_str.length() > 0){
            province = province_str;
        }
        // Drops one trailing 市 or 省, so for example "北京市" becomes "北京".
        if(province.endsWith("市") || province.endsWith("省")){
            province = province.substring(0, province.length()-1);
        }
        String location = GlobalValueManager.getInstance(this).getString(this, "key_ll_location");
        if(location != null && location.length() > 0){
            // The saved value holds longitude first, then latitude, separated by '#', e.g.
            // "116.791000#39.986000"; it needs at least one '#'.
            String[] strs = location.split("#");
            latitude = strs[1];
            longitude = strs[0];
        }
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        region_layout = (RelativeLayout) findViewById(R.id.region_layout);
        region_layout.setOnClickListener(this);
        region_tv = (TextView) findViewById(R.id.region_tv);
        type_layout = (RelativeLayout) findViewById(R.id.type_layout);
        type_layout.setOnClickListener(this);
        type_tv = (TextView) findViewById(R.id.type_tv);
        expert_doctor_lv = (XListView) findViewById(R.id.expert_doctor_lv);
        expert_doctor_lv.setXListViewListener(this);
        expert_doctor_lv.setPullLoadEnable(true);
        expert_doctor_lv.setPullRefreshEnable(true);
        online_ask_btn = (Button) findViewById(R.id.online_ask_btn);
        online_ask_btn.setOnClickListener(this);
        
        list.add("按距离排序");
        list.add("好评率排序");
        list.add("智能排序");
        
        // The first request asks for page 1 of type "1" with the current sort and place.
        map.clear();
        map.put("page", page + "");
        map.put("type", "1");
        map.put("sortType", sortType);
        map.put("province", province);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        allList = GlobalValueManager.getInstance(this).getDoctorInfoList();
        // With no cached doctors the fetch shows a progress dialog; otherwise the cached list is
        // shown at once and refreshed quietly, without a dialog.
        if(allList.isEmpty()){
            getDoctorListTask = new GetDoctorListTask(this, "getDoctorList", map);
            getDoctorListTask.setCallback(this);
            getDoctorListTask.setShowProgressDialog(true);
            getDoctorListTask.execute();
        }else{
            adapter = new DoctorLvAdapter(this, allList);
            expert_doctor_lv.setAdapter(adapter);
            getDoctorListTask = new GetDoctorListTask(this, "getDoctorList", map);
            getDoctorListTask.setCallback(this);
            getDoctorListTask.setShowProgressDialog(false);
            getDoctorListTask.execute();
        }
        
        // The tapped DoctorInfo goes to DoctorInfoActivity under the "di" extra.
        expert_doctor_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DoctorInfo di = (DoctorInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(ExpertDoctorListActivity.this, DoctorInfoActivity.class);
                intent.putExtra("di", di);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.back_ib:
            finish();
            break;
        case R.id.type_layout:
            showPopupWindow(type_layout);
            break;
        case R.id.region_layout:
            // The chosen region comes back through onActivityResult under REQUEST_CHANGE_REGION.
            Intent intent = new Intent(this, RegionSelectActivity.class);
            startActivityForResult(intent, REQUEST_CHANGE_REGION);
            break;
        case R.id.online_ask_btn:
            Intent intent2 = new Intent(this,WriteInquiryInfoActivity.class);
            intent2.putExtra("flag", 1);
            startActivity(intent2);
            break;
        default:
            break;
        }
    }

    /**
     * Builds a new popup on every call, as wide as the anchor layout and listing the sort labels;
     * picking one reloads page 1 with that sort.
     */
    private void showPopupWindow(RelativeLayout layout) {
        popupWindowView =
                LayoutInflater.from(this).inflate(R.layout.bp_data_popup_window, null);
        ListView categoryLv = (ListView) popupWindowView.findViewById(R.id.bp_data_popup_window_lv);
        BpDataCategoryLvAdapter adapter = new BpDataCategoryLvAdapter(this, list);
        categoryLv.setAdapter(adapter);
        popupWindow =
                new PopupWindow(popupWindowView, layout.getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Set outside can be touched
        popupWindow.setOutsideTouchable(true);
        // Display popwindow drop down menu
        popupWindow.showAsDropDown(layout, 0, 0);
        // Focusability is set after the popup is shown, and update applies the change to the open
        // window.
        popupWindow.setFocusable(true);
        popupWindow.update();
        categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 2, the third label, gives sortType "3"; page goes back to 1 so that
                // onSuccess replaces the list rather than appending to it.
                sortType = (position + 1) + "";
                map.clear();
                page = 1;
                map.put("type", "1");
                map.put("page", page + "");
                map.put("sortType", sortType);
                map.put("province", province);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                getDoctorListTask = new GetDoctorListTask(ExpertDoctorListActivity.this, "getDoctorList", map);
                getDoctorListTask.setCallback(ExpertDoctorListActivity.this);
                getDoctorListTask.setShowProgressDialog(true);
                getDoctorListTask.execute();
                // The popup closes as soon as the request starts, and the sort label changes only
                // once onSuccess runs.
                popupWindow.dismiss();
            }
            
        });
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
             // Dismiss the popup when its content view is touched
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
            
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        case REQUEST_CHANGE_REGION:
            if(resultCode == Activity.RESULT_OK){
                // The returned region is used as given, without the suffix trimming applied in
                // onCreate.
                province = data.getStringExtra("region");
                map.clear();
                page = 1;
                map.put("page", page + "");
                map.put("sortType", sortType);
                map.put("province", province);
                map.put("type", "1");
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                getDoctorListTask = new GetDoctorListTask(this, "getDoctorList", map);
                getDoctorListTask.setCallback(this);
                getDoctorListTask.setShowProgressDialog(true);
                getDoctorListTask.execute();
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at page 1 with no dialog, so the list's own indicator is the
        // only progress shown.
        page = 1;
        map.clear();
        map.put("page", page + "");
        map.put("type", "1");
        map.put("sortType", sortType);
        map.put("province", province);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        getDoctorListTask = new GetDoctorListTask(this, "getDoctorList", map);
        getDoctorListTask.setCallback(this);
        getDoctorListTask.setShowProgressDialog(false);
        getDoctorListTask.execute();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request is sent, and onFail steps it back if the request
        // fails.
        page++;
        map.clear();
        map.put("page", page + "");
        map.put("sortType", sortType);
        map.put("type", "1");
        map.put("province", province);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        getDoctorListTask = new GetDoctorListTask(this, "getDoctorList", map);
        getDoctorListTask.setCallback(this);
        getDoctorListTask.setShowProgressDialog(false);
        getDoctorListTask.execute();
    }
    
    @Override
    public void onSuccess(SessionTask task) {
        // Both indicators are stopped, whichever gesture started the request.
        expert_doctor_lv.stopLoadMore();
        expert_doctor_lv.stopRefresh();
        // The labels follow the values used for the request, so a new region or sort appears only
        // once a load succeeds.
        region_tv.setText(province);
        if(sortType.equals("1")){
            type_tv.setText("按距离排序");
        }else if(sortType.equals("2")){
            type_tv.setText("好评率排序");
        }else if(sortType.equals("3")){
            type_tv.setText("智能排序");
        }
        if(task instanceof GetDoctorListTask){
            // The list is read from the most recently created task held in the field, not from the
            // task argument.
            List<DoctorInfo> list = getDoctorListTask.getDoctorList();
            if(list != null){
                // Page 1 replaces the contents, e.g. after a re-sort; any later page is appended,
                // e.g. page 2 after a load-more.
                if(page==1){
                    allList.clear();
                    allList.addAll(list);
                    if(sortType.equals("0")){
                        GlobalValueManager.getInstance(this).setDoctorInfoList(this);
                    }
                }else{
                    allList.addAll(list);
                }
            }
            // The adapter is created once over allList; later changes to allList only notify it.
            if(adapter==null){
                adapter = new DoctorLvAdapter(this, allList);
                expert_doctor_lv.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        expert_doctor_lv.stopLoadMore();
        // A failed load-more steps page back so the same page is requested again.
        if(task == getDoctorListTask && page > 1){
            page--;
        }
        expert_doctor_lv.stopRefresh();
        // Thrift and AException failures show their message. Other failures are reported only for
        // GetDoctorListTask: an expired session gets a fixed message, a missing login opens the
        // inherited userLoginDialog, and anything else shows its message.
        if(e instanceof TException){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }else if(e instanceof AException){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }else{
            if(task instanceof GetDoctorListTask){
                if(e instanceof SessionExpiredException){
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
                }else if(e instanceof UserNotLoginException){
                   userLoginDialog();
                }else{
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
