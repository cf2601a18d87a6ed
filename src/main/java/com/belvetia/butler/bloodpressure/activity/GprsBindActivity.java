/*
 * Binds a device, given by the "code" extra, to account slot A or B for the user or a family
 * member. onCreate starts two requests: GetFamilyTask fills the member list with the logged-in
 * user first, and a CommonTask "operateDevice" call lists the device's existing bindings. The
 * binding list marks slots already taken, disables their rows and preselects a free slot in
 * account. Commit sends a CommonTwoTask "operateDevice" call with device_no built from code, "-"
 * and account, plus the member id chosen in the adapter. The callbacks tell the three tasks apart
 * by class.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.SelectFamilyLvAdapter;
import com.belvetia.butler.bloodpressure.bean.FamilyInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetFamilyTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class GprsBindActivity extends BaseActivity implements SessionTask.Callback, XListView.IXListViewListener, View.OnClickListener {

    private TextView commit_tv;

    private ImageButton back_ib;

    private CommonTwoTask bindTask;

    private String code;

    private GetFamilyTask getFamilyTask;
    private List<FamilyInfo> allList = new ArrayList<FamilyInfo>();
    private SelectFamilyLvAdapter adapter;
    private XListView family_lv;

    private UserInfo ui;

    private LinearLayout a_account_layout;
    private LinearLayout b_account_layout;

    /**
     * Slot letter added to device_no on commit. It becomes "" once both slots are bound.
     */
    private String account = "A";

    private CommonTask bindListTask;

    /**
     * Set only from the binding list. When both are true, commit is refused.
     */
    private boolean isBindA = false;
    private boolean isBindB = false;

    private TextView a_tv;
    private TextView b_tv;

    /**
     * Id of the member chosen in the adapter, sent as user_id when binding.
     */
    private String bind_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprs_bind);
        DisplayUtil.initSystemBar(this);
        code = getIntent().getStringExtra("code");

        commit_tv = (TextView) findViewById(R.id.commit_tv);
        commit_tv.setOnClickListener(this);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);

        a_account_layout = (LinearLayout) findViewById(R.id.a_account_layout);
        a_account_layout.setOnClickListener(this);
        b_account_layout = (LinearLayout) findViewById(R.id.b_account_layout);
        b_account_layout.setOnClickListener(this);

        family_lv = (XListView) findViewById(R.id.family_lv);
        family_lv.setXListViewListener(this);
        family_lv.setPullLoadEnable(false);
        family_lv.setPullRefreshEnable(true);

        a_tv = (TextView) findViewById(R.id.a_tv);
        b_tv = (TextView) findViewById(R.id.b_tv);

        // Treats the first entry of the global user info list as the current user, so that list
        // must not be empty.
        ui = GlobalValueManager.getInstance(this).getUserInfoList().get(0);

        HashMap<String,String> map = new HashMap<>();
        getFamilyTask = new GetFamilyTask(this, "getMyFamily", map);
        getFamilyTask.setCallback(this);
        getFamilyTask.setShowProgressDialog(true);
        getFamilyTask.setProgressDialogCancle(false);
        getFamilyTask.execute();

        // The listing call sends the bare device code. The bind call in onClick sends the code
        // with a slot suffix.
        HashMap<String,String> m = new HashMap<>();
        m.put("type", "7");
        m.put("device_type", "");
        m.put("device_no", code);
        m.put("user_id", "");
        bindListTask = new CommonTask(this,"operateDevice",m);
        bindListTask.setCallback(this);
        bindListTask.setShowProgressDialog(true);
        bindListTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Stops the pull-to-refresh indicator whatever task has finished.
        family_lv.stopRefresh();
        if (task instanceof CommonTwoTask) {
            if(bindTask.getCommonStruct().getCode().equals("0000")){
                Toast.makeText(GprsBindActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                finish();
            }else {
                Toast.makeText(GprsBindActivity.this, bindTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else if(task instanceof GetFamilyTask){
            List<FamilyInfo> list = getFamilyTask.getFamilyList();
            if (list != null && list.size() > 0) {
                allList.clear();
                allList.addAll(list);
                // The current user is inserted at index 0 so it appears first among the selectable
                // members.
                FamilyInfo fi = new FamilyInfo();
                fi.family_id = ui.user_Id;
                fi.head_portrait = ui.head_portrait;
                fi.pet_name = ui.pet_name;
                allList.add(0,fi);
                // The adapter is created on the first result and wraps allList. Later results only
                // notify it of changes.
                if (adapter == null) {
                    adapter = new SelectFamilyLvAdapter(this, allList);
                    family_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // With no members returned, allList is not cleared, and the user is put in front
                // of whatever it already holds.
                FamilyInfo fi = new FamilyInfo();
                fi.family_id = ui.user_Id;
                fi.head_portrait = ui.head_portrait;
                fi.pet_name = ui.pet_name;
                allList.add(0,fi);
                if (adapter == null) {
                    adapter = new SelectFamilyLvAdapter(this, allList);
                    family_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(task instanceof CommonTask){
            CommonStruct cs = bindListTask.getCommonStruct();
            List<Map<String, String>> mapList = cs.getCommonList();
            if(mapList!=null && mapList.size()>0){
                for(Map<String,String> map:mapList){
                    // A device_no ending in "-A" or "-B" marks that slot as taken. For example,
                    // "X-A" greys out the A row and shows the bound label.
                    if(map.get("device_no").endsWith("-A")){
                        isBindA = true;
                        a_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                        a_account_layout.setClickable(false);
                        a_tv.setText("已绑定");
                    }else if(map.get("device_no").endsWith("-B")){
                        b_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                        b_account_layout.setClickable(false);
                        isBindB = true;
                        b_tv.setText("已绑定");
                    }
                }
            }
            // Picks the default slot. If only A is taken, B is chosen. If neither is taken, A is
            // chosen. If both are taken, none is chosen and account is "". If only B is taken, A
            // is chosen.
            if(isBindA && !isBindB){
                b_account_layout.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
                account = "B";
            }else if(!isBindA && !isBindB){
                a_account_layout.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
                account = "A";
            }else if(isBindA && isBindB){
                a_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                b_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                account = "";
            }else {
                a_account_layout.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
                b_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                account = "A";
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // These first two checks win for any exception of these types, whichever task failed.
        // Session and login handling is reached only for other exceptions.
        if (e instanceof TException) {
            Toast.makeText(GprsBindActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(GprsBindActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof CommonTwoTask) {
            // An expired session gets a toast, a missing login is passed to userLoginDialog, and
            // anything else shows its message.
            if (e instanceof SessionExpiredException) {
                Toast.makeText(GprsBindActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(GprsBindActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else if(task instanceof GetFamilyTask){
            if (e instanceof SessionExpiredException) {
                Toast.makeText(GprsBindActivity.this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(GprsBindActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Pulling to refresh reaches this empty method. The lists are loaded only once, in onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.commit_tv:
                // Refused when the binding list showed both slots taken.
                if(isBindA && isBindB){
                    Toast.makeText(GprsBindActivity.this,"该设备A和B账户都已经被绑定过了，请重新解绑后，再进行绑定",Toast.LENGTH_SHORT).show();
                }else {
                    // bind_id stays null until the family list has built the adapter and a member
                    // has been picked there.
                    bind_id = adapter != null ? adapter.getBind_id() : null;
                    if(bind_id!=null){
                        HashMap<String,String> m = new HashMap<>();
                        m.put("type", "5");
                        m.put("device_type", "2");
                        // For example, code "123" with account "B" gives device_no "123-B".
                        m.put("device_no", code + "-" + account);
                        m.put("user_id", bind_id);
                        bindTask = new CommonTwoTask(this,"operateDevice",m);
                        bindTask.setCallback(this);
                        bindTask.setShowProgressDialog(true);
                        bindTask.execute();
                    }else {
                        Toast.makeText(GprsBindActivity.this,"请选择要绑定的亲人账户",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Manual slot choice. The rows of bound slots were made non-clickable when the binding
            // list arrived.
            case R.id.a_account_layout:
                Toast.makeText(GprsBindActivity.this,"A账户已选中",Toast.LENGTH_SHORT).show();
                account = "A";
                a_account_layout.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
                b_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.b_account_layout:
                Toast.makeText(GprsBindActivity.this,"B账户已选中",Toast.LENGTH_SHORT).show();
                account = "B";
                a_account_layout.setBackgroundColor(getResources().getColor(R.color.white));
                b_account_layout.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
                break;
        }
    }
}
