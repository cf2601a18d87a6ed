/*
 * Shows one medical case record received by intent: its type label, date, remark and a grid of its
 * images, where tapping an image opens a full-size viewer at that position. The delete button asks
 * for confirmation, then runs a remote "deleteCase " task with the record's case_id. onSuccess
 * removes the record from the local database for the current user and closes the screen, while
 * onFail reports the error or asks the user to log in. The delete control is hidden when the
 * stored user id differs from the main id.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ImageViewGridViewAdapter;
import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.bloodpressure.rpc.QuestionImage;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.ImageViewerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

/**
 * 病例详情
 */
public class CaseDetailsActivity extends BaseActivity implements SessionTask.Callback {

    private TextView typeTv;
    private TextView dateTv;
    private TextView remarkTv;
    private GridView caseGv;
    private LinearLayout btn_save_layout;

    private BingLi bl;

    /**
     * Big-image URLs of the record, shared by the grid adapter and the viewer dialog, so a grid
     * position indexes the same image in both.
     */
    private List<String> imgList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_details);
        DisplayUtil.initSystemBar(this);

        // The "bl" extra must be present and carry a non-null img_url list, since both are used
        // below without checks.
        bl = (BingLi) getIntent().getSerializableExtra("bl");

        typeTv = (TextView) findViewById(R.id.case_details_type_tv);
        dateTv = (TextView) findViewById(R.id.case_details_date_tv);
        remarkTv = (TextView) findViewById(R.id.case_details_remark_tv);
        caseGv = (GridView) findViewById(R.id.case_gv);
        btn_save_layout = (LinearLayout) findViewById(R.id.btn_save_layout);

        // 追加病例图片
        List<QuestionImage> qiList = bl.img_url;
        for (int i = 0; i < qiList.size(); i++) {
            imgList.add(qiList.get(i).getImage_big());

        }

        caseGv.setAdapter(new ImageViewGridViewAdapter(this, imgList));

        // Type codes "1", "2" and "3" map to prescription, lab report and other record; any other
        // value leaves the label's layout text unchanged.
        if (bl.type.equals("1")) {
            typeTv.setText("处方");
        } else if (bl.type.equals("2")) {
            typeTv.setText("化验单");
        } else if (bl.type.equals("3")) {
            typeTv.setText("其他病例");
        }

        // 点击查看他人病例，隐藏“删除”按钮
        if (!GlobalValueManager.getInstance(this).getString(this, "key_user_id").equals(
                GlobalValueManager.getInstance(this).getString(this, "key_main_id"))) {
            btn_save_layout.setVisibility(View.GONE);
        }

        dateTv.setText(AESUtil.getYMDTime(bl.time));
        remarkTv.setText(bl.remark);

        // 浏览大图
        caseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageViewerDialog dialog = new ImageViewerDialog(CaseDetailsActivity.this, imgList, position);
                dialog.show();
            }
        });
    }

    // 删除
    public void delete(View view) {

        // The task is built only when the positive button is pressed; the negative button has no
        // listener, so cancelling just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("case_id", bl.case_id);
                CommonTwoTask deleteTask = new CommonTwoTask(CaseDetailsActivity.this, "deleteCase ", map);
                // This activity is the callback, so the result arrives in onSuccess or onFail
                // below.
                deleteTask.setCallback(CaseDetailsActivity.this);
                deleteTask.setShowProgressDialog(true);
                deleteTask.execute();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_hint));
        builder.setMessage("确定要删除该数据？");
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void finish(View view) {
        finish();
    }

    @Override
    public void onSuccess(SessionTask task) {

        // Only a CommonTwoTask result counts as a finished delete. The local copy is removed only
        // after the server call succeeds, and then the screen closes.
        if (task instanceof CommonTwoTask) {
            String userId = GlobalValueManager.getInstance(this).getString(this, "key_user_id");

            DataBaseManager.getInstance(this).deleteBingLi(bl, userId);
            finish();
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // TException and AException are tested first, so any exception matching them shows its
        // message before the task-specific branch is reached.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {

            // For other failures of the delete task, an expired session shows a fixed message, a
            // missing login opens the login dialog, and anything else shows the exception message.
            // Failures of other task types show nothing.
            if (task instanceof CommonTwoTask) {
                if (e instanceof SessionExpiredException) {
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
                } else if (e instanceof UserNotLoginException) {
                    userLoginDialog();
                } else {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
