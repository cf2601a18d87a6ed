/*
 * Shows one community post with its paged list of answers and lets the signed-in user reply to the
 * post or to an answer, delete their own post, open its images or link, and possibly claim a red
 * envelope after replying. The post arrives either as a serialized Question extra, which is drawn
 * at once before answers are fetched, or as an ID, in which case GetQuestionByIdTask loads it and
 * its success branch draws it and then calls getAnswers. Every background task reports to the one
 * onSuccess/onFail pair, which branches on the task's type. Reply targeting (isReplyMain,
 * replyAnswer, targetId, replyName, replayPosition) is set by header taps or sendAnswer, read when
 * send is pressed, and read again on success, where the local copy of the reply is built from
 * comment_et's current text.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.EmojiGvAdapter;
import com.belvetia.butler.bloodpressure.adapter.ReplyQuestionLvAdapter;
import com.belvetia.butler.bloodpressure.bean.Answer;
import com.belvetia.butler.bloodpressure.bean.Emoji;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.bean.RedEnvolopePeople;
import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.bean.WriteBack;
import com.belvetia.butler.bloodpressure.dialog.RedEnvolopeDialog;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.task.DeleteQuestionTask;
import com.belvetia.butler.bloodpressure.task.GetAnswerTask;
import com.belvetia.butler.bloodpressure.task.GetQuestionByIdTask;
import com.belvetia.butler.bloodpressure.task.GetRedEnvolopeTask;
import com.belvetia.butler.bloodpressure.task.ReplyCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.DisplayUtil;
import com.belvetia.butler.bloodpressure.util.EmojiUtil;
import com.belvetia.butler.bloodpressure.util.LoadImageUtil;
import com.belvetia.butler.bloodpressure.view.ImageViewerDialog;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class CommunityDetailsActivity extends BaseActivity implements SessionTask.Callback, XListView.IXListViewListener, View.OnClickListener, ReplyQuestionLvAdapter.OnReplyQuestionLister {

    /**
     * Pull-to-refresh list of answers; headerView is added as its header, so the post body scrolls
     * with the answers.
     */
    private XListView raiseQuestionLv;
    private GetAnswerTask getAnswerTask;
    private GetRedEnvolopeTask getRedEnvolopeTask;
    private DeleteQuestionTask deleteQuestionTask;
    /**
     * 1-based answer page; set to 1 by getAnswers and onRefresh, raised by onLoadMore and lowered
     * again in onFail when a later page fails.
     */
    private int page = 1;
    private ReplyQuestionLvAdapter adapter = null;
    /**
     * Backing list shared with the adapter: replaced on page 1, appended on later pages, and given
     * local replies so they show before any refresh.
     */
    private List<Answer> allList = new ArrayList<Answer>();
    private TextView contentTv, send_btn;
    private ImageView headIv;
    private TextView nameTv, community_delete_tv;
    private TextView dateTv, bt_accessory;
    private LinearLayout contentIvsLayout, web_layout;
    private RelativeLayout all_layout;
    private TextView community_head_title_tv;
    private ImageView community_head_share_iv;
    /**
     * Built in updateImagesLayout; index i matches the tag "Iv" + i and the entry i of ivPaths
     * that onClick opens.
     */
    private ImageView[] contentIvs;
    /**
     * Null or "0" after reading the intent means no ID was passed, so the serialized question
     * extra is used instead.
     */
    private String questionId = "0";
    private List<String> ivPaths;
    private EditText comment_et;
    private ImageButton express_ib;
    private List<Emoji> emojiList;
    private GridView emoji_gv;
    private GetQuestionByIdTask mGetQuestionByIdTask;
    private ReplyCommunityQuestionTask replyCommunityQuestionTask;
    private String targetId;
    private String hintStr;
    private Question question;
    private Answer replyAnswer;
    /**
     * Decremented before each locally added answer, so those answers get ids -1, -2 and so on.
     */
    private int temp_id = 0;
    /**
     * True while the emoji grid is shown in place of the soft keyboard.
     */
    private boolean isShowEmoji = false;
    private InputMethodManager manager;
    /**
     * True sends a type "1" reply to the post; false sends a type "2" reply to the answer chosen
     * in sendAnswer.
     */
    private boolean isReplyMain = true;
    private View headerView;
    private String skip_type;
    private UserInfo mUserInfo;
    /**
     * Index in allList of the answer being replied to; the success branch appends the local
     * write-back there.
     */
    private int replayPosition = 0;
    public static int RETCOUNT_CODE = 1001;
    private LinearLayout ll_reply;
    private String replyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_details);
        DisplayUtil.initSystemBar(this);
        // Used to hide or toggle the soft keyboard when switching between keyboard, emoji grid and
        // reply target.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        emoji_gv = (GridView) findViewById(R.id.emoji_gv);
        comment_et = (EditText) findViewById(R.id.comment_et);
        send_btn = (TextView) findViewById(R.id.send_btn);


        // The same emoji list feeds the grid adapter and the item click handler, which reads
        // entries back from the adapter.
        emojiList = EmojiUtil.initEmoji();
        emoji_gv.setAdapter(new EmojiGvAdapter(this, emojiList));


        express_ib = (ImageButton) findViewById(R.id.express_ib);
        express_ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between emoji grid and keyboard, and swaps the button icon so it shows the
                // mode the next tap switches to.
                if (isShowEmoji == false) {
                    isShowEmoji = true;
                    express_ib.setBackgroundResource(R.drawable.keyboard_icon);
                    emoji_gv.setVisibility(View.VISIBLE);
                    manager.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
                } else {
                    isShowEmoji = false;
                    express_ib.setBackgroundResource(R.drawable.expression_icon);
                    emoji_gv.setVisibility(View.GONE);
                    // toggleSoftInput, not show, brings the keyboard back after the grid was used;
                    // it depends on the keyboard being hidden at that moment.
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });


        // Inflated without a parent, so its child views are looked up on headerView rather than on
        // the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.community_details_header_view, null);

        contentTv = (TextView) headerView.findViewById(R.id.community_details_content);
        contentIvsLayout = (LinearLayout) headerView.findViewById(R.id.content_ivs);
        community_head_share_iv = (ImageView) headerView.findViewById(R.id.community_head_share_iv);
        community_head_title_tv = (TextView) headerView.findViewById(R.id.community_head_title_tv);
        dateTv = (TextView) headerView.findViewById(R.id.community_details_date);
        nameTv = (TextView) headerView.findViewById(R.id.community_details_name);
        headIv = (ImageView) headerView.findViewById(R.id.community_details_head);
        community_delete_tv = (TextView) headerView.findViewById(R.id.community_delete_tv);
        web_layout = (LinearLayout) headerView.findViewById(R.id.web_layout);
        // Opens the post's link in CommonWebViewActivity; question is read at tap time, when the
        // header has been filled.
        web_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityDetailsActivity.this, CommonWebViewActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("url", question.getLink_url());
                startActivity(intent);
            }
        });
        bt_accessory = (TextView) findViewById(R.id.bt_accessory);

        raiseQuestionLv = (XListView) findViewById(R.id.raise_question_lv);
        raiseQuestionLv.setPullLoadEnable(true);
        raiseQuestionLv.setPullRefreshEnable(true);
        raiseQuestionLv.setXListViewListener(this);
        raiseQuestionLv.addHeaderView(headerView);
        // The presence of a non-"0" ID decides whether the post is loaded from the server or taken
        // from the intent.
        questionId = getIntent().getStringExtra("questionID");
        if (questionId == null || questionId.equals("0")) {
            question = (Question) getIntent().getSerializableExtra("question");
            if (question == null) {
                // Returning here also skips every listener set below and the mUserInfo lookup, so
                // the screen stays inert.
                return;
            }
            skip_type = question.getSkip_type();
            // Skip type "0" marks a plain post shown with its images; any other value shows the
            // link card with title and icon instead.
            if (question.getSkip_type().equals("0")) {
                bt_accessory.setVisibility(View.GONE);
                web_layout.setVisibility(View.GONE);
            } else {
                web_layout.setVisibility(View.VISIBLE);
                bt_accessory.setVisibility(View.GONE);
                bt_accessory.setText(question.getButton_name());
                bt_accessory.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Only skip type 2 acts: it returns RESULT_OK to the caller and closes; a
                        // non-numeric value throws NumberFormatException.
                        int flag = (Integer.parseInt(question.getSkip_type()));
                        switch (flag) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            // From here questionId comes from the question itself, so answer loads and replies use
            // the post's own id.
            questionId = question.getId();
            if (skip_type.equals("0")) {
                contentTv.setText(question.getQuestion());
                updateImagesLayout();
            } else {
                contentTv.setText(question.getQuestion());
                community_head_title_tv.setText(question.getButton_name());
                LoadImageUtil.displayImage(question.getIcon_url(), community_head_share_iv, this,
                        R.drawable.ic_launcher);
            }
            nameTv.setText(question.getPet_name());
            // The time string is parsed as a long here; the ID path formats it with shortDateTime
            // instead.
            dateTv.setText(AESUtil.longToShortDateTime(Long.parseLong(question.getTime())));
            // The delete action appears only when the post's user id, as a string, equals the
            // stored "key_user_id".
            if (String.valueOf(question.getUser_id()).equals(GlobalValueManager.getInstance(this).getString(this, "key_user_id"))) {
                community_delete_tv.setVisibility(View.VISIBLE);
                community_delete_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteCommunity();
                    }
                });
            }
            // When displayRoundImage returns false the default portrait is set in place of the
            // loading image.
            if (!LoadImageUtil.displayRoundImage(question.getHead_portrait(), headIv, this,
                    R.drawable.bkg_image_loading, 10)) {
                headIv.setImageResource(R.drawable.personal_portrait);
            }

            // The hint "@name:" tells the user whom the next reply goes to; it is reset after each
            // successful reply target change.
            hintStr = "@" + question.getPet_name() + ":";
            comment_et.setHint(hintStr);
            getAnswers();
        } else {
            getQuestion();
        }
        // Tapping the post header switches the reply target back to the post; it does nothing
        // until question is set.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tapping the header replies to the question itself
                if (question == null) {
                    return;
                }
                hintStr = "@" + question.getPet_name() + ":";
                comment_et.setHint(hintStr);
                isReplyMain = true;
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Touching the text field hides the emoji grid; returning false lets the EditText still
        // take focus and place the cursor.
        comment_et.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emoji_gv.setVisibility(View.GONE);
                isShowEmoji = false;
                express_ib.setBackgroundResource(R.drawable.expression_icon);
                return false;
            }
        });
        send_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Signed-out users get the login dialog instead of a request.
                if (GlobalValueManager.getInstance(CommunityDetailsActivity.this).getBoolean(CommunityDetailsActivity.this,
                        "key_is_login")) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Empty text shows a toast and sends nothing.
                    if (comment_et.getText().toString().length() <= 0) {
                        Toast.makeText(CommunityDetailsActivity.this, "\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isReplyMain == true) {
                            map.put("type", "1");
                            map.put("question_id", "" + questionId);
                            map.put("content", comment_et.getText().toString());
                        } else {
                            map.put("type", "2");
                            map.put("question_id", "" + questionId);
                            map.put("content", comment_et.getText().toString());
                            // replyAnswer and targetId come from the last sendAnswer call.
                            map.put("answer_id", "" + replyAnswer.getAnswer_id());
                            map.put("target_id", targetId);
                            // A null or empty target id stops the send with a toast, after the map
                            // is filled but before any task starts.
                            if (targetId == null || targetId.length() <= 0) {
                                Toast.makeText(CommunityDetailsActivity.this, "\u81ea\u5df1\u4e0d\u80fd\u56de\u590d\u81ea\u5df1", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // At most one reply task runs; a tap while one is running is dropped
                        // without feedback.
                        if (replyCommunityQuestionTask == null
                                || replyCommunityQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
                            replyCommunityQuestionTask = new ReplyCommunityQuestionTask(CommunityDetailsActivity.this,
                                    map);
                            replyCommunityQuestionTask.setCallback(CommunityDetailsActivity.this);
                            replyCommunityQuestionTask.setShowProgressDialog(true);
                            replyCommunityQuestionTask.execute();
                        }
                    }
                } else {
                    userLoginDialog(1);
                }
            }
        });

        emoji_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Emoji emoji = (Emoji) parent.getItemAtPosition(position);
                // The "[delete]" entry acts as a backspace; every other entry appends its face
                // span to the end of the text.
                if (!emoji.getName().equals("[delete]")) {
                    SpannableString spannableString = EmojiUtil.addFace(CommunityDetailsActivity.this,
                            emoji.getId(), emoji.getName());
                    comment_et.append(spannableString);
                } else {
                    // remove a whole "[...]" emoji token, otherwise a single character
                    int selection = comment_et.getSelectionStart();
                    String text = comment_et.getText().toString();
                    // With the cursor at position 0 there is nothing to delete, so the tap is
                    // ignored.
                    if (selection > 0) {
                        // substring(selection - 1) runs to the end of the text, so it equals "]"
                        // only when the cursor sits right after a final "]". Example: "hi[smile]"
                        // with the cursor at 9 gives "]", lastIndexOf("[") is 2, and delete(2, 9)
                        // leaves "hi"; with the cursor elsewhere one character before it is
                        // removed.
                        String text2 = text.substring(selection - 1);
                        if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
                            int start = text.lastIndexOf("[");
                            int end = selection;
                            comment_et.getText().delete(start, end);
                        } else {
                            comment_et.getText().delete(selection - 1, selection);
                        }
                    }
                }
            }
        });
        // The first stored user supplies the name and portrait for locally shown replies.
        if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
            mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on each resume so a login made on another screen is picked up before the next
        // reply succeeds.
        if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
            mUserInfo = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
        }
    }

    /**
     * Asks for confirmation first; only the positive button starts DeleteQuestionTask, and the
     * negative button just dismisses the dialog.
     */
    private void deleteCommunity() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A confirm while a delete is already running is ignored.
                if (deleteQuestionTask == null || deleteQuestionTask.getStatus() != AsyncTask.Status.RUNNING) {
                    deleteQuestionTask = new DeleteQuestionTask(CommunityDetailsActivity.this, question.getId());
                    deleteQuestionTask.setCallback(CommunityDetailsActivity.this);
                    deleteQuestionTask.setShowProgressDialog(true);
                    deleteQuestionTask.execute();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_hint));
        builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8be5\u6570\u636e\uff1f");
        builder.setPositiveButton("\u786e\u5b9a", listener);
        builder.setNegativeButton("\u53d6\u6d88", null);
        builder.show();
    }

    /**
     * Rebuilds the image strip from question.getImg(): one full-width ImageView per image with a
     * 10-pixel top margin, loaded from the big image path. Each view is tagged "Iv" + i and uses
     * the activity as click listener, so onClick can recover its index; an empty image list leaves
     * the strip empty.
     */
    private void updateImagesLayout() {
        // Cleared first so a second call does not stack images from an earlier draw.
        contentIvsLayout.removeAllViews();
        if (!question.getImg().isEmpty()) {
            ivPaths = new ArrayList<String>();
            contentIvs = new ImageView[question.getImg().size()];
            for (int i = 0; i < contentIvs.length; i++) {
                ivPaths.add(question.getImg().get(i).getImage_big());
                LinearLayout.LayoutParams contentIvParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentIvParams.setMargins(0, 10, 0, 0);
                contentIvs[i] = new ImageView(this);
                contentIvs[i].setLayoutParams(contentIvParams);
                contentIvsLayout.addView(contentIvs[i]);
                LoadImageUtil.displayImage(question.getImg().get(i).getImage_big(), contentIvs[i], this,
                        R.drawable.bkg_image_loading);
                contentIvs[i].setTag("Iv" + i);
                contentIvs[i].setOnClickListener(this);
            }
        }
    }

    /**
     * Starts the first page of answers, ten per page; a request already running is left alone and
     * no new one starts.
     */
    private void getAnswers() {
        if (getAnswerTask == null || getAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
            page = 1;
            getAnswerTask = new GetAnswerTask(CommunityDetailsActivity.this, "" + questionId, "" + page);
            getAnswerTask.setCallback(this);
            getAnswerTask.setCountPerPage(10);
            getAnswerTask.execute();
        }
    }

    /**
     * Loads the post by id with a progress dialog; its success branch draws the header and then
     * calls getAnswers.
     */
    private void getQuestion() {
        if (mGetQuestionByIdTask == null || mGetQuestionByIdTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetQuestionByIdTask = new GetQuestionByIdTask(this, questionId);
            mGetQuestionByIdTask.setCallback(this);
            mGetQuestionByIdTask.setShowProgressDialog(true);
            mGetQuestionByIdTask.execute();
        }
    }

    /**
     * Same request as getAnswers but without a progress dialog, since the list shows its own
     * refresh indicator.
     */
    @Override
    public void onRefresh() {
        if (getAnswerTask == null || getAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
            page = 1;
            getAnswerTask = new GetAnswerTask(CommunityDetailsActivity.this, "" + questionId, "" + page);
            getAnswerTask.setCallback(this);
            getAnswerTask.setShowProgressDialog(false);
            getAnswerTask.setCountPerPage(10);
            getAnswerTask.execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (getAnswerTask == null || getAnswerTask.getStatus() != AsyncTask.Status.RUNNING) {
            // If no first page has arrived yet (no adapter), load more asks for page 1 instead of
            // advancing.
            page = adapter == null ? 1 : page + 1;
            getAnswerTask = new GetAnswerTask(CommunityDetailsActivity.this, "" + questionId, "" + page);
            getAnswerTask.setCallback(this);
            getAnswerTask.setShowProgressDialog(false);
            getAnswerTask.setCountPerPage(10);
            getAnswerTask.execute();
        }
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both indicators are stopped for every task type, as this handler serves all tasks.
        raiseQuestionLv.stopLoadMore();
        raiseQuestionLv.stopRefresh();
        if (task instanceof GetAnswerTask) {
            // Read from the field, which refers to the latest answer task that reported here.
            List<Answer> list = getAnswerTask.getAnswerList();
            if (list == null) {
                return;
            }
            if (page == 1) {
                // Load more stays enabled only when a full page of ten came back; seven answers,
                // for example, turn it off.
                raiseQuestionLv.setPullLoadEnable(list.size() >= 10);
                allList.clear();
                allList.addAll(list);
                // A new adapter is made for each first page and is given question for drawing the
                // answers.
                adapter = new ReplyQuestionLvAdapter(this, allList, question);
                adapter.setOnReplyQuestionLister(this);
                raiseQuestionLv.setAdapter(adapter);
            } else {
                allList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else if (task instanceof GetQuestionByIdTask) {
            // Any code other than "0000" is ignored, leaving the header empty and no answers
            // loaded.
            if (mGetQuestionByIdTask.getCommonStruct().getCode().equals("0000")) {
                question = mGetQuestionByIdTask.getQuestion();
                skip_type = question.getSkip_type();
                if (skip_type.equals("0")) {
                    web_layout.setVisibility(View.GONE);
                    contentTv.setText(question.getQuestion());
                    updateImagesLayout();
                } else {
                    contentTv.setText(question.getQuestion());
                    web_layout.setVisibility(View.VISIBLE);
                    community_head_title_tv.setText(question.getButton_name());
                    LoadImageUtil.displayImage(question.getIcon_url(), community_head_share_iv, this,
                            R.drawable.ic_launcher);
                }
                nameTv.setText(question.getPet_name());
                dateTv.setText(AESUtil.shortDateTime(question.getTime()));

                hintStr = "@" + question.getPet_name() + ":";
                comment_et.setHint(hintStr);
                if (!LoadImageUtil.displayRoundImage(question.getHead_portrait(), headIv, this,
                        R.drawable.bkg_image_loading, 10)) {
                    headIv.setImageResource(R.drawable.personal_portrait);
                }
                // Answers are requested only once the post is known, since the adapter needs
                // question.
                getAnswers();
            }
        } else if (task instanceof DeleteQuestionTask) {
            // On success the "key_new_community_delete" flag is set for other screens to read, and
            // this screen closes.
            if (deleteQuestionTask.getResultStatus().getCode().equals("0000")) {
                Toast.makeText(this, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
                GlobalValueManager.getInstance(this).setBoolean(this, "key_new_community_delete", true);
                finish();
            } else {
                Toast.makeText(this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof ReplyCommunityQuestionTask) {
            if (replyCommunityQuestionTask.getCommonStructResult().getCode().equals("0000")) {
                if (isReplyMain == true) {
                    // show the new answer locally with a temporary negative id
                    Answer ans = new Answer();
                    ans.setContent(comment_et.getText().toString());
                    ans.setCount("0");
                    ans.setAnswer_id("" + (--temp_id));
                    ans.setPet_name(mUserInfo.pet_name);
                    ans.setHead_portrait(mUserInfo.head_portrait);
                    ans.setTime("" + System.currentTimeMillis() / 1000);
                    allList.add(0, ans);
                    adapter.notifyDataSetChanged();
                } else {
                    WriteBack wb = new WriteBack();
                    wb.setContent(comment_et.getText().toString());
                    wb.setTime("" + System.currentTimeMillis() / 1000);
                    wb.setFrom_pet_name(mUserInfo.pet_name);
                    wb.setTo_pet_name(replyName);
                    wb.setFrom_user_id(GlobalValueManager.getInstance(this).getString(this, "key_main_id"));
                    // The write-back is added to the answer at replayPosition; its list is created
                    // and attached when the answer had none.
                    List<WriteBack> list = allList.get(replayPosition).getWrite_back();
                    if (list == null) {
                        list = new ArrayList<WriteBack>();
                        allList.get(replayPosition).setWrite_back(list);
                    }
                    list.add(wb);
                    adapter.notifyDataSetChanged();
                }
                // Clears the input and returns to replying to the post, with the emoji grid and
                // keyboard hidden.
                comment_et.setText("");
                emoji_gv.setVisibility(View.GONE);
                isShowEmoji = false;
                isReplyMain = true;
                express_ib.setBackgroundResource(R.drawable.expression_icon);
                manager.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
                Toast.makeText(this, "\u56de\u590d\u6210\u529f", Toast.LENGTH_SHORT).show();
                // Flags that the comment count changed, for other screens to read.
                GlobalValueManager.getInstance(CommunityDetailsActivity.this).setBoolean(this,
                        "key_new_community_comment_count", true);
                // A red-envelope request of type "3" follows only when "key_is_have_red_flag" is
                // set and no such request is running.
                if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_have_red_flag")) {
                    if (getRedEnvolopeTask == null || getRedEnvolopeTask.getStatus() != AsyncTask.Status.RUNNING) {
                        HashMap<String, String> redMap = new HashMap<String, String>();
                        redMap.put("type", "3");
                        redMap.put("args_id", "");
                        getRedEnvolopeTask = new GetRedEnvolopeTask(this, "getHongBao", redMap);
                        getRedEnvolopeTask.setCallback(this);
                        getRedEnvolopeTask.setShowProgressDialog(true);
                        getRedEnvolopeTask.execute();
                    }
                }
            } else {
                Toast.makeText(this, "\u56de\u590d\u5931\u8d25\u6216\u4e0d\u80fd\u56de\u590d\u81ea\u5df1", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof GetRedEnvolopeTask) {
            String state = getRedEnvolopeTask.getCommonStruct().getCommonMap().get("state");
            // State "1" opens the envelope dialog; flag 1 from it opens the result screen with the
            // list, amount and url for request code 1, flag 2 just closes it.
            if (state.equals("1")) {
                final RedEnvolopeDialog dialog = new RedEnvolopeDialog(this, "3", "");
                dialog.show();
                dialog.setOnRedDialogListener(new RedEnvolopeDialog.OnRedDialogListener() {
                    @Override
                    public void getFlag(int flag, List<RedEnvolopePeople> list, String money, String url) {
                        if (flag == 1) {
                            Intent intent = new Intent(CommunityDetailsActivity.this, RedEnvolopeResultActivity.class);
                            intent.putExtra("repList", (Serializable) list);
                            intent.putExtra("money", money);
                            intent.putExtra("url", url);
                            startActivityForResult(intent, 1);
                            dialog.cancel();
                        } else if (flag == 2) {
                            dialog.cancel();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        // Indicators are stopped for any failing task, as in onSuccess.
        raiseQuestionLv.stopLoadMore();
        raiseQuestionLv.stopRefresh();
        // Rolls back the page so the next load more asks for the same page again; a failed page 3
        // leaves page at 2, and the next load more requests 3.
        if (task instanceof GetAnswerTask && page > 1) {
            page--;
        }
        // TException and AException messages are shown directly, and for these the task-specific
        // branches below are not reached.
        if (e instanceof TException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof GetQuestionByIdTask) {
        } else if (task instanceof DeleteQuestionTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, "\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof ReplyCommunityQuestionTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(this, "\u56de\u590d\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the screen.
     */
    public void finish(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        // image tags are "Iv" + index
        int id = Integer.parseInt(v.getTag().toString().substring(2));
        ImageViewerDialog dialog = new ImageViewerDialog(this, ivPaths, id);
        dialog.show();
    }

    @Override
    public void sendAnswer(Answer answer, String targetId, String name, int position) {
        isReplyMain = false;
        replyAnswer = answer;
        replayPosition = position;
        this.replyName = name;
        this.targetId = targetId;
        hintStr = "@" + name + ":";
        comment_et.setHint(hintStr);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
