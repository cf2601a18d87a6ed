/*
 * Runs a chat screen between the current member and a doctor handed in through the intent. It
 * shows the doctor's profile, loads chat history into a pull-to-refresh list through
 * GetChatRecordTask, and sends text or cropped photos through GetChatInfoTask. A button requests
 * or ends the doctor-patient relation through RequestDPRelationTask or CancleDPRelationTask. Every
 * task reports back to this activity's onSuccess and onFail, which update the shared mList, the
 * adapter and GlobalValueManager's saved chat data. The photo path chains camera or gallery, then
 * the system crop, then compression and sending, through onActivityResult request codes 1, 2 and
 * 1001.
 */
package com.belvetia.BloodPressure.ui.activity.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvetia.BloodPressure.R;
import com.belvetia.BloodPressure.manager.GlobalValueManager;
import com.belvetia.BloodPressure.task.CancleDPRelationTask;
import com.belvetia.BloodPressure.task.GetChatInfoTask;
import com.belvetia.BloodPressure.task.GetChatRecordTask;
import com.belvetia.BloodPressure.task.RequestDPRelationTask;
import com.belvetia.BloodPressure.task.SessionTask;
import com.belvetia.BloodPressure.thrift.AException;
import com.belvetia.BloodPressure.thrift.ChatInfo;
import com.belvetia.BloodPressure.thrift.DoctorInfo;
import com.belvetia.BloodPressure.thrift.SengMsgInfo;
import com.belvetia.BloodPressure.thrift.UserNotLoginException;
import com.belvetia.BloodPressure.ui.actitity.image.SingleImageActivity;
import com.belvetia.BloodPressure.ui.activity.BaseActivity;
import com.belvetia.BloodPressure.ui.activity.BloodPressureActivity;
import com.belvetia.BloodPressure.util.AESUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback for every task it starts, so onSuccess and onFail tell the tasks apart with
 * instanceof checks.
 */
public class DoctorPatientActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, SessionTask.Callback {

    private ImageButton ibMenu;
    private DoctorInfo doctor;
    /**
     * Holds the record count of the last history request and also acts as a mode flag: 20 marks a
     * full reload, which clears the list, and 10 marks a page of older records, which is
     * prepended.
     */
    private int page = 20;
    private PullToRefreshListView lvChatInfo;
    /**
     * Starts as the cached list from GlobalValueManager and is shared with ChatInfoAdapter, so
     * changing it and calling notifyDataSetChanged is what updates the screen.
     */
    private List<ChatInfo> mList;
    private ChatInfoAdapter adapterChats;
    private TextView tvMessage;
    private ImageButton ibImageSend;
    private ImageButton ibMessageSend;
    /**
     * Keeps the last message built by the send button or by setPicToView before it is handed to
     * sendMessage.
     */
    private SengMsgInfo msg;
    private ByteBuffer buff;
    private TextView tvApply;
    /**
     * When set, a successful relation cancel ends this screen with result code 102 and does not
     * stay open.
     */
    private boolean mydoctor = false;

    /**
     * Each task field remembers the last instance so that a new one starts only when the previous
     * one is not RUNNING; taps made while a task runs are dropped, not queued.
     */
    private GetChatRecordTask mGetChatListTask;
    private GetChatInfoTask mGetChatInfoTask;
    private RequestDPRelationTask mRequestDPRelationTask;
    private CancleDPRelationTask mCancleDPRelationTask;
    private RelativeLayout relaToDoctorInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The string literal is the receiver of equals, so a missing "mydoctor" extra gives false
        // with no null check needed.
        mydoctor = "yes".equals(getIntent().getStringExtra("mydoctor"));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_doctor_patient;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Requires a "doctor" extra; every later step reads this DoctorInfo, including the id sent
        // with each message and request.
        doctor = (DoctorInfo) getIntent().getExtras().get("doctor");
        ImageView ivHead = (ImageView) findViewById(R.id.iv_head);
        if (TextUtils.isEmpty(doctor.getHead_portrait())) {
            ivHead.setImageResource(R.drawable.ic_head);
        } else {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showStubImage(R.drawable.ic_head);
            // The library rounds the corners by 47 pixels, and the stub head icon shows until the
            // download finishes.
            builder.displayer(new RoundedBitmapDisplayer(47));
            ImageLoader.getInstance().displayImage(
                    doctor.getHead_portrait(), ivHead, builder.build());
        }

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(doctor.getName());
        TextView tvTitle = (TextView) findViewById(R.id.tv_doctor_title);
        tvTitle.setText(doctor.getDoctor_title());
        TextView tvHospital = (TextView) findViewById(R.id.tv_hospital_name);
        tvHospital.setText(doctor.getHospital_name());
        TextView tvIntroduce = (TextView) findViewById(R.id.tv_doctor_introduce);
        tvIntroduce.setText(doctor.getMedical_background());

