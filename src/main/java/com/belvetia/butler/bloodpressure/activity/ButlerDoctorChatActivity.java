/*
 * Runs a time-limited text and picture chat about one consultation, identified by ask_id, between
 * the user and a doctor. Chat history comes from GetChatRecordTask, both on first load and on a
 * 10-second polling loop driven by runnable and handler. Messages go out through SendMessageTask,
 * and a doctor rating goes out through CommonTwoTask. Every task calls back into onSuccess or
 * onFail, which branch on the task type. Those callbacks share allList (the adapter's backing
 * list), the page counter, the reused request maps, and status and end_time, which decide when
 * input is hidden and the rating dialog appears.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ChatLvAdapter;
import com.belvetia.butler.bloodpressure.bean.ChatInfo;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.dialog.CustomTipsDialog;
import com.belvetia.butler.bloodpressure.dialog.EvaluateDoctorDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetChatRecordTask;
import com.belvetia.butler.bloodpressure.task.SendMessageTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管家聊天界面
 *
 */
public class ButlerDoctorChatActivity extends BaseActivity implements SessionTask.Callback, View.OnClickListener, XListView.IXListViewListener {

    private Button ask_finish_btn;

    private RelativeLayout text_layout;

    private TextView title_tv;

    private LinearLayout pic_layout;

    private EditText content_et;

    private ImageButton camera_ib;

    private TextView send_ib;

    private XListView chat_lv;

    private ImageButton back_ib;

    private ChatLvAdapter adapter;

    private LinearLayout ll_pic;

    private LinearLayout ll_camera;

    /**
     * Backing list for ChatLvAdapter, kept oldest message first; older pages are inserted at the
     * front and sent messages are appended at the end.
     */
    private List<ChatInfo> allList = new ArrayList<ChatInfo>();

    /**
     * Request payloads shared by every task: dataMap is cleared and refilled before each record,
     * send or refresh request, and dataList wraps it for SendMessageTask.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    private Map<String, String> dataMap = new HashMap<String, String>();

    private SendMessageTask sendMessageTask;

    private GetChatRecordTask getChatRecordTask;

    private String ask_id;

    /**
     * Page of history to request; 1 is the newest page, and pulling down to refresh raises it to
     * fetch older pages.
     */
    private int page = 1;

    /**
     * Image payloads for SendMessageTask; it is emptied for text messages and holds one map with
     * key "data" for a picture.
     */
    private List<Map<String, ByteBuffer>> imgList = new ArrayList<Map<String, ByteBuffer>>();

    /**
     * "1" means the consultation has ended, which blocks sending and shows ask_finish_btn in place
     * of the input area.
     */
    private String status = "0";

    /**
     * "0" together with status "1" triggers the rating dialog in commentDoctorDialog.
     */
    private String comment_status = "0";

    private String userHeadIvUrl;

    private String doctorHeadIvUrl;

    /**
     * Target file handed to the camera app; onActivityResult reads it back when
     * REQUEST_CODE_CAMERA returns.
     */
    private File cameraFile;

    public final static int REQUEST_CODE_PICTURE = 1;  //相册请求码

    public final static int REQUEST_CODE_CAMERA = 2;  //相机请求码(拍照)

    private CommonTwoTask commentDoctorTask;

    private String doctorName;

    private DoctorInfo di;

    /**
     * End of the consultation in seconds, since commentDoctorDialog compares it with
     * System.currentTimeMillis() / 1000; 0 means not known yet.
     */
    private long end_time;

    private boolean isShowWarnTips = false;    //是否已显示剩余时间提示

