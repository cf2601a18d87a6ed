/*
 * Runs one consultation chat screen: loading, polling and paging its records, and sending text,
 * voice and picture messages. Every network call is a SessionTask that reports back to onSuccess
 * or onFail, which branch on the task's class. Records load as page 1 in onCreate and again every
 * ten seconds through runnable, and older pages load through pull-to-refresh. Request builders
 * share dataMap, the adapter shows allList, and status, end_time and comment_status decide when
 * input is hidden and the rating dialog appears. A voice message takes two steps: recordAudio
 * records into a file that stopAudioHandler reads into buffer, and chat_voice_send_ib then sends
 * that buffer.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.ChatLvAdapter;
import com.belvetia.butler.bloodpressure.bean.ChatInfo;
import com.belvetia.butler.bloodpressure.bean.DoctorInfo;
import com.belvetia.butler.bloodpressure.dialog.CustomTipsDialog;
import com.belvetia.butler.bloodpressure.dialog.EvaluateDoctorDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.otto.BusProvider;
import com.belvetia.butler.bloodpressure.otto.MessageEvent;
import com.belvetia.butler.bloodpressure.task.CommonTask;
import com.belvetia.butler.bloodpressure.task.CommonTwoTask;
import com.belvetia.butler.bloodpressure.task.GetChatRecordTask;
import com.belvetia.butler.bloodpressure.task.SendMessageTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.AudioRecord;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.ImeUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.ImageViewerDialog;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.thrift.TException;

public class ChatListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener, SessionTask.Callback {

    /**
     * activityState starts with this value and no code in this class reassigns it, so
     * stopAudioHandler's check always passes.
     */
    private static final int ACTIVITY_STATE_ACITIVE = 1;

    private TextView title_tv;
    private LinearLayout record_voice_layout;
    private XListView chat_lv;
    @Bind(R.id.pic_tv)
    TextView picTv;
    @Bind(R.id.camera_tv)
    TextView cameraTv;
    private ChatLvAdapter adapter;
    private RelativeLayout text_layout;
    private CommonTwoTask commentDoctorTask;

    /**
     * True while the voice panel replaces the text box. key_ib, voice_tv and a successful send or
     * cancel flip it.
     */
    private boolean isRecordVoice = false;
    private ImageButton key_ib;
    private TextView chat_voice_tips_tv;
    @Bind(R.id.voice_tv)
    TextView voiceTv;
    @Bind(R.id.add_more_layout)
    LinearLayout addMoreLayout;
    @Bind(R.id.add_more_btn)
    ImageButton addMoreBtn;
    private ImageButton chat_voice_send_ib;
    private ImageButton chat_voice_cancle_ib;
    private ImageButton record_voice_ib;
    private Button ask_finish_btn;

    /**
     * Rows shown by the list. The adapter is built with this list, and later code changes the list
     * and then calls notifyDataSetChanged rather than building a new adapter.
     */
    private List<ChatInfo> allList = new ArrayList<ChatInfo>();
    private List<ChatInfo> mList = new ArrayList<ChatInfo>();
    private GetChatRecordTask getChatRecordTask;
    /**
     * Holds the task that onRefresh started, so onSuccess can tell an older-page result from a
     * page-1 result by reference identity.
     */
    private GetChatRecordTask refreshTask;
    private SendMessageTask sendMessageTask;
    /**
     * Attachment list for voice sends. sendInfo clears it and adds at most one map, whose key is
     * "data".
     */
    private List<Map<String, ByteBuffer>> voiceList = new ArrayList<Map<String, ByteBuffer>>();

    // 图片
    private File cameraFile;

    public static final int REQUEST_CODE_PICTURE = 1;
    public static final int REQUEST_CODE_CAMERA = 2;

    private AudioRecord audioRecord;
    private TimerTask task;
    private String audioFile = "";
    private Timer timer = new Timer();
    /**
     * Ticks counted by the recording TimerTask, one per second. It resets to 0 at each start and
     * stops the recording when it reaches 60.
     */
    private int time = 0;
    private int activityState = ACTIVITY_STATE_ACITIVE;
    private boolean isRecording = false;

    private MediaPlayer mMediaPlayer;

    /**
     * Bytes of the last finished recording, filled by sendAudioFile. It is set back to null after
     * a successful send or a cancel, and sendInfo(2) refuses to send while it is null.
     */
    private byte[] buffer = null;

    private String ask_id;
    private String flag = "";
    /**
     * When this equals "1", the text input is hidden and ask_finish_btn is shown. Extras set it
     * for flag "2", and commentDoctorDialog sets it once end_time has passed.
     */
    private String status = "0";
    /**
     * A value of "0" together with status "1" makes commentDoctorDialog stop polling and ask for a
     * rating.
     */
    private String comment_status = "0";

    private String doctor_id;
    private String userHeadIvUrl;
    private ImageButton back_ib;
    private TextView send_ib;
    private EditText content_et;
    /**
     * Page of records last requested. Polling sets it to 1, onRefresh adds one, and a failed
     * record load subtracts one.
     */
    private int page = 1;
    private DoctorInfo di;
    private String doctorHeadIvUrl = null;
    private String doctorName;
    private String type;
    /**
     * Compared with System.currentTimeMillis()/1000, so it holds seconds. The value 0 turns off
     * both the remaining-time tip and the expiry check.
     */
    private long end_time;
    /**
     * Built only when flag is "2" and type is "1". Every page-1 result puts it back at index 0 of
     * allList.
     */
    private ChatInfo fastChatInfo;
    private int isExpert = 0;
    /**
     * Keeps the remaining-time tip to at most once per activity instance; the stored per-ask_id
     * boolean suppresses it after the user closes it.
     */
    private boolean isShowWarnTips = false;
    /**
     * Set after a successful rating. onDestroy uses it to choose which bus event to post.
     */
    private boolean isCommnent = false;

    // 轮训的时间
    private static final int TIME = 10000;

    // 发送图片
    private Map<String, String> dataMap = new HashMap<String, String>();
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private List<Map<String, ByteBuffer>> imgList = new ArrayList<Map<String, ByteBuffer>>();

    private long beginRecorderTime;
    private long endRecorderTime;
    private CommonTask applyDoctorTask;

    /**
     * Message 0 comes from each poll tick. It rechecks the remaining time and whether the
     * consultation has ended, on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 定时检查剩余时间及是否需要评价
                    showWarnTipsDialog();
                    commentDoctorDialog();
                    break;
            }
        }

        ;
    };

    /**
     * Message 1 finishes a recording. It stops the recorder if one is running, resets the record
     * button, and loads the file into buffer. Stop and cancel both send this message instead of
     * doing the work inline, so a runnable posted after it on this handler runs after the file has
     * been read.
     */
    private Handler stopAudioHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityState == ACTIVITY_STATE_ACITIVE) {
                switch (msg.what)

                {
                    case 1:
                        if (audioRecord.getmRecorder() != null) {
                            audioRecord.stopRecord();
                            audioFile = audioRecord.getAudioFileName();
                        }
                        chat_voice_tips_tv.setText("点击开始");
                        record_voice_ib.setBackgroundResource(R.drawable.chat_voice_start_ib_selector);
                        isRecording = false;

                        // sendAudioFile only loads the bytes. audioFile is then set to null, which
                        // TextUtils.isEmpty treats as empty, so a second stop message does not
                        // load the same file again.
                        if (!TextUtils.isEmpty(audioFile)) {

                            sendAudioFile(audioFile);
                            audioFile = null;
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        ;
    };

    /**
     * Poll cycle: every TIME ms it reruns the time checks and reloads page 1 without a progress
     * dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The next tick is scheduled before anything that can throw, so the catch below
                // cannot end the cycle.
                handler.postDelayed(this, TIME);
                handler.sendEmptyMessage(0);
                // Polling always asks for page 1, so after a tick the next pull-to-refresh asks
                // for page 2 again.
                page = 1;
                dataMap.clear();
                dataMap.put("ask_id", ask_id);
                dataMap.put("page", "" + page);
                getChatRecordTask = new GetChatRecordTask(ChatListActivity.this, "getChatRecord", dataMap);
                getChatRecordTask.setCallback(ChatListActivity.this);
                getChatRecordTask.setShowProgressDialog(false);
                getChatRecordTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        ButterKnife.bind(this);

        DisplayUtil.initSystemBar(this);

        // Needs at least one stored user entry; get(0) on an empty list throws.
        userHeadIvUrl = GlobalValueManager.getInstance(this).getUserInfoList().get(0).head_portrait;

        addMoreBtn.setOnClickListener(this);

        voiceTv.setOnClickListener(this);
        picTv.setOnClickListener(this);
        cameraTv.setOnClickListener(this);

        ask_finish_btn = (Button) findViewById(R.id.ask_finish_btn);
        back_ib = (ImageButton) findViewById(R.id.back_ib);
        back_ib.setOnClickListener(this);
        key_ib = (ImageButton) findViewById(R.id.key_ib);
        key_ib.setOnClickListener(this);
        send_ib = (TextView) findViewById(R.id.send_ib);
        send_ib.setOnClickListener(this);
        record_voice_ib = (ImageButton) findViewById(R.id.record_voice_ib);
        record_voice_ib.setOnClickListener(this);
        chat_voice_send_ib = (ImageButton) findViewById(R.id.chat_voice_send_ib);
        chat_voice_send_ib.setOnClickListener(this);
        chat_voice_cancle_ib = (ImageButton) findViewById(R.id.chat_voice_cancle_ib);
        chat_voice_cancle_ib.setOnClickListener(this);
        text_layout = (RelativeLayout) findViewById(R.id.text_layout);
        chat_lv = (XListView) findViewById(R.id.chat_lv);
        chat_lv.setXListViewListener(this);
        chat_lv.setPullLoadEnable(false);
        chat_lv.setPullRefreshEnable(true);
        chat_voice_tips_tv = (TextView) findViewById(R.id.chat_voice_tips_tv);
        content_et = (EditText) findViewById(R.id.content_et);
        record_voice_layout = (LinearLayout) findViewById(R.id.record_voice_layout);

        title_tv = (TextView) findViewById(R.id.title_tv);

        // The "flag" extra must be present and must be "1" or "2"; a null flag throws at the
        // equals call below.
        ask_id = getIntent().getStringExtra("ask_id");
        flag = getIntent().getStringExtra("flag");
        int flagType = getIntent().getIntExtra("flagType", 0);
        String name = getIntent().getStringExtra("name");
        // For flag "1", flagType only picks the title and expert mode; type 2 also reads the
        // doctor's picture and name from the serialized "di" extra. Both flags then load page 1
        // with a progress dialog, unlike polling.
        if (flag.equals("1")) {
            if (flagType == 1) {
                title_tv.setText("专家医生");
                key_ib.setVisibility(View.GONE);
                isExpert = 1;
            } else if (flagType == 2) {
                di = (DoctorInfo) getIntent().getSerializableExtra("di");
                doctorHeadIvUrl = di.getHead_portrait();
                doctorName = di.getName();
                title_tv.setText(doctorName);
            } else if (flagType == 3) {
                title_tv.setText("快速提问");
            }
            dataMap.clear();
            dataMap.put("ask_id", ask_id);
            dataMap.put("page", "" + page);
            getChatRecordTask = new GetChatRecordTask(ChatListActivity.this, "getChatRecord", dataMap);
            getChatRecordTask.setCallback(ChatListActivity.this);
            getChatRecordTask.setShowProgressDialog(true);
            getChatRecordTask.execute();
        } else if (flag.equals("2")) {
            doctor_id = getIntent().getStringExtra("doctor_id");
            // end_time arrives as a string extra; Long.parseLong throws if it is missing or not
            // numeric.
            end_time = Long.parseLong(getIntent().getStringExtra("end_time"));
            status = getIntent().getStringExtra("status");
            comment_status = getIntent().getStringExtra("comment_status");
            type = getIntent().getStringExtra("type");
            dataMap.clear();
            dataMap.put("ask_id", ask_id);
            dataMap.put("page", "" + page);
            doctorHeadIvUrl = getIntent().getStringExtra("doctor_url");
            getChatRecordTask = new GetChatRecordTask(ChatListActivity.this, "getChatRecord", dataMap);
            getChatRecordTask.setCallback(ChatListActivity.this);
            getChatRecordTask.setShowProgressDialog(true);
            getChatRecordTask.execute();

            // Runs after end_time is set above, so the tip can appear at once.
            showWarnTipsDialog();
            // A name equal to the expert title switches to expert mode, as flagType 1 does: the
            // voice key is hidden and isExpert becomes 1. Otherwise the "type" extra must be
            // non-null.
            if (name != null && name.equals("专家医生")) {
                title_tv.setText("专家医生");
                key_ib.setVisibility(View.GONE);
                isExpert = 1;
            } else {
                if (type.equals("1")) {
                    title_tv.setText(name != null && name.length() > 0 ? name : "快速提问");
                    // Synthetic first row built from the intake extras. Its belongTo is "1" and
                    // its type is "6", and it is never sent to the server.
                    fastChatInfo = new ChatInfo();
                    fastChatInfo.setBelongTo("1");
                    fastChatInfo.setType("6");
                    fastChatInfo.setHow_long(getIntent().getStringExtra("how_long"));
                    fastChatInfo.setSleep(getIntent().getStringExtra("sleep"));
                    fastChatInfo.setDiet(getIntent().getStringExtra("diet"));
                    fastChatInfo.setMental_stress(getIntent().getStringExtra("mental_stress"));
                    fastChatInfo.setOther_disease(getIntent().getStringExtra("other_disease"));
                    fastChatInfo.setChecks(getIntent().getStringExtra("checks"));
                    fastChatInfo.setCases_image(getIntent().getStringExtra("cases_image"));
                    fastChatInfo.setData_url(getIntent().getStringExtra("data_url"));
                } else {
                    title_tv.setText(name);
                }
            }
        }

        // This is the project's AudioRecord helper from the util package, not the platform class.
        audioRecord = new AudioRecord(this);

        // Item taps act by record type: "3" plays voice_file, "5" opens data_url with ACTION_VIEW,
        // and "2" shows big_image in the viewer at index 0. Other types do nothing, and a null
        // type throws.
        chat_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatInfo ci = (ChatInfo) parent.getItemAtPosition(position);
                if (ci.getType().equals("3")) {
                    play(ci.getVoice_file());
                } else if (ci.getType().equals("5")) {
                    Uri uri = Uri.parse(ci.getData_url());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (ci.getType().equals("2")) {
                    List<String> list = new ArrayList<String>();
                    list.add(ci.getBig_image());
                    ImageViewerDialog dialog = new ImageViewerDialog(ChatListActivity.this, list, 0);
                    dialog.show();
                }
            }
        });

        if (status.equals("1")) {
            ask_finish_btn.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.GONE);
        }
        // The first poll is delayed by TIME because onCreate has just started a load.
        // commentDoctorDialog still runs immediately.
        handler.postDelayed(runnable, TIME);
        commentDoctorDialog();

        content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (addMoreLayout.getVisibility() != View.GONE) {
                        addMoreLayout.setVisibility(View.GONE);
                    }
                    addMoreBtn.setVisibility(View.GONE);
                    if (send_ib.getVisibility() != View.VISIBLE) {
                        send_ib.setVisibility(View.VISIBLE);
                    }
                } else {
                    addMoreBtn.setVisibility(View.VISIBLE);
                    if (send_ib.getVisibility() != View.GONE) {
                        send_ib.setVisibility(View.GONE);
                    }
                }
            }
        });

        content_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatListActivity.this.addMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The tip needs end_time above 0, so for flag "1" it waits until a page-1 record supplies
     * end_time. If the helper returns the string "1024", no dialog appears and isShowWarnTips
     * stays false, so the next poll tick tries again. Closing the dialog stores true under the
     * ask_id key, which suppresses the tip for that consultation on later visits.
     */
    private void showWarnTipsDialog() {
        if (!GlobalValueManager.getInstance(this).getBoolean(this, ask_id) && !isShowWarnTips) {
            if (end_time > 0) {
                String resultStr = AESUtil.calcuChatResidualTime(end_time);
                if (resultStr.equals("1024")) {

                } else {
                    isShowWarnTips = true;
                    final CustomTipsDialog dialog = new CustomTipsDialog(this, "您本次咨询时间还剩下"
                            + resultStr + "分钟！", "确定", "取消");
                    dialog.show();
                    dialog.setOnChatTipsListener(new CustomTipsDialog.OnChatTipsListener() {

                        @Override
                        public void close() {
                            dialog.cancel();
                            GlobalValueManager.getInstance(ChatListActivity.this)
                                    .setBoolean(ChatListActivity.this, ask_id, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Example: with end_time 1,000 and the clock at 1,001 s, status becomes "1" and the input is
     * hidden. If comment_status is "0", polling is removed first and the rating dialog opens. The
     * timer therefore cannot open the dialog again, although onCreate still calls this method on
     * each new instance.
     */
    private void commentDoctorDialog() {
        if (end_time != 0 && end_time < System.currentTimeMillis() / 1000) {
            status = "1";
        }
        if (status.equals("1")) {
            ask_finish_btn.setVisibility(View.VISIBLE);
            text_layout.setVisibility(View.GONE);
        }
        if (comment_status.equals("0") && status.equals("1")) {
            handler.removeCallbacks(runnable);
            final EvaluateDoctorDialog dialog = new EvaluateDoctorDialog(this);
            dialog.show();
            dialog.setOnEvaluateDoctorListener(new EvaluateDoctorDialog.OnEvaluateDoctorListener() {
                @Override
                public void evaluate(int flag, int evaluate_flag) {
                    dialog.cancel();
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("ask_id", ask_id);
                    hm.put("flag", "" + flag);
                    hm.put("evaluate_flag", "" + evaluate_flag);
                    commentDoctorTask = new CommonTwoTask(ChatListActivity.this, "commentDoctor", hm);
                    commentDoctorTask.setCallback(ChatListActivity.this);
                    commentDoctorTask.setShowProgressDialog(true);
                    commentDoctorTask.execute();
                }
            });
        }
    }

    /**
     * One MediaPlayer is reused: any current playback is stopped, the player is reset and prepared
     * asynchronously, and playback starts in onPrepared. On completion the player is released and
     * set to null, so the next tap creates a new one.
     */
    private void play(String url) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                handler.removeCallbacks(runnable);
                finish();
                break;
            case R.id.send_ib:
                if (status.equals("1")) {
                    ask_finish_btn.setVisibility(View.VISIBLE);
                    text_layout.setVisibility(View.GONE);
                } else {
                    if (flag.equals("2")) {
                        if (doctor_id.equals("0") && type.equals("1")) {
                            Toast.makeText(ChatListActivity.this, "请等待医生回复后，再发送咨询", Toast.LENGTH_SHORT).show();
                        } else {
                            sendInfo(1);
                        }
                    } else {
                        sendInfo(1);
                    }
                }
                break;
            case R.id.key_ib:
                if (status.equals("1")) {
                    ask_finish_btn.setVisibility(View.VISIBLE);
                    text_layout.setVisibility(View.GONE);
                } else {
                    if (flag.equals("2")) {
                        if (doctor_id.equals("0") && type.equals("1")) {
                            Toast.makeText(ChatListActivity.this, "请等待医生回复后，再发送咨询", Toast.LENGTH_SHORT).show();
                        } else {
                            addMoreLayout.setVisibility(View.GONE);
                            if (!isRecordVoice) {
                                key_ib.setBackgroundResource(R.drawable.key_keyboard_ib_selector);
                                record_voice_layout.setVisibility(View.VISIBLE);
                                content_et.setVisibility(View.GONE);
                                send_ib.setVisibility(View.GONE);
                                isRecordVoice = true;
                            } else {
                                key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                                record_voice_layout.setVisibility(View.GONE);
                                content_et.setVisibility(View.VISIBLE);
                                send_ib.setVisibility(View.GONE);
                                isRecordVoice = false;
                            }
                        }
                    } else {
                        addMoreLayout.setVisibility(View.GONE);
                        if (!isRecordVoice) {
                            key_ib.setBackgroundResource(R.drawable.key_keyboard_ib_selector);
                            record_voice_layout.setVisibility(View.VISIBLE);
                            content_et.setVisibility(View.GONE);
                            send_ib.setVisibility(View.GONE);
                            isRecordVoice = true;
                        } else {
                            key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                            record_voice_layout.setVisibility(View.GONE);
                            content_et.setVisibility(View.VISIBLE);
                            send_ib.setVisibility(View.GONE);
                            isRecordVoice = false;
                        }
                    }
                }
                break;
            case R.id.add_more_btn:
                if (status.equals("1")) {
                    ask_finish_btn.setVisibility(View.VISIBLE);
                    text_layout.setVisibility(View.GONE);
                } else {
                    if (flag.equals("2")) {
                        if (doctor_id.equals("0") && type.equals("1")) {
                            Toast.makeText(ChatListActivity.this, "请等待医生回复后，再发送咨询", Toast.LENGTH_SHORT).show();
                        } else {
                            ImeUtil.hideSoftKeyboard(content_et);
                            record_voice_layout.setVisibility(View.GONE);
                            key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                            if (addMoreLayout.getVisibility() == View.VISIBLE) {
                                addMoreLayout.setVisibility(View.GONE);
                            } else {
                                addMoreLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ImeUtil.hideSoftKeyboard(content_et);
                        record_voice_layout.setVisibility(View.GONE);
                        key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                        if (addMoreLayout.getVisibility() == View.VISIBLE) {
                            addMoreLayout.setVisibility(View.GONE);
                        } else {
                            addMoreLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.record_voice_ib:
                // When canMakeSmores() is true, recording waits for the permission result;
                // onRequestPermissionsResult starts it only if every permission is granted.
                if (PermissionUtil.canMakeSmores()) {
                    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
                    requestPermissions(perms, PermissionUtil.Permission_RECORD_AUDIO_REQUEST_CODE);
                } else {
                    recordAudio();
                }
                break;
            case R.id.chat_voice_cancle_ib:
                // stopAudioRecord(2) queues message 1, which still reads the file into buffer. The
                // runnable below is posted afterwards to the same handler, so it runs after that
                // read and discards the recording.
                if (isRecording) {
                    stopAudioRecord(2);
                    task.cancel();
                    isRecording = false;
                    stopAudioHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            buffer = null;
                        }
                    });
                }
                key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                record_voice_layout.setVisibility(View.GONE);
                content_et.setVisibility(View.VISIBLE);
                send_ib.setVisibility(View.GONE);
                addMoreBtn.setVisibility(View.VISIBLE);
                isRecordVoice = false;
                break;
            case R.id.chat_voice_send_ib:
                // A voice message is sent only after recording has stopped and buffer holds the
                // file, and only while the consultation is open.
                if (!isRecording) {
                    if (!status.equals("1")) {
                        sendInfo(2);
                    } else {
                        Toast.makeText(this, "此次咨询已结束，请重新开始", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请停止录音后，再点击发送", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pic_tv:
                Intent intent;
                // Below API 19, GET_CONTENT with an image type is used; otherwise ACTION_PICK on
                // MediaStore images. Both results return under REQUEST_CODE_PICTURE to
                // sendPicByUri.
                if (Build.VERSION.SDK_INT < 19) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                startActivityForResult(intent, REQUEST_CODE_PICTURE);
                break;
            case R.id.camera_tv:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The millisecond timestamp gives each capture its own file in the external
                    // storage root.
                    cameraFile = new File(Environment.getExternalStorageDirectory(), "xygj"
                            + System.currentTimeMillis() + ".jpg");
                    cameraFile.getParentFile().mkdirs();
                    startActivityForResult(
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                            REQUEST_CODE_CAMERA);
                } else {
                    String msg = getResources().getString(R.string.sd_card_does_not_exist);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.voice_tv:
                key_ib.setBackgroundResource(R.drawable.key_keyboard_ib_selector);
                record_voice_layout.setVisibility(View.VISIBLE);
                content_et.setVisibility(View.GONE);
                send_ib.setVisibility(View.GONE);
                addMoreLayout.setVisibility(View.GONE);
                isRecordVoice = true;
                break;
        }
    }

    /**
     * Works as a toggle. Starting schedules a one-second TimerTask before the recorder starts, so
     * a failed start must cancel it, and reports state 1. Stopping records endRecorderTime and
     * queues the stop through state 2.
     */
    private void recordAudio() {
        if (!isRecording) {
            record_voice_ib.setBackgroundResource(R.drawable.chat_voice_stop_ib_selector);
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first tick runs at once with time 0. The tick about 60 s later
                            // sees time 60, cancels the task and stops with state 3.
                            if (time == 60) {
                                task.cancel();
                                stopAudioRecord(3);
                            }
                            time++;
                        }
                    });

                }
            };
            time = 0;
            timer.schedule(task, 0, 1000);
            beginRecorderTime = System.currentTimeMillis();
            isRecording = true;
            if (audioRecord.startRecord()) {

                chat_voice_tips_tv.setText("点击停止");
            } else {
                task.cancel();
                stopAudioRecord(1);
                chat_voice_tips_tv.setText("点击开始");
                record_voice_ib.setBackgroundResource(R.drawable.chat_voice_start_ib_selector);
                isRecording = false;
            }
        } else {
            chat_voice_tips_tv.setText("点击开始");
            record_voice_ib.setBackgroundResource(R.drawable.chat_voice_start_ib_selector);
            isRecording = false;
            endRecorderTime = System.currentTimeMillis();
            task.cancel();
            stopAudioRecord(2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] grantResults) {
        switch (permsRequestCode) {
            case PermissionUtil.Permission_RECORD_AUDIO_REQUEST_CODE:
                // An empty result array, as when the request is interrupted, starts nothing.
                if (grantResults.length == 0) {
                    break;
                }
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                recordAudio();
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the flag field: 1 sends the text box as type "1", and 2 sends buffer
     * as type "3". A voice message also sends the current text as content. Its voice_time is in
     * whole seconds: 12,800 ms between begin and end gives "12".
     */
    private void sendInfo(int flag) {
        if (flag == 1 && content_et.getText().toString().length() <= 0) {
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            dataList.clear();
            dataMap.clear();
            dataMap.put("ask_id", ask_id);
            if (flag == 1) {
                dataMap.put("type", "1");
            } else if (flag == 2) {
                dataMap.put("type", "3");
            }
            dataMap.put("content", content_et.getText().toString());
            if (flag == 1) {
                dataMap.put("voice_time", "");
            } else if (flag == 2) {
                dataMap.put("voice_time", (endRecorderTime - beginRecorderTime) / 1000 + "");
            }
            dataList.add(dataMap);
            voiceList.clear();
            if (flag == 2) {
                // dataMap and dataList are already filled here; returning leaves them filled until
                // the next builder clears them.
                if (buffer == null) {
                    Toast.makeText(this, "音频不能为空，请录制后在发送", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, ByteBuffer> voiceMap = new HashMap<String, ByteBuffer>();
                voiceMap.put("data", ByteBuffer.wrap(buffer));
                voiceList.add(voiceMap);
            }
            sendMessageTask = new SendMessageTask(this, "sendMessage",
                    dataList, voiceList);
            sendMessageTask.setCallback(this);
            sendMessageTask.setShowProgressDialog(true);
            sendMessageTask.execute();
        }
    }

    /**
     * Requests the next older page without a dialog. onSuccess adds its rows to the front of
     * allList, and onFail takes the page number back.
     */
    @Override
    public void onRefresh() {
        page += 1;
        dataMap.clear();
        dataMap.put("ask_id", ask_id);
        dataMap.put("page", "" + page);
        getChatRecordTask = new GetChatRecordTask(ChatListActivity.this, "getChatRecord", dataMap);
        getChatRecordTask.setCallback(ChatListActivity.this);
        getChatRecordTask.setShowProgressDialog(false);
        refreshTask = getChatRecordTask;
        getChatRecordTask.execute();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * State 1 only reports an initialisation failure. State 2 queues the stop message. State 3
     * reports the 60-second limit, sets endRecorderTime (the stop-button path sets it before
     * calling) and queues the stop.
     */
    private void stopAudioRecord(int state) {
        switch (state) {
            case 1:
                Toast.makeText(this, "语音功能初始化失败~", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                stopAudioHandler.sendEmptyMessage(1);
                break;
            case 3:
                Toast.makeText(this, "录音时间不能超过60S", Toast.LENGTH_SHORT).show();
                endRecorderTime = System.currentTimeMillis();
                stopAudioHandler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * Only reads the file fully into buffer in 1,024-byte chunks; the send happens later from
     * chat_voice_send_ib. If reading throws, buffer keeps its earlier value.
     */
    private void sendAudioFile(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实体键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler.removeCallbacks(runnable);
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or captures do nothing. A camera result is used only if the file named
        // before capture now exists.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) { // 拍照
                if (cameraFile != null && cameraFile.exists()) {
                    sendPicture(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_PICTURE) { // 相册
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            }
        }
    }

    /**
     * Sends the image as type "2", with the current text as content and one attachment map under
     * "data". The same dataMap and dataList as text sends are reused.
     */
    private void sendPicture(String filePath) {
        ByteBuffer imgData = setSourceImageFileByte(new File(filePath));
        if (imgData == null) {
            Toast.makeText(this, R.string.cant_find_pictures, Toast.LENGTH_SHORT).show();
            return;
        }
        dataList.clear();
        dataMap.clear();
        dataMap.put("ask_id", ask_id);
        dataMap.put("type", "2");
        dataMap.put("content", content_et.getText().toString());
        dataMap.put("voice_time", "");
        dataList.add(dataMap);
        imgList.clear();
        Map<String, ByteBuffer> imgMap = new HashMap<String, ByteBuffer>();
        imgMap.put("data", imgData);
        imgList.add(imgMap);
        sendMessageTask = new SendMessageTask(this, "sendMessage",
                dataList, imgList);
        sendMessageTask.setCallback(this);
        sendMessageTask.setShowProgressDialog(true);
        sendMessageTask.execute();
    }

    /**
     * Reads the whole file into memory. It returns null if opening or reading fails, and then
     * sendPicture sends nothing.
     */
    public ByteBuffer setSourceImageFileByte(File file) {
        ByteBuffer byteBuffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            byteBuffer = ByteBuffer.wrap(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return byteBuffer;
    }

    private void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The MediaStore DATA column gives a file path for the picked image. A null cursor falls
        // back to the Uri's own path. A missing row or column, a null path or the literal string
        // "null" produces a centred toast and sends nothing.
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendPicture(picturePath);
        } else {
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

    /**
     * Dispatches on the task's class. The record branch reads the task argument; the others read
     * the field holding the latest task of that kind.
     */
    @Override
    public void onSuccess(SessionTask task) {
        // Runs for every task so the pull-to-refresh indicator always stops.
        chat_lv.stopRefresh();
        if (task instanceof SendMessageTask) {
            // Code "0000" appends the returned message, clears the text and buffer, and resets
            // input to text mode before scrolling to the end. It creates the adapter if no page
            // has loaded yet. Code "2001" offers a dialog whose button applies for the doctor
            // through CommonTask. Any other code shows the server message.
            if (sendMessageTask.getCommonStruct().getCode().equals("0000")) {
                buffer = null;
                content_et.setText("");
                allList.add(sendMessageTask.getChatInfo());
                if (adapter == null) {
                    adapter = new ChatLvAdapter(this, allList, doctorHeadIvUrl, userHeadIvUrl, isExpert);
                    chat_lv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                key_ib.setBackgroundResource(R.drawable.key_voice_ib_selector);
                record_voice_layout.setVisibility(View.GONE);
                content_et.setVisibility(View.VISIBLE);
                send_ib.setVisibility(View.GONE);
                addMoreBtn.setVisibility(View.VISIBLE);
                isRecordVoice = false;
                chat_lv.setSelection(allList.size());
            } else if (sendMessageTask.getCommonStruct().getCode().equals("2001")) {
                final CustomTipsDialog dialog = new CustomTipsDialog(this, "申请成为我的医生，才能继续咨询", "立即申请", "稍后申请");
                dialog.show();
                dialog.setOnChatTipsListener(new CustomTipsDialog.OnChatTipsListener() {

                    @Override
                    public void close() {
                        HashMap<String, String> m = new HashMap<String, String>();
                        m.put("doctor_id", doctor_id);
                        applyDoctorTask = new CommonTask(ChatListActivity.this, "applyDPRelationship", m);
                        applyDoctorTask.setCallback(ChatListActivity.this);
                        applyDoctorTask.setShowProgressDialog(true);
                        applyDoctorTask.execute();
                        dialog.cancel();
                    }
                });
            } else {
                Toast.makeText(this, sendMessageTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof GetChatRecordTask) {
            List<ChatInfo> list = ((GetChatRecordTask) task).getChatList();
            // A null or empty page changes neither allList nor page.
            if (list != null && list.size() > 0) {
                // Page 1 replaces the whole list and takes doctor_id and end_time from the first
                // record as returned. The records are then reversed, the quick-question row goes
                // first, and the view scrolls to the bottom unless the adapter is new. A poll
                // result arriving after a refresh also lands here; a refresh result takes the
                // older-page branch.
                if (task != refreshTask) {
                    doctor_id = list.get(0).getDoctor_id();
                    // A missing end time becomes 0, which turns off the remaining-time and expiry
                    // checks.
                    end_time = Long.parseLong(list.get(0).getAsk_end_time() == null ? "0" : list.get(0).getAsk_end_time());
                    allList.clear();
                    Collections.reverse(list);
                    allList.addAll(0, list);
                    if (flag.equals("2") && type.equals("1")) {
                        allList.add(0, fastChatInfo);
                    }
                    if (adapter == null) {
                        adapter = new ChatLvAdapter(this, allList, doctorHeadIvUrl, userHeadIvUrl, isExpert);
                        chat_lv.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        chat_lv.setSelection(allList.size());
                    }
                } else {
                    // Relies on an earlier page-1 load having created the adapter. Older rows are
                    // reversed and placed before the existing ones, and the scroll position is
                    // left alone.
                    Collections.reverse(list);
                    allList.addAll(0, list);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (task instanceof CommonTwoTask) {
            // Result of the rating request. On success isCommnent becomes true, so onDestroy posts
            // "comment".
            if (commentDoctorTask.getCommonStruct().getCode().equals("0000")) {
                Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
                isCommnent = true;
            } else {
                Toast.makeText(this, commentDoctorTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof CommonTask) {
            // Result of the apply request started from the "2001" dialog.
            if (applyDoctorTask.getCommonStruct().getCode().equals("0000")) {
                Toast.makeText(this, "申请发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, applyDoctorTask.getCommonStruct().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        chat_lv.stopRefresh();
        // A failed record load undoes onRefresh's increment, so the next pull retries the same
        // page. A failed page-1 poll stays at 1.
        if (task instanceof GetChatRecordTask && page > 1) {
            page--;
        }
        // TException and AException messages are shown for any task. Session-expired and
        // not-logged-in cases are handled only for send and record tasks; other failures of the
        // rating and apply tasks show nothing.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            if (task instanceof SendMessageTask) {
                if (e instanceof SessionExpiredException) {
                    Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
                } else if (e instanceof UserNotLoginException) {
                    userLoginDialog();
                } else {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (task instanceof GetChatRecordTask) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        timer.cancel();
        if (isRecording && audioRecord.getmRecorder() != null) {
            audioRecord.stopRecord();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (isCommnent) {
            BusProvider.getInstance().post(new MessageEvent("comment"));
        } else {
            BusProvider.getInstance().post(new MessageEvent("position"));
        }
    }

}