        // The cache key joins the doctor id and the member id as text; for example, doctor 12 and
        // member 345 give "12345". onSuccess saves with the same key.
        mList = GlobalValueManager
                .getInstance(this)
                .getChatInfoList(
                        this,
                        String.valueOf(doctor.getId())
                                + BloodPressureActivity.memberInfo.getId());
        ibMenu = (ImageButton) findViewById(R.id.ib_back);
        ibMenu.setOnClickListener(this);
        adapterChats = new ChatInfoAdapter(this, mList);
        lvChatInfo = (PullToRefreshListView) findViewById(R.id.lv_doctor_patient);
        lvChatInfo
                .setLastUpdatedLabel(GlobalValueManager.getInstance(this)
                        .getLastUpdate(this, "key_chatinfo_last_update"));
        lvChatInfo.setAdapter(adapterChats);
        lvChatInfo.setOnRefreshListener(this);
        // Item clicks go to onItemClick below, which opens full-size images.
        lvChatInfo.getRefreshableView().setOnItemClickListener(this);
        // Runs the first 20-record load at once; its success clears the cached list and replaces
        // it.
        getChatList();
        tvMessage = (TextView) findViewById(R.id.tv_patient_message);

        tvApply = (TextView) findViewById(R.id.apply_for_patient);
        // Opened from MyAskHistoryActivity, the relation button is hidden but keeps its space in
        // the layout.
        if ("MyAskHistoryActivity".equals(getIntent().getStringExtra(
                "activity"))) {
            tvApply.setVisibility(View.INVISIBLE);
        }
        // Relation values 1 and 2 both count as an existing relation, and any other value shows
        // the apply text.
        if (1 == doctor.getRelationWithDoctor()
                || 2 == doctor.getRelationWithDoctor()) {
            tvApply.setText("解除病患关系");
        } else {
            tvApply.setText("申请成为病人");
        }
        tvApply.setOnClickListener(this);
        ibImageSend = (ImageButton) findViewById(R.id.ib_patient_image_send);
        ibImageSend.setOnClickListener(this);
        ibMessageSend = (ImageButton) findViewById(R.id.ib_patient_message_send);
        ibMessageSend.setOnClickListener(this);

