/*
 * Lets the user compose and post a community topic made of text, exactly one label and up to nine
 * pictures, then return to MainActivity with the extra flag "community". The five labels act as
 * one-of-five toggles stored in boolean fields. Pictures chosen through SelectPicActivity or the
 * camera are queued as file paths in the static Bimp.drr list. A background loader decodes each
 * queued path into Bimp.bmp and saves a copy through FileUtils, and GridAdapter shows Bimp.bmp
 * followed by an add cell. Sending rereads those saved copies into ByteBuffers for
 * RaiseQuestionTask; on success the shared Bimp state is cleared and, when the stored red-envelope
 * flag is on, a GetRedEnvolopeTask and dialog come before the return. The loader thread and the
 * back key both change Bimp, and the static LOAD_LOCK orders those changes.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.piccamera.Bimp;
import com.belvetia.butler.bloodpressure.piccamera.FileUtils;
import com.belvetia.butler.bloodpressure.piccamera.PhotoActivity;
import com.belvetia.butler.bloodpressure.piccamera.SelectPicActivity;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.RaiseQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.PermissionUtil;
import com.belvetia.butler.bloodpressure.view.InputImagePopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

/**
 * Both the posting task and the red-envelope task report to this same SessionTask.Callback, so
 * onSuccess and onFail use instanceof to tell which request finished.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CommunityReportActivity extends BaseActivity implements SessionTask.Callback {

    private TextView sendIb;
    private EditText contentEt;
    /**
     * Grid of the decoded pictures plus one trailing add cell; its item clicks open either the
     * picture source popup or PhotoActivity.
     */
    private GridView noScrollgridview;
    private GridAdapter adapter;
    private InputImagePopup popup;
    private Context mContext;

    private TextView tv_ask;
    private TextView tv_experience_share;
    private TextView tv_feedback;
    private TextView tv_other;
    private TextView tv_sport;

    /**
     * At most one of these five flags is true at a time, because changeLabel clears the other four
     * whenever it sets one. All false means no label is chosen, and sendQuestion refuses to send
     * in that state.
     */
    private boolean b_ask;
    private boolean b_experience_share;
    private boolean b_feedback;
    private boolean b_other;
    private boolean b_sport;


    /**
     * One single-entry map per readable picture under the key "image"; sendQuestion replaces the
     * list on each send.
     */
    private List<Map<String, ByteBuffer>> img = new ArrayList<Map<String, ByteBuffer>>();
    /**
     * Holds one map with the keys "question" and "sign" for the posting task; it is rebuilt on
     * each send.
     */
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private RaiseQuestionTask raiseQuestionTask = null;
    /**
     * Kept in a field so onSuccess can skip a new red-envelope request while an earlier one is
     * still RUNNING, and can read the result from it later.
     */
    private GetRedEnvolopeTask getRedEnvolopeTask;
    /**
     * Static, so it is shared by every instance and every loader thread. A loader holds it for its
     * whole decode loop, and the back-key handler takes it before clearing Bimp, so the two never
     * change the lists at the same time.
     */
    private static final Object LOAD_LOCK = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report);
        DisplayUtil.initSystemBar(this);

        mContext = this;

        // The listener reads contentEt only when clicked, and by then the assignment a few lines
        // below has already run.
        sendIb = (TextView) findViewById(R.id.community_report_send_ib);
        sendIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast. Non-empty text goes on to the stored
                // "key_is_login" flag: a logged-in user reaches sendQuestion, anyone else gets
                // userLoginDialog instead.
                if (contentEt.getText().toString().length() > 0) {
                    if (GlobalValueManager.getInstance(CommunityReportActivity.this).getBoolean(CommunityReportActivity.this, "key_is_login")) {
                        sendQuestion();
                    } else {
                        userLoginDialog();
                    }
                } else {
                    Toast.makeText(CommunityReportActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        contentEt = (EditText) findViewById(R.id.community_content_et);

        // All five labels share changeLabel, which finds the tapped label by comparing the view
        // reference with each field.
        tv_ask = (TextView) findViewById(R.id.tv_ask);
        tv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLabel(view);
            }
        });
        tv_experience_share = (TextView) findViewById(R.id.tv_experience_share);
        tv_experience_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLabel(view);
            }
        });
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLabel(view);
            }
        });
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLabel(view);
            }
        });
        tv_sport = (TextView) findViewById(R.id.tv_sport);
        tv_sport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLabel(view);
            }
        });

        // Builds the picture grid, starts the first load of any queued paths and resets all label
        // flags to unselected.
        init();
    }

    /**
     * 改变标签状态
     *
     * @param view
     */
    private void changeLabel(View view) {
        // Every branch follows the same pattern. Tapping an unselected label checks it
        // (label_checked drawable, tab_blue text) and unchecks the other four. Tapping the
        // selected label unchecks only that one, which leaves no label chosen. For example, with
        // ask selected, tapping feedback selects feedback and clears ask; tapping feedback again
        // clears it, and getSign then returns an empty string. A new label needs its own flag, a
        // branch here, a reset line in every other branch, and matching entries in getSign,
        // sendQuestion and init.
        if (view == tv_ask) {
            if (!b_ask) {
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_checked));
                tv_ask.setTextColor(getResources().getColor(R.color.tab_blue));
                b_ask = true;
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_experience_share = false;
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_feedback.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_feedback = false;
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_other.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_other = false;
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_sport.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_sport = false;
            } else {
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_ask.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_ask = false;
            }

        } else if (view == tv_experience_share) {
            if (!b_experience_share) {
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_checked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.tab_blue));
                b_experience_share = true;
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_ask.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_ask = false;
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_feedback.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_feedback = false;
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_other.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_other = false;
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_sport.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_sport = false;
            } else {
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_experience_share = false;
            }
        } else if (view == tv_feedback) {
            if (!b_feedback) {
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_checked));
                tv_feedback.setTextColor(getResources().getColor(R.color.tab_blue));
                b_feedback = true;
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_experience_share = false;
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_ask.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_ask = false;
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_other.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_other = false;
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_sport.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_sport = false;
            } else {
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_feedback.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_feedback = false;
            }
        } else if (view == tv_other) {
            if (!b_other) {
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_checked));
                tv_other.setTextColor(getResources().getColor(R.color.tab_blue));
                b_other = true;
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_experience_share = false;
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_feedback.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_feedback = false;
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_ask.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_ask = false;
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_sport.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_sport = false;
            } else {
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_other.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_other = false;
            }
        } else if (view == tv_sport) {
            if (!b_sport) {
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_checked));
                tv_sport.setTextColor(getResources().getColor(R.color.tab_blue));
                b_sport = true;
                tv_experience_share.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_experience_share.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_experience_share = false;
                tv_feedback.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_feedback.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_feedback = false;
                tv_other.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_other.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_other = false;
                tv_ask.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_ask.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_ask = false;
            } else {
                tv_sport.setBackground(getResources().getDrawable(R.drawable.label_nochecked));
                tv_sport.setTextColor(getResources().getColor(R.color.label_nochecked));
                b_sport = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus, for example while the picker or
        // the camera is in front.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
    }

    /**
     * 发送富文本话题文本
     */
    private void sendQuestion() {
        // A label is required before anything is read or sent.
        if (!b_ask && !b_experience_share && !b_feedback && !b_other && !b_sport) {
            Toast.makeText(CommunityReportActivity.this, "请选择标签", Toast.LENGTH_SHORT).show();
        } else {
            String Str = "";
            List<String> list = new ArrayList<>();
            //将所选的图片放入List中
            if (Bimp.drr.size() > 9) {
                // Shows a toast when more than nine paths are queued, and nothing is sent.
                Toast.makeText(CommunityReportActivity.this, "目前仅支持最多上传9张图片", Toast.LENGTH_SHORT).show();
            } else {
                // Each queued path is mapped to the copy that loading() saved: the name between
                // the last '/' and the last '.' goes under FileUtils.SDPATH with ".JPEG" added.
                // For example, ".../myimage/photo.jpg" becomes SDPATH + "photo.JPEG". This assumes
                // every queued path has an extension after its last '/', and that the name matches
                // the one loading passes to FileUtils.saveBitmap.
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    Str = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
                    list.add(FileUtils.SDPATH + Str + ".JPEG");
                }
                //将图片Bytebuffer放入map中在封装进list中
                img = new ArrayList<Map<String, ByteBuffer>>();
                dataList = new ArrayList<Map<String, String>>();
                for (int i = 0; i < list.size(); i++) {
                    // A copy that cannot be read comes back as null and is left out, so the post
                    // goes ahead with fewer images rather than failing.
                    ByteBuffer bb = setSourceImageFileByte(new File(list.get(i)));
                    if (bb != null) {
                        Map<String, ByteBuffer> map = new HashMap<>();
                        map.put("image", bb);
                        img.add(map);
                    }
                }
                // Checks the text again at send time; empty text here shows a toast instead of
                // starting the task.
                if (contentEt.getText().toString().length() > 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("question", contentEt.getText().toString());
                    map.put("sign", getSign());
                    dataList.add(map);

                    // Each send creates a new task that shows a progress dialog; its outcome comes
                    // back through onSuccess or onFail because the callback is this activity.
                    raiseQuestionTask = new RaiseQuestionTask(mContext, "raiseQuestion", dataList, img);
                    raiseQuestionTask.setCallback(this);
                    raiseQuestionTask.setShowProgressDialog(true);
                    raiseQuestionTask.execute();
                } else {
                    Toast.makeText(mContext, "话题内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获得标签内容
     *
     * @return
     */
    public String getSign() {
        // Returns the text for the first selected flag in the order ask, experience share,
        // feedback, other, sport, or an empty string when none is selected. The order only matters
        // if more than one flag were true, which changeLabel does not allow.
        return b_ask ? "咨询" : b_experience_share ? "经验分享" : b_feedback ? "问题反馈" : b_other ? "其他" : b_sport ? "运动" : "";
    }

    public void init() {

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector stops the grid from drawing its default press highlight over the
        // pictures.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // Starts the loader, so any paths already in Bimp.drr beyond Bimp.max are decoded and
        // shown.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // getCount is Bimp.bmp.size() + 1, so the position equal to that size is the add
                // cell. For example, with two pictures, positions 0 and 1 are pictures and
                // position 2 opens the source popup. Any other position opens PhotoActivity with
                // the picture index as "ID".
                if (arg2 == Bimp.bmp.size()) {
                    popup = new InputImagePopup(mContext);
                    popup.showPopup(noScrollgridview);
                    popup.ll_pic.setOnClickListener(new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            // When PermissionUtil.canMakeSmores() returns false the picker opens
                            // at once. Otherwise write-storage permission is requested, and the
                            // picker opens from onRequestPermissionsResult only if it is granted.
                            if (!PermissionUtil.canMakeSmores()) {
                                Intent intent = new Intent(CommunityReportActivity.this, SelectPicActivity.class);
                                startActivity(intent);
                            } else {
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                requestPermissions(perms, PermissionUtil.Permission_WRITE_STORAGE_REQUEST_CODE);
                            }
                            // The popup closes in both branches, even while the permission request
                            // is still pending.
                            popup.dismiss();
                        }
                    });
                    popup.ll_camera.setOnClickListener(new View.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            if (!PermissionUtil.canMakeSmores()) {
                                photo();
                            } else {
                                // The camera path asks for storage and camera together, and
                                // allGranted requires every one of them.
                                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                                requestPermissions(perms, PermissionUtil.Permission_CAMERA_REQUEST_CODE);
                            }
                            popup.dismiss();
                        }
                    });
                    // The keyboard is hidden while the popup is shown.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                } else {
                    Intent intent = new Intent(CommunityReportActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", arg2);
                    startActivity(intent);
                }
            }
        });
        // Every label starts unselected, so the user must choose one before sending.
        b_ask = false;
        b_experience_share = false;
        b_feedback = false;
        b_other = false;
        b_sport = false;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        // A denied or unknown request code does nothing, so the user has to tap the source option
        // again to retry.
        switch (permsRequestCode) {
            case PermissionUtil.Permission_CAMERA_REQUEST_CODE: {
                boolean cameraAccepted = allGranted(grantResults);

                if (cameraAccepted) {
                    photo();
                }
            }
            break;
            case PermissionUtil.Permission_WRITE_STORAGE_REQUEST_CODE: {
                if (allGranted(grantResults)) {
                    Intent intent = new Intent(CommunityReportActivity.this, SelectPicActivity.class);
                    startActivity(intent);
                }
            }
            break;
        }

    }

    /**
     * An empty results array counts as not granted; Android delivers one when the request is
     * interrupted. Otherwise a single denied entry makes the result false.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取源图片文件的字节数组
     *
     * @param sourceImageFile 文件对象
     * @return 文件的源图片字节数组
     */
    public ByteBuffer setSourceImageFileByte(File sourceImageFile) {

        // The whole file is read into memory in 1024-byte chunks, then wrapped so the buffer
        // starts at position 0 and its limit equals the file length. Any exception, such as a
        // missing file, is printed and leaves the result null. The stream is closed in the finally
        // block either way.
        FileInputStream fis = null;
        ByteBuffer byteBuffer = null;

        try {
            fis = new FileInputStream(sourceImageFile);
            // 创建可变字节数组输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len = 0;

            // 将输入流写入到输出流
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            // 将可变字节数组输出转换为二进制字节文件保存源图片字节数组
            byteBuffer = ByteBuffer.wrap(baos.toByteArray());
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

    public String getString(String s) {
        String path = null;
        // A null argument yields an empty string; for any other argument path is never assigned,
        // so null is returned.
        if (s == null) {
            path = "";
            return path;
        }
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    protected void onRestart() {
        // Runs the loader again on each return to this screen, so paths added to Bimp.drr while
        // another activity was in front get decoded. When nothing is pending, the thread only
        // posts one refresh.
        adapter.update();
        super.onRestart();
    }

    /**
     * The adapter keeps no list of its own and reads the static Bimp.bmp on every call. Its
     * Handler is an inner anonymous class, which is why the HandlerLeak lint warning is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // Adds one slot for the add cell after the pictures.
            return (Bimp.bmp.size() + 1);
        }

        /**
         * Clicks are handled by position through Bimp.bmp, so no item object or stable id is
         * supplied.
         */
        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse their ViewHolder so the ImageView is looked up only once per
            // inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Visibility is reset first, because a recycled view may have been hidden earlier as
            // the add cell.
            holder.image.setVisibility(View.VISIBLE);
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                // With nine pictures the add cell sits at position 9 and is hidden, so the grid
                // offers no way to add a tenth. For example, bmp.size() == 9 gives getCount() ==
                // 10, and the last cell is GONE.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * The no-argument Handler binds to the looper of the thread that builds the adapter, which
         * is the main thread in init. That lets the loader thread's messages refresh the grid
         * safely on the UI thread. Message 1 calls notifyDataSetChanged on the outer adapter
         * field.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Each call starts a new thread, and LOAD_LOCK keeps those threads from running their
         * loops at the same time. Under the lock, the loop walks Bimp.drr from index Bimp.max.
         * Each path is decoded with revitionImageSize, appended to Bimp.bmp, saved by
         * FileUtils.saveBitmap under its base name (the name sendQuestion later reads back), and
         * followed by a refresh message. The loop ends with one more refresh once Bimp.max equals
         * the queue size. For example, with three paths and max 1, indexes 1 and 2 are decoded and
         * max ends at 3.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (LOAD_LOCK) {
                    while (true) {
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                // Bimp.max is the index of the next undecoded path, so a later
                                // call resumes where the last one stopped.
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An undecodable path is dropped so the loop moves on to the next.
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }



    /**
     * Request code for the camera; it differs from the code 1 that onActivityResult uses for the
     * red-envelope result screen.
     */
    private static final int TAKE_PICTURE = 0;
    /**
     * Holds the camera output file path between photo() and onActivityResult, which queues it in
     * Bimp.drr.
     */
    private String path = "";

    /**
     * Creates a "myimage" folder under external storage and names the output file after the
     * current time in milliseconds. The file Uri goes in EXTRA_OUTPUT so the camera writes the
     * full image there rather than returning a thumbnail.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage");
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file, String.valueOf(System
                .currentTimeMillis())
                + ".jpg");
        path = imageFile.getPath();
        Uri imageUri = Uri.fromFile(imageFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clears the picked pictures and deletes the saved copies when leaving with the back key.
            synchronized (LOAD_LOCK) {
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
            }
            FileUtils.deleteDir();
            finish();
        }
        // The key event is still passed to the superclass after finish(), which only queues the
        // activity to close.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(SessionTask task) {
        // After a successful post, the shared picture state and saved copies are cleared so the
        // next time this screen opens it starts empty.
        if (task instanceof RaiseQuestionTask) {
            Toast.makeText(CommunityReportActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
            Bimp.bmp.clear();
            Bimp.drr.clear();
            Bimp.max = 0;
            FileUtils.deleteDir();
            //判断红包是否开启
            if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_have_red_flag")) {
                // When a red-envelope request is already RUNNING, nothing starts and the activity
                // stays open until that request reports back. The type "2" sent here is also the
                // type passed to RedEnvolopeDialog below.
                if (getRedEnvolopeTask == null || getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
                    HashMap<String, String> redMap = new HashMap<>();
                    redMap.put("type", "2");
                    redMap.put("args_id", "");
                    this.getRedEnvolopeTask = new GetRedEnvolopeTask(this, "getHongBao", redMap);
                    this.getRedEnvolopeTask.setCallback(this);
                    this.getRedEnvolopeTask.setShowProgressDialog(false);
                    this.getRedEnvolopeTask.execute();
                }
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "community");
                startActivity(intent);
                finish();
            }
        } else if (task instanceof GetRedEnvolopeTask) {
            // Only state "1" in the task's common map shows the dialog; any other state goes
            // straight back to MainActivity.
            String state = this.getRedEnvolopeTask.getCommonStruct().getCommonMap().get("state");
            if (state.equals("1")) {
                RedEnvolopeDialog dialog = new RedEnvolopeDialog(this, "2", "");
                dialog.show();
                dialog.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {
                    @Override
                    public void getFlag(int flag, List<RedEnvolopePeople> repList, String money, String url) {
                        // Flag 1 opens the result screen with request code 1, which
                        // onActivityResult handles. Flag 2 returns to MainActivity. Any other flag
                        // leaves the screen as it is.
                        if (flag == 1) {
                            Intent intent = new Intent(CommunityReportActivity.this, RedEnvolopeResultActivity.class);
                            intent.putExtra("repList", (Serializable) repList);
                            intent.putExtra("money", money);
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                        } else if (flag == 2) {
                            Intent intent = new Intent(CommunityReportActivity.this, MainActivity.class);
                            intent.putExtra("flag", "community");
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "community");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with code 1 comes from RedEnvolopeResultActivity, and only RESULT_OK leads back
        // to MainActivity; any other result keeps this screen open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", "community");
                startActivity(intent);
                finish();
            }
        } else {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The path stored by photo() is queued only while fewer than nine are present;
                    // loading() decodes it when onRestart calls update().
                    if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                        Bimp.drr.add(path);
                    }
                    break;
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // The branch order decides which message appears. TException and AException show their
        // message for either task. The later branches apply only to RaiseQuestionTask, so any
        // other failure of the red-envelope request shows nothing.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof RaiseQuestionTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The View parameter lets this be bound as a click handler. It only closes the screen and,
     * unlike the back key, leaves Bimp and the saved copies as they are.
     */
    public void finish(View view) {
        finish();
    }

}
