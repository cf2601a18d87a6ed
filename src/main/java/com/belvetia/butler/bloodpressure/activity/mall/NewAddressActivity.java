/*
 * Lets the user enter a new shipping address, or edit an existing one, and submits it to the
 * server. onCreate binds the views and reads the logged-in user id. When the starting intent
 * carries a PostInfo under "item_parcelable", onCreate prefills the fields for editing. The save
 * menu item runs saveAddress, which resets backgrounds, checks the fields in order and sends
 * either a new or a modified record, closing with RESULT_OK when the server answers "0000".
 * Tapping the pick-contact row checks or requests READ_CONTACTS, opens the contacts picker and
 * fills the name and a digits-only phone from the chosen contact.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ServerAddressManager;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.task.mall.ManageAddressTask;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.util.NetUtil;
import com.belvetia.butler.bloodpressure.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NewAddressActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * These fields stay package-private so the generated binder can assign them. The "et_" prefix
     * on the edit boxes matters: the reflective reset in 把编辑框EditText去掉背景 only whitens fields
     * whose names start with it.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ll_pick_contact)
    LinearLayout ll_pick_contact;
    @Bind(R.id.et_contact_phone)
    EditText et_contact_phone;
    @Bind(R.id.et_contact_name)
    EditText et_contact_name;
    @Bind(R.id.et_province)
    EditText et_province;
    @Bind(R.id.et_city)
    EditText et_city;
    @Bind(R.id.et_detail_address)
    EditText et_detail_address;

    /**
     * Stays null when the login flag is false, and is then sent as null on new addresses.
     */
    private String user_id; //用户登录后的user_id

    private Intent mStartIntent; //启动本Activity的Intent

    /**
     * Set once in onCreate. It decides between the modify and create paths in saveAddress and
     * supplies the post_id when modifying.
     */
    private PostInfo edited_postInfo; //当编辑原有的地址时该PostInfo就不等于null


    /**
     * The two request codes only need to differ from each other, so that onActivityResult and
     * onRequestPermissionsResult can tell their callbacks apart.
     */
    private final int REQUEST_CODE_GET_CONTACT = 111;
    private final int REQUEST_CODE_READ_CONTACTS = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);

        mStartIntent = getIntent();

        // 从配置文件中获取登录的user_id的值
        boolean is_login = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
        // Without the login flag, user_id is not read at all.
        if (is_login) {
            user_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
        }

        initView();
        // getParcelableExtra returns null when the extra is absent, which puts the screen in
        // new-address mode.
        edited_postInfo = mStartIntent.getParcelableExtra("item_parcelable");

        if (edited_postInfo != null) {
            //用传入的地址填充编辑框
            initData();
        }

    }

    private void initData() {
        fillPassedData(edited_postInfo);

    }

    /**
     * Copies five PostInfo fields into the matching edit boxes. Values such as the default flag
     * and the post id are not shown, but stay in edited_postInfo.
     */
    private void fillPassedData(PostInfo postInfo) {
        et_contact_name.setText(postInfo.getRecipient());
        et_contact_phone.setText(postInfo.getConnect_phone());
        et_province.setText(postInfo.getProvince());
        et_city.setText(postInfo.getCity());
        et_detail_address.setText(postInfo.getAddress());
    }

    /**
     * The shared focus listener turns a field white again once it loses focus. This clears the red
     * marking that examFieldWithMsg applied when the user leaves the flagged field.
     */
    private void initView() {
        //引用监听器
        ll_pick_contact.setOnClickListener(this);

        //设置编辑框的属性
        et_contact_name.setOnFocusChangeListener(focusChangeListener);
        et_contact_phone.setOnFocusChangeListener(focusChangeListener);
        et_province.setOnFocusChangeListener(focusChangeListener);
        et_city.setOnFocusChangeListener(focusChangeListener);
        et_detail_address.setOnFocusChangeListener(focusChangeListener);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_address_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like the back key, and the save item starts validation and
        // submission. Both consume the event; other items go to the superclass.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            case R.id.save:
                LogUtils.i(TAG, "保存被点击了！");
                saveAddress();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The network is checked before anything else, so offline nothing is validated or sent. The
     * nested checks stop at the first failing field, so only one field is highlighted and one
     * toast is shown per attempt.
     */
    private void saveAddress() {
        boolean is_network_able = NetUtil.isNetworkAvailable(mContext);
        if (is_network_able) {
            //设置编辑框的background
            把编辑框EditText去掉背景(this);
            String name = String.valueOf(et_contact_name.getText());
            boolean empty = examFieldWithMsg(name, "请填写姓名！", et_contact_name);
            if (!empty) {
                String phone = String.valueOf(et_contact_phone.getText());
                empty = examFieldWithMsg(phone, "请填写手机号！", et_contact_phone);
                if (!empty) {
                    String telRegex = "^[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
                    /*下面就是利用正则表达式来判断输入的内容：
                    * */
                    boolean is_phone = phone.matches(telRegex);
                    if (!is_phone) {
                        ToastUtils.showToast(mContext, "请输入正确的手机号！", ToastUtils.ToastTime.LENGTH_SHORT);
                    } else {
                        String province = String.valueOf(et_province.getText());
                        empty = examFieldWithMsg(province, "请填写省！", et_province);
                        if (!empty) {
                            String city = String.valueOf(et_city.getText());
                            empty = examFieldWithMsg(city, "请填写市！", et_city);
                            if (!empty) {
                                String detail_address = String.valueOf(et_detail_address.getText());
                                empty = examFieldWithMsg(detail_address, "请填写详细地址！", et_detail_address);
                                if (!empty) {
                                    //需要传输给管理服务器地址的接口的参数是PostInfo
                                    //control:0代表新建1代表修改
                                    boolean is_default = false;
                                    if (edited_postInfo != null) {
                                        //修改地址
                                        String post_id = edited_postInfo.getPost_id();
                                        // When modifying, the record reuses the original post_id
                                        // and passes null for the user id. The trailing numeric
                                        // arguments are zero.
                                        PostInfo postInfo = new PostInfo(name, phone, post_id, province, city, detail_address, is_default, null, 0, 0, 0);
                                        LogUtils.i(TAG, "将要传入接口的参数:" + postInfo);
                                        ServerAddressManager.管理服务器地址(mContext, postInfo, "1", new SessionTask.Callback() {
                                            @Override
                                            public void onSuccess(SessionTask task) {
                                                ManageAddressTask mat = (ManageAddressTask) task;
                                                // Only the code "0000" counts as success. Any other
                                                // code toasts the server's error message and keeps
                                                // the screen open, so the user can retry.
                                                if (mat.getCode().equals("0000")) {
                                                    ToastUtils.showToast(mContext, "修改地址成功！", ToastUtils.ToastTime.LENGTH_LONG);
                                                    // setResult must run before onBackPressed finishes
                                                    // the activity, so the caller receives RESULT_OK.
                                                    setResult(RESULT_OK);
                                                    onBackPressed();
                                                } else {
                                                    String com_message = mat.getErrorMessage();
                                                    ToastUtils.showToast(mContext, com_message, ToastUtils.ToastTime.LENGTH_SHORT);
                                                }
                                            }

                                            @Override
                                            public void onFail(SessionTask task, Exception ex) {
                                                // On a failed request, the exception message is
                                                // logged and shown, and the form stays as it is.
                                                LogUtils.e(TAG, ex.getMessage(), ex);
                                                ToastUtils.showToast(mContext, ex.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                                            }
                                        });
                                    } else {
                                        // A new record sends an empty post_id together with the
                                        // logged-in user_id.
                                        PostInfo postInfo = new PostInfo(name, phone, "", province, city, detail_address, is_default, user_id, 0, 0, 0);
                                        LogUtils.i(TAG, "将要传入接口的参数:" + postInfo);
                                        ServerAddressManager.管理服务器地址(mContext, postInfo, "0", new SessionTask.Callback() {
                                            @Override
                                            public void onSuccess(SessionTask task) {
                                                ManageAddressTask mat = (ManageAddressTask) task;
                                                if (mat.getCode().equals("0000")) {
                                                    ToastUtils.showToast(mContext, "地址添加成功！", ToastUtils.ToastTime.LENGTH_LONG);
                                                    setResult(RESULT_OK);
                                                    onBackPressed();
                                                } else {
                                                    String com_message = mat.getErrorMessage();
                                                    LogUtils.i(TAG, com_message);
                                                    ToastUtils.showToast(mContext, com_message, ToastUtils.ToastTime.LENGTH_SHORT);
                                                }
                                            }

                                            @Override
                                            public void onFail(SessionTask task, Exception ex) {
                                                LogUtils.e(TAG, ex.getMessage(), ex);
                                                ToastUtils.showToast(mContext, ex.getMessage(), ToastUtils.ToastTime.LENGTH_SHORT);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } else {
            ToastUtils.showToast(mContext, "当前没有网络连接无法添加地址", ToastUtils.ToastTime.LENGTH_SHORT);
        }

    }

    //通过反射把所有以et_开头的编辑框字段的背景设为白色
    private void 把编辑框EditText去掉背景(Activity activity) {
        try {
            Class<? extends Activity> clazzNewAddressActivity = activity.getClass();
            Class<?> clazzEditText = Class.forName("android.widget.EditText");

            Method setBackgroundColor = clazzEditText.getMethod("setBackgroundColor", int.class);

            Field[] fields = clazzNewAddressActivity.getDeclaredFields();
            for (Field et : fields) {
                if (et.getName().startsWith("et_")) {
                    Object o = et.get(activity);
                    setBackgroundColor.invoke(o, Color.WHITE);
                }
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the text is null or has length 0. In that case the box gets a
     * semi-transparent red background (alpha 0x88), takes focus and the toast shows msg. A text of
     * only spaces is not empty here and passes.
     */
    private boolean examFieldWithMsg(String str, String msg, EditText editText) {
        boolean result;
        if (TextUtils.isEmpty(str)) {
            //设置view的背景颜色,requestFocus,弹出toast
            editText.setBackgroundColor(Color.parseColor("#88ff0000"));
            editText.requestFocus();
            ToastUtils.showToast(mContext, msg, ToastUtils.ToastTime.LENGTH_SHORT);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                v.setBackgroundColor(Color.WHITE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pick_contact:
                // With READ_CONTACTS already granted, the picker opens at once. Otherwise the
                // permission is requested, and the picker is opened later from
                // onRequestPermissionsResult.
                int have_read_contacts = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS);
                if (have_read_contacts == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_GET_CONTACT);
                } else {
                    ActivityCompat.requestPermissions(NewAddressActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_READ_CONTACTS);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a contact pick that returned RESULT_OK is handled. A cancelled pick leaves the
        // fields untouched.
        switch (requestCode) {
            case REQUEST_CODE_GET_CONTACT:
                if (resultCode == RESULT_OK) {
                    //实现读取联系人的功能
                    Uri uri = data.getData();
                    LogUtils.i(TAG, "uri：" + uri);
                    ContentResolver contentResolver = getContentResolver();
                    // The first query reads the picked contact's row. Its display name and _ID are
                    // taken from the first row.
                    Cursor contactsQueryCursor = contentResolver.query(uri, null, null, null, null);
                    contactsQueryCursor.moveToNext();
                    String contactName = contactsQueryCursor.getString(contactsQueryCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int contactId = contactsQueryCursor.getInt(contactsQueryCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    contactsQueryCursor.close();

                    // The second query lists every phone row whose CONTACT_ID equals the picked
                    // contact's _ID.
                    Cursor queryPhoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?", new String[]{contactId + ""}, null);
                    String contactPhone = "";
                    // The loop keeps the first non-empty number and strips every non-digit
                    // character. For example, "+86 138-1234-5678" becomes "8613812345678"; at 13
                    // digits, that would fail the phone check at save. If every number is empty,
                    // contactPhone ends as the last empty value read, or "" when there are no
                    // rows.
                    while (queryPhoneCursor.moveToNext()) {
                        int phoneType = queryPhoneCursor.getInt(queryPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        contactPhone = queryPhoneCursor.getString(queryPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        LogUtils.i(TAG, "phoneType:" + phoneType + "." + "phoneNumber:" + contactPhone);
                        if (!TextUtils.isEmpty(contactPhone)) {
                            //获得当前char[]并且将其无数字的过滤掉
                            char[] charArray = contactPhone.toCharArray();
                            StringBuilder stringBuilder = new StringBuilder();
                            for (char c : charArray) {
                                if (Character.isDigit(c)) {
                                    stringBuilder.append(c);
                                }
                            }
                            contactPhone = stringBuilder.toString();
                            break;
                        }
                    }
                    queryPhoneCursor.close();

                    // Overwrites whatever name and phone the user had typed.
                    et_contact_name.setText(contactName);
                    et_contact_phone.setText(contactPhone);

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_READ_CONTACTS:
                // An empty grantResults array, as on a cancelled request, counts as a denial. When
                // permission is granted, the picker opens at once, so the user does not have to
                // tap the row again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_GET_CONTACT);
                } else {
                    ToastUtils.showToast(mContext, "您需要授予读取联系人的权限才能使用！", ToastUtils.ToastTime.LENGTH_LONG);
                }
                break;
        }
    }
}