    /**
     * Intent extra; "1" means the chat list and DoctorInfo arrive in the intent, while any other
     * value means status, names and end_time arrive as string extras.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_butler_doctor_chat);
        DisplayUtil.initSystemBar(this);
        // Uses the first stored UserInfo for the user's avatar, so the list must already hold at
        // least one entry.
        userHeadIvUrl = GlobalValueManager.getInstance(this).getUserInfoList().get(0).head_portrait;
        findView();

        flag = getIntent().getStringExtra("flag");
        ask_id = getIntent().getStringExtra("ask_id");

        // In the "1" path end_time stays 0 until the first history page sets it, so no time
        // warning is shown from here.
        if (flag.equals("1")) {
            allList = (List<ChatInfo>) getIntent().getSerializableExtra("chatList");
            di = (DoctorInfo) getIntent().getSerializableExtra("di");
            doctorHeadIvUrl = di.getHead_portrait();
            doctorName = di.getName();

        } else {
            status = getIntent().getStringExtra("status");      //状态 1已结束
            comment_status = getIntent().getStringExtra("comment_status");  //评价状态  0未评价
            doctorHeadIvUrl = getIntent().getStringExtra("doctor_url");
            doctorName = getIntent().getStringExtra("name");
            // The end_time extra must be a decimal string; Long.parseLong throws otherwise.
            end_time = Long.parseLong(getIntent().getStringExtra("end_time"));
            showWarnTipsDialog();
        }

        title_tv.setText(doctorName);

        // An adapter is built here only for a preloaded list; otherwise it is created when the
        // first page or first sent message arrives.
        if(allList != null && allList.size() > 0){
            adapter = new ChatLvAdapter(ButlerDoctorChatActivity.this, allList, doctorHeadIvUrl, userHeadIvUrl, 0);
            chat_lv.setAdapter(adapter);
        }
        // Initial request for page 1, shown with a progress dialog, unlike the silent polling and
        // refresh requests.
        dataMap.clear();
        dataMap.put("ask_id", ask_id);
        dataMap.put("page", "" + page);
        getChatRecordTask = new GetChatRecordTask(ButlerDoctorChatActivity.this, "getChatRecord", dataMap);
        getChatRecordTask.setCallback(ButlerDoctorChatActivity.this);
        getChatRecordTask.setShowProgressDialog(true);
        getChatRecordTask.execute();

        // Starts the polling loop; runnable reposts itself every TIME ms until it is removed.
        handler.postDelayed(runnable, TIME);

        // Checks straight away whether the consultation has already ended, so input can be hidden
        // before the first poll.
        commentDoctorDialog();
    }

    private void findView() {
        ask_finish_btn = (Button) findViewById(R.id.ask_finish_btn);
        text_layout = (RelativeLayout) findViewById(R.id.text_layout);
        title_tv = (TextView) findViewById(R.id.title_tv);
        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
        content_et = (EditText) findViewById(R.id.content_et);
        camera_ib = (ImageButton) findViewById(R.id.camera_ib);
        camera_ib.setOnClickListener(this);
        send_ib = (TextView) findViewById(R.id.send_ib);
        send_ib.setOnClickListener(this);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        ll_pic.setOnClickListener(this);
        ll_camera = (LinearLayout) findViewById(R.id.ll_camera);
        ll_camera.setOnClickListener(this);
        chat_lv = (XListView) findViewById(R.id.chat_lv);
        chat_lv.setXListViewListener(ButlerDoctorChatActivity.this);
        // Only pull-down refresh is enabled, and onRefresh uses it to load older pages; onLoadMore
        // is never triggered.
        chat_lv.setPullLoadEnable(false);
        chat_lv.setPullRefreshEnable(true);
    }

    private void showWarnTipsDialog(){
        // The remaining-time warning appears at most once: not after the user closed it for this
        // ask_id, a choice stored in GlobalValueManager, and not twice in the same activity
        // instance.
        if (GlobalValueManager.getInstance(ButlerDoctorChatActivity.this).getBoolean(ButlerDoctorChatActivity.this, ask_id) || isShowWarnTips){
           return;
        }
        if (end_time > 0){
            String resultStr = AESUtil.calcuChatResidualTime(end_time);
            // The dialog is skipped whenever the helper returns the string "1024".
            if (!resultStr.equals("1024")) {
                isShowWarnTips = true;
                final CustomTipsDialog tipsDialog = new CustomTipsDialog(ButlerDoctorChatActivity.this, "您本次咨询时间还剩下" + resultStr + "分钟！", "确定", "删除");
                tipsDialog.show();
                tipsDialog.setOnChatTipsListener(new CustomTipsDialog.OnChatTipsListener() {
                    @Override
                    public void close() {
                        tipsDialog.cancel();

                        // Only the close callback records the flag, so the warning stays
                        // suppressed for this ask_id in later visits.
                        GlobalValueManager.getInstance(ButlerDoctorChatActivity.this).setBoolean(ButlerDoctorChatActivity.this, ask_id, true);
                    }
                });
            }
        }
    }



    private void commentDoctorDialog(){//已结束，未评价的弹出评价对话框
        // Marks the chat ended once end_time has passed; for example, end_time 1000 with a current
        // time of 1001 seconds sets status to "1".
        if (end_time != 0 && end_time < System.currentTimeMillis() / 1000){
            status = "1";
        }



        if(status.equals("1")){
            ask_finish_btn.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.GONE);
        }
        if(comment_status.equals("0") && status.equals("1")){
            // Stops polling first; otherwise each 10-second tick would call this method again and
            // open another rating dialog, because comment_status stays "0".
            handler.removeCallbacks(runnable);
                final EvaluateDoctorDialog dialog = new EvaluateDoctorDialog(ButlerDoctorChatActivity.this);
                dialog.show();
                dialog.setOnEvaluateDoctorListener(new EvaluateDoctorDialog.OnEvaluateDoctorListener() {
                    @Override
                    public void evaluate(int flag, int f) {
                        dialog.cancel();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("content", "");
                        map.put("ask_id", ask_id);
                        map.put("flag", "" + flag);
                        map.put("evaluate_flag", "" + f);
                        commentDoctorTask = new CommonTwoTask(ButlerDoctorChatActivity.this, "commentDoctor", map);
                        commentDoctorTask.setCallback(ButlerDoctorChatActivity.this);
                        commentDoctorTask.setShowProgressDialog(true);
                        commentDoctorTask.execute();
                    }
                });
        }
    }

    /**
     * Polling interval: 10,000 ms.
     */
    private static final int TIME = 1000 * 10;
    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity;
     * message 0 re-checks the end state and the time warning after each poll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                commentDoctorDialog();
                showWarnTipsDialog();
            }

        }
    };

    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            try {

                // Reposts before doing any work, so an exception in the steps below, which the
                // catch only prints, does not stop the loop.
                handler.postDelayed(this, TIME);
                handler.sendEmptyMessage(0);
                // Polling always asks for page 1, so onSuccess replaces allList with the newest
                // page instead of prepending it.
                page = 1;
                dataMap.clear();
                dataMap.put("ask_id", ask_id);
                dataMap.put("page", "" + page);
                getChatRecordTask = new GetChatRecordTask(ButlerDoctorChatActivity.this, "getChatRecord", dataMap);
                getChatRecordTask.setCallback(ButlerDoctorChatActivity.this);
                getChatRecordTask.setShowProgressDialog(false);
                getChatRecordTask.execute();

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                // Removes the pending poll before finishing so it does not fire for a closed
                // screen.
                handler.removeCallbacks(runnable);
                finish();
                break;
            case R.id.camera_ib:
                // Toggles the picture panel only between VISIBLE and GONE; an INVISIBLE panel is
                // left as it is.
                if (pic_layout.getVisibility() == View.VISIBLE) {
                    pic_layout.setVisibility(View.GONE);
                } else if (pic_layout.getVisibility() == View.GONE) {
                    pic_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.send_ib:
                if (!status.equals("1")) {
                    if (content_et.getText().toString().length() > 0) {
                        dataList.clear();
                        dataMap.clear();
                        dataMap.put("ask_id", ask_id);
                        // Type "1" is a text message; imgList is cleared below so no image goes
                        // with it.
                        dataMap.put("type", "1");
                        dataMap.put("content", content_et.getText().toString());
                        dataMap.put("voice_time", "");
                        dataList.add(dataMap);
                        imgList.clear();
                        sendMessageTask = new SendMessageTask(ButlerDoctorChatActivity.this, "sendMessage", dataList, imgList);
                        sendMessageTask.setCallback(ButlerDoctorChatActivity.this);
                        sendMessageTask.setShowProgressDialog(true);
                        sendMessageTask.execute();
                    } else {
                        Toast toast = Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(this, "此次咨询已结束，请重新开始", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.ll_pic:
                // Below API 19 any content provider that offers images may answer; from API 19 on,
                // the picker uses the MediaStore images URI.
                if (Build.VERSION.SDK_INT < 19) {//低于4.4系统
                    Intent intents = new Intent(Intent.ACTION_GET_CONTENT);
                    intents.setType("image/*");
                    startActivityForResult(intents, REQUEST_CODE_PICTURE);
                } else {
                    Intent intents = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intents, REQUEST_CODE_PICTURE);
                }
                break;

            case R.id.ll_camera:
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String st = getResources().getString(R.string.sd_card_does_not_exist);
                    Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timestamp in the name gives each capture its own file in the external
                // storage root.
                cameraFile = new File(Environment.getExternalStorageDirectory(),
                        "xygj" + System.currentTimeMillis() + ".jpg");
                cameraFile.getParentFile().mkdirs();
                // The camera app writes the photo into cameraFile, and onActivityResult sends it.
                startActivityForResult(
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                                MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so polling is stopped before the activity finishes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handler.removeCallbacks(runnable);
            this.finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void sendPicByUri(Uri selectedImage) {
        // Resolves the picked URI to a file path through the MediaStore DATA column.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A path is read only when the cursor has a row and the column exists; otherwise it
            // stays null and the not-found toast is shown.
            String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // The literal string "null" is treated the same as a missing path.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(picturePath);
        } else {
            // Without a cursor the URI's own path is taken as a file path, which only works when
            // it names a real file.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(file.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {// 发送照片
                // Checks that the file exists, since the camera may return RESULT_OK without
                // writing it.
                if (cameraFile != null && cameraFile.exists()) {
                    sendPicture(cameraFile.getAbsolutePath());
                }

            } else if (requestCode == REQUEST_CODE_PICTURE) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            }
        }
    }

    private void sendPicture(final String filePath) {

        // Reads the whole image into memory; a null result means the file could not be read.
        ByteBuffer imgData = setSourceImageFileByte(new File(filePath));
        if (imgData == null) {
            Toast.makeText(this, getResources().getString(R.string.cant_find_pictures), Toast.LENGTH_SHORT).show();
            return;
        }
        dataList.clear();
        dataMap.clear();
        dataMap.put("ask_id", ask_id);
        // Type "2" marks a picture message, and any text currently typed goes with it as content.
        dataMap.put("type", "2");
        dataMap.put("content", content_et.getText().toString());
        dataMap.put("voice_time", "");
        dataList.add(dataMap);

        imgList.clear();
        Map<String, ByteBuffer> imgMap = new HashMap<String, ByteBuffer>();
        imgMap.put("data", imgData);
        imgList.add(imgMap);
        sendMessageTask = new SendMessageTask(ButlerDoctorChatActivity.this, "sendMessage", dataList, imgList);
        sendMessageTask.setCallback(ButlerDoctorChatActivity.this);
        sendMessageTask.setShowProgressDialog(true);
        sendMessageTask.execute();
    }

    /**
     * Returns the file's bytes wrapped in a ByteBuffer, or null if opening or reading throws.
     */
    public ByteBuffer setSourceImageFileByte(File file) {

        FileInputStream fis = null;
        ByteBuffer bb = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks; for example, a 2500-byte file arrives as 1024, 1024 and
            // 452 bytes before read returns -1.
            byte[] buf = new byte[1024];
            int length = 0;
            while ((length = fis.read(buf)) != -1) {
                baos.write(buf, 0, length);
            }

            // The wrapped buffer starts at position 0 with its limit equal to the file length.
            bb = ByteBuffer.wrap(baos.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on both the success path and the failure path.
            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return bb;
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Stops the pull-refresh indicator after any task, not only history loads.
        chat_lv.stopRefresh();
        // The identity check drops results from a record task that a newer poll or refresh has
        // since replaced.
        if (task instanceof GetChatRecordTask && task == getChatRecordTask) {
            List<ChatInfo> list = getChatRecordTask.getChatList();
            if (list != null && list.size() > 0) {
                // end_time is read from the first item before the batch is reversed, and it feeds
                // the end check in the next poll.
                end_time = Long.parseLong(list.get(0).getAsk_end_time());
                // The batch is reversed and inserted at index 0, so each newly loaded page sits
                // above the messages already shown.
                Collections.reverse(list);
                // An empty result skips this whole block, leaving allList alone and page at its
                // raised value.
                if (page == 1) {
                    allList.clear();
                }
                allList.addAll(0, list);
                if (page == 1) {
                    // Page 1 rebuilds the adapter and scrolls to the last row; older pages only
                    // notify, keeping the current adapter.
                    adapter = new ChatLvAdapter(ButlerDoctorChatActivity.this, allList, doctorHeadIvUrl, userHeadIvUrl, 0);
                    chat_lv.setAdapter(adapter);
                    chat_lv.setSelection(allList.size());
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof SendMessageTask) {
            // On code "0000" the input is cleared, the ChatInfo returned by the task is appended,
            // and the list scrolls to it.
            if (sendMessageTask.getCommonStruct().getCode().equals("0000")) {
                content_et.setText("");
                allList.add(sendMessageTask.getChatInfo());
                // The adapter is still null when no history had loaded before this first message.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }else{
                    adapter = new ChatLvAdapter(ButlerDoctorChatActivity.this, allList, doctorHeadIvUrl, userHeadIvUrl, 0);
                    chat_lv.setAdapter(adapter);
                }
                pic_layout.setVisibility(View.GONE);
                chat_lv.setSelection(allList.size());

            } else if (sendMessageTask.getCommonStruct().getCode().equals("2000")) {
                status = "1";        //发送消息，服务端返回已结束的code，交流结束
                commentDoctorDialog();
            }
        } else if (task instanceof CommonTwoTask) {//评价医生
            // On success a fixed toast is shown; on any other code the server's message is shown.
            if (commentDoctorTask.getCommonStruct().getCode().equals("0000")) {
                Toast.makeText(ButlerDoctorChatActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(ButlerDoctorChatActivity.this, commentDoctorTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // On failure the refresh indicator is stopped and a failed older page is asked again.
        chat_lv.stopRefresh();
        // For example, if loading page 3 fails, page drops back to 2, so the next pull asks for
        // page 3 again.
        if (task instanceof GetChatRecordTask && page > 1) {
            page--;
        }
    }

    @Override
    public void onRefresh() {
        // Each pull-down asks for the next older page without a progress dialog, reusing the
        // shared dataMap.
        page++;
        dataMap.clear();
        dataMap.put("ask_id", ask_id);
        dataMap.put("page", "" + page);
        getChatRecordTask = new GetChatRecordTask(ButlerDoctorChatActivity.this, "getChatRecord", dataMap);
        getChatRecordTask.setCallback(ButlerDoctorChatActivity.this);
        getChatRecordTask.setShowProgressDialog(false);
        getChatRecordTask.execute();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll so runnable stops reposting itself after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