        relaToDoctorInfo = (RelativeLayout) findViewById(R.id.rela_doctor_patient);
        relaToDoctorInfo.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard for whichever view still holds focus as the screen is destroyed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ibMenu) {
            // Hides the keyboard using the message box's window token before finishing, so it does
            // not stay open over the previous screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(tvMessage.getWindowToken(), 0);
            }
            finish();
        } else if (v == ibMessageSend) {
            String s = tvMessage.getText().toString();
            // The trimmed text is only used for the emptiness check; the message sends the text as
            // typed, surrounding spaces included. Type 1 marks a text message.
            if (!TextUtils.isEmpty(s.trim())) {
                msg = new SengMsgInfo();
                msg.setType(1);
                msg.setDoctorId(doctor.getId());
                msg.setContent(s);
                sendMessage(msg);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(tvMessage.getWindowToken(), 0);
                }
                tvMessage.setText("");
                Toast.makeText(DoctorPatientActivity.this, "哦噢~发送内容不能为空~",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (v == ibImageSend) {
            // The dialog's item positions 0, 1 and 2 match the switch cases below: camera,
            // gallery, cancel.
            String[] cameraSelect = { "拍照", "从相册选取", "取消" };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setItems(cameraSelect,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes its full photo to chatimage.jpg on external
                                // storage, and onActivityResult reads that same path back for
                                // request code 1.
                                intent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(Environment
                                                .getExternalStorageDirectory(),
                                                "chatimage.jpg")));
                                startActivityForResult(intent, 1);
                                break;
                            case 1:
                                // The gallery returns the picked image's URI in the result intent,
                                // which request code 2 passes straight to cropping.
                                Intent intents = new Intent(Intent.ACTION_PICK,
                                        null);
                                intents.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intents, 2);
                                break;

                            case 2:
                                dialog.cancel();
                                break;
                            }
                        }
                    }).show();

        } else if (v == tvApply) {
            // Relation 1 or 2 cancels and 0 applies; any other value makes the tap do nothing.
            if (1 == doctor.getRelationWithDoctor()
                    || 2 == doctor.getRelationWithDoctor()) {
                cancleToPatient();
            } else if (doctor.getRelationWithDoctor() == 0) {
                applyToPatient();
            }
        } else if (v == relaToDoctorInfo) {
            Intent intent = new Intent(DoctorPatientActivity.this,
                    DoctorInfoActivity.class);
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        }
    }

    private void applyToPatient() {
        // The byte 1 passed to the task is fixed here; the request always goes to this screen's
        // doctor.
        if (null == mRequestDPRelationTask
                || mRequestDPRelationTask.getStatus() != AsyncTask.Status.RUNNING) {

            mRequestDPRelationTask = new RequestDPRelationTask(
                    DoctorPatientActivity.this, doctor.getId(),
                    (byte) 1);
            mRequestDPRelationTask.setCallback(this);
            mRequestDPRelationTask.execute();
        }
    }

    private void cancleToPatient() {
        if (null == mCancleDPRelationTask
                || mCancleDPRelationTask.getStatus() != AsyncTask.Status.RUNNING) {

            mCancleDPRelationTask = new CancleDPRelationTask(
                    DoctorPatientActivity.this, doctor.getId());
            mCancleDPRelationTask.setCallback(this);
            mCancleDPRelationTask.execute();
        }
    }

    /**
     * Sends both text and image messages; while an earlier send is still RUNNING the new message
     * is dropped, and the field msg keeps it.
     */
    private void sendMessage(SengMsgInfo msg) {
        if (null == mGetChatInfoTask
                || mGetChatInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetChatInfoTask = new GetChatInfoTask(DoctorPatientActivity.this,
                    msg);
            mGetChatInfoTask.setCallback(this);
            mGetChatInfoTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        if (parent == lvChatInfo.getRefreshableView()) {
            // ListView positions count header rows, and the pull-to-refresh list adds its own, so
            // they are subtracted to index mList; for example, one header and clicked position 3
            // give index 2.
            position -= lvChatInfo.getRefreshableView().getHeaderViewsCount();
            // Only image messages (type 2) open the full-size viewer, which receives the big image
            // URL; text rows ignore the click.
            if (2 == mList.get(position).getType()) {
                Intent intent = new Intent(DoctorPatientActivity.this,
                        SingleImageActivity.class);
                intent.putExtra("url", mList.get(position).getBig_img());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The first branch covers a running task or an empty list; with an empty list there is no
        // top message to page from, so a fresh request starting at message id 0 is made.
        if ((null != mGetChatListTask  
                && mGetChatListTask.getStatus() == AsyncTask.Status.RUNNING) || mList.size() <= 0) {
            // Rechecks the running state because the outer test is also true when a task is
            // running, and in that case nothing new may start.
            if ((null == mGetChatListTask || mGetChatListTask.getStatus() != AsyncTask.Status.RUNNING))
            {
                page = 10;
                mGetChatListTask = new GetChatRecordTask(
                        DoctorPatientActivity.this, doctor.getId(), 0, page);
                mGetChatListTask.setCallback(this);
                mGetChatListTask.setShowProgressDialog(false);
                mGetChatListTask.execute();

            }
        } else {
            if (null == mGetChatListTask
                    || mGetChatListTask.getStatus() != AsyncTask.Status.RUNNING) {
                page = 10;
                // Pages backwards from the message at index 0, the top of the list; page 10 makes
                // onSuccess prepend the results and not clear the list.
                mGetChatListTask = new GetChatRecordTask(
                        DoctorPatientActivity.this, doctor.getId(),
                        mList.get(0).getMsgId(), page);
                mGetChatListTask.setCallback(this);
                mGetChatListTask.setShowProgressDialog(false);
                mGetChatListTask.execute();
            }
        }
    }

    private void getChatList() {
        if (null == mGetChatListTask
                || mGetChatListTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Setting page to 20 before the request makes onSuccess treat the reply as a full
            // reload.
            page = 20;
            mGetChatListTask = new GetChatRecordTask(DoctorPatientActivity.this,
                    doctor.getId(), 0, page);
            mGetChatListTask.setCallback(this);
            mGetChatListTask.setShowProgressDialog(false);
            mGetChatListTask.execute();
        }
    }

    /**
     * Builds chat rows in two layouts, doctor and patient, chosen by each record's belong value,
     * and reads the outer doctor and the current member for head images.
     */
    private class ChatInfoAdapter extends BaseAdapter {

        final int TYPE_DOCTOR = 0;
        final int TYPE_PATIENT = 1;
        private Context mContext;
        private List<ChatInfo> mList;

        public ChatInfoAdapter(Context context, List<ChatInfo> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Relies on belong being 0 or 1 so that it matches the two view types counted below
            // and the TYPE_DOCTOR and TYPE_PATIENT cases in getView.
            return mList.get(position).getBelong();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ChatInfo chat = mList.get(position);
            // Inflation happens only when there is no recycled view; ListView recycles only within
            // the same view type, so a reused row already has the right layout.
            if (null == convertView) {
                switch (type) {
                case TYPE_DOCTOR:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.listitem_chatinfo_doctor, null);
                    break;
                case TYPE_PATIENT:
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.listitem_chatinfo_patient, null);
                    break;
                }
            } else {
                switch (type) {
                case TYPE_DOCTOR:
                    break;
                case TYPE_PATIENT:
                    break;
                }
            }
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            // Doctor rows show the doctor's portrait and patient rows the member's, and either
            // falls back to the default head when its URL is empty.
            if (!TextUtils.isEmpty(doctor.getHead_portrait())
            		&&TYPE_DOCTOR == type) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);// 设置下载的图片是否缓存在内存中
                builder.cacheOnDisc(true);// 设置下载的图片是否缓存在SD卡中
                builder.showStubImage(R.drawable.ic_head);
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(
                        doctor.getHead_portrait(), ivHead, builder.build());
            } else if (
            		!TextUtils.isEmpty(BloodPressureActivity.memberInfo
                    .getHead_portrait()) && TYPE_PATIENT == type) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheInMemory(true);// 设置下载的图片是否缓存在内存中
                builder.cacheOnDisc(true);// 设置下载的图片是否缓存在SD卡中
                builder.showStubImage(R.drawable.ic_head);
                builder.displayer(new RoundedBitmapDisplayer(47));
                ImageLoader.getInstance().displayImage(
                        BloodPressureActivity.memberInfo.getHead_portrait(),
                        ivHead, builder.build());
            } else {
            	ivHead.setImageResource(R.drawable.ic_head);
            }
            ImageView ivContent = (ImageView) convertView
                    .findViewById(R.id.iv_content);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // Type 2 with a small image URL shows the picture, type 1 with content shows text, and
            // anything else hides both so recycled rows keep no stale content.
            if(!TextUtils.isEmpty(chat.getSmall_img())
            		&& 2 == chat.getType()) {
            	DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            	builder.cacheInMemory(true);// 设置下载的图片是否缓存在内存中
            	builder.cacheOnDisc(true);// 设置下载的图片是否缓存在SD卡中
                builder.showStubImage(R.drawable.bkg_image_loading);
                ImageLoader.getInstance().displayImage(
                        chat.getSmall_img(), ivContent, builder.build());
                tvContent.setVisibility(View.GONE);
                ivContent.setVisibility(View.VISIBLE);
            } else if(!TextUtils.isEmpty(chat.getContent())
            		&& 1 == chat.getType()) {
                tvContent.setText(chat.getContent());
                ivContent.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
            } else {
            	tvContent.setVisibility(View.GONE);
            	ivContent.setVisibility(View.GONE);
            }

            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            // getTime is taken as seconds and widened to long before multiplying, so 1500000000
            // seconds becomes 1500000000000 ms instead of overflowing int.
            tvTime.setText(AESUtil.getDateToStrings((long) (chat.getTime()) * 1000));

            return convertView;
        }

    }

    @Override
    public void onSuccess(SessionTask task) {
        if (task instanceof GetChatRecordTask) {
            lvChatInfo.onRefreshComplete();
            List<ChatInfo> list = ((GetChatRecordTask) task).getChatInfoList();
            // Only a full reload (page 20) clears the list; paging keeps the present rows and
            // prepends the new ones.
            if (20 == page) {
                mList.clear();
            }
            // Each record is inserted at index 0, so the returned order is reversed on screen; for
            // example, [a, b, c] added to [x] gives [c, b, a, x].
            for (ChatInfo temp : list) {
                mList.add(0, temp);
            }
            adapterChats.notifyDataSetChanged();
            // A full reload pins the list to the bottom to show the newest messages, while paging
            // turns auto-scroll off so prepended older rows do not force a jump to the bottom.
            if (20 == page) {
                lvChatInfo.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }else {
				lvChatInfo.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			}
            // The same formatted time string both fills the refresh label and is saved under
            // key_chatinfo_last_update, which initViews reads back on the next launch.
            String time = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.getDefault()).format(new Date());
            lvChatInfo.setLastUpdatedLabel("上次更新时间：" + time);
            lvChatInfo.onRefreshComplete();
            // 将最后一次更新时间保存
            GlobalValueManager.getInstance(this).setLastUpdate(this,
                    "key_chatinfo_last_update", time);
            // 将聊天数据保存
            GlobalValueManager.getInstance(this).setChatInfoList(
                    this,
                    String.valueOf(doctor.getId())
                            + BloodPressureActivity.memberInfo.getId());
        } else if (task instanceof GetChatInfoTask) {
            Toast.makeText(DoctorPatientActivity.this, "消息发送成功", Toast.LENGTH_SHORT).show();
            tvMessage.setText("");
            ChatInfo chat = ((GetChatInfoTask) task).getChatInfo();
            // The sent message comes back from the server as a ChatInfo and is appended at the
            // end, the newest position, and auto-scroll then brings it into view.
            mList.add(chat);
            adapterChats.notifyDataSetChanged();
            lvChatInfo.getRefreshableView().setTranscriptMode(
                    ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            GlobalValueManager.getInstance(this).setChatInfoList(
                    this,
                    String.valueOf(doctor.getId())
                            + BloodPressureActivity.memberInfo.getId());

        } else if (task instanceof RequestDPRelationTask) {
            Toast.makeText(DoctorPatientActivity.this, "已发出请求，等待对方回应中...",
                    Toast.LENGTH_SHORT).show();
        } else if (task instanceof CancleDPRelationTask) {
            Toast.makeText(DoctorPatientActivity.this, "解除成功~", Toast.LENGTH_SHORT)
                    .show();
            // Stores the doctor id of the ended relation in a static field on AESUtil, where other
            // screens can read it.
            AESUtil.doctorId = doctor.getId();
            // finish does not return early, so the label and relation reset below still run on
            // this instance.
            if(mydoctor) {
            	setResult(102);
            	finish();
            }
            tvApply.setText("申请成为病人");
            // Setting the relation to 0 makes the next tap on the button go to applyToPatient.
            doctor.setRelationWithDoctor((byte) 0);
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        if (task instanceof GetChatRecordTask) {
            // A failed history load only stops the refresh spinner, leaving the list as it was.
            lvChatInfo.onRefreshComplete();
        } else if (task instanceof GetChatInfoTask) {
            if (e instanceof UserNotLoginException) {
                Toast.makeText(DoctorPatientActivity.this, "请登录后操作",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DoctorPatientActivity.this, "消息发送失败",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof RequestDPRelationTask) {
            // AException messages are shown to the user as they come; other failures get fixed
            // texts.
            if (e instanceof AException) {
                Toast.makeText(DoctorPatientActivity.this, e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                Toast.makeText(DoctorPatientActivity.this, "需要登录后才能进行此操作~",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DoctorPatientActivity.this, "发送请求失败",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof CancleDPRelationTask) {
            if (e instanceof UserNotLoginException) {
                Toast.makeText(DoctorPatientActivity.this, "需要登录后才能进行此操作~",
                        Toast.LENGTH_SHORT).show();
            } else if (e instanceof AException) {
                Toast.makeText(DoctorPatientActivity.this, e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DoctorPatientActivity.this, "解除失败~",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the camera, 2 the gallery and 1001 the crop; the first two lead into
        // the crop, and only the crop sends.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK
                    && Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                // Rebuilds the same chatimage.jpg path given to the camera, and only when external
                // storage is mounted.
                File temp = new File(Environment
                        .getExternalStorageDirectory() + "/chatimage.jpg");
                startPhotoZoom(Uri.fromFile(temp));
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == 1001) {
            // The crop result is used whenever data is present, whatever the result code;
            // setPicToView then checks for the bitmap itself.
            if (data != null) {
                setPicToView(data);
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a 1:1 square scaled to 150 by 150 pixels and returned as a
        // bitmap in the result extras, not written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data set, the cropped bitmap arrives under the "data" extra, which
        // setPicToView reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * 压缩裁剪之后的图片并作为消息发送
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            // 图片压缩
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 60 trades image detail for a smaller payload; the bytes are wrapped in a
            // ByteBuffer and sent as a type 2 image message.
            photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            buff = ByteBuffer.wrap(stream.toByteArray());
            if (buff != null) {
                msg = new SengMsgInfo();
                msg.setType(2);
                msg.setDoctorId(doctor.getId());
                msg.setImage(buff);
                sendMessage(msg);
            }
        }
    }
}
