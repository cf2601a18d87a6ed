/*
 * Lists the answers to a community question, each with author, time, emoji-rendered content, a
 * count, a head image and a nested block of replies to that answer. Tapping an answer or one of
 * its nested replies calls the listener with the answer, the user id and name to reply to, and the
 * row position, so the listener must be set before any tap. updateWriteBackView builds the nested
 * replies: it clears its container, inflates one line per reply, colours names and shrinks the
 * date with spans. Answers with six or more replies start with five shown and a link that expands
 * to all.
 */
package com.belvetia.butler.bloodpressure.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.CommunityDetailsActivity;
import com.belvetia.butler.bloodpressure.bean.Answer;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.bean.WriteBack;
import com.belvetia.butler.bloodpressure.util.AESUtil;
import com.belvetia.butler.bloodpressure.util.EmojiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 问题详情界面   回复lv的适配器
 */
public class ReplyQuestionLvAdapter extends BaseAdapter {
    private CommunityDetailsActivity activity;  //上下文
    private List<Answer> list;      //问题回复集合
    private int praisePosition;     //点赞回复的位置
    private Answer praiseAnswer;    //点赞回复的对象
    private Question question;      //问题

    public ReplyQuestionLvAdapter(CommunityDetailsActivity activity,
                                  List<Answer> list, Question question) {
        this.activity = activity;
        this.list = list;
        this.question = question;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView.
        final Answer answer = list.get(position);
        View view = LayoutInflater.from(activity).inflate(R.layout.community_details_answer_lv_item, null);
        LinearLayout ll_answer_all = (LinearLayout) view.findViewById(R.id.ll_answer_all);
        ll_answer_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping the answer itself addresses the reply to the answer's author.
                listener.sendAnswer(answer, answer.getUser_id(), answer.getPet_name(), position);
            }
        });
        final LinearLayout ll_reply_reply = (LinearLayout) view.findViewById(R.id.ll_reply_reply);
        View line_reply_reply = view.findViewById(R.id.line_reply_reply);
        TextView nameTv = (TextView) view.findViewById(R.id.answer_lv_item_name);
        TextView DateTv = (TextView) view.findViewById(R.id.answer_lv_item_date);
        TextView ContentTv = (TextView) view.findViewById(R.id.answer_lv_item_answer_content);
        ImageView HeadIv = (ImageView) view.findViewById(R.id.answer_lv_item_head_iv);
        nameTv.setText(answer.getPet_name());
        // getTime must hold a numeric string, or Long.parseLong throws.
        DateTv.setText(AESUtil.longToShortDateTime(Long.parseLong(answer.getTime())));
        TextView Tv_community_review_count = (TextView) view.findViewById(R.id.tv_community_review_count);
        // 添加回复的回复
        if (answer.getWrite_backSize() > 0) {
            line_reply_reply.setVisibility(View.VISIBLE);
            ll_reply_reply.setVisibility(View.VISIBLE);
            int count = answer.getWrite_back().size();
            // For example, 8 replies show five plus the link, and 5 replies show all five with no
            // link.
            if (count >= 6) {//回复不少于6条
                updateWriteBackView(position, ll_reply_reply, 5);
                // The link is built in code and appended after the five reply views, at full width
                // and aligned right.
                TextView tv_more_reply = new TextView(activity);
                tv_more_reply.setText("显示更多回复...");
                tv_more_reply.setGravity(Gravity.RIGHT);
                tv_more_reply.setTextColor(activity.getResources().getColor(R.color.tab_blue));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tv_more_reply.setLayoutParams(params);
                ll_reply_reply.addView(tv_more_reply);
                tv_more_reply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Expanding rebuilds the container with every reply. Because
                        // updateWriteBackView removes all child views first, the link itself
                        // disappears. The next getView for this row shows five again.
                        updateWriteBackView(position, ll_reply_reply, answer.getWrite_back().size());
                    }
                });
            } else {
                updateWriteBackView(position, ll_reply_reply, count);
            }
        } else {
            line_reply_reply.setVisibility(View.GONE);
            ll_reply_reply.setVisibility(View.GONE);
        }

        Tv_community_review_count.setText(answer.getCount() + "");
        ContentTv.setText(EmojiUtil.getExpressionString(activity,
                answer.getContent()));

        Tv_community_review_count.setVisibility(View.VISIBLE);
        // The ImageLoader is set up with a default configuration on each row that has a portrait.
        // The image is cached in memory and on disk, shows the default portrait while loading, and
        // gets rounded corners of radius 10.
        if (!TextUtils.isEmpty(list.get(position).getHead_portrait())) {
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(activity));
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisc(true);
            builder.showImageOnLoading(R.drawable.personal_portrait);
            builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
            builder.displayer(new RoundedBitmapDisplayer(10));
            ImageLoader.getInstance().displayImage(
                    list.get(position).getHead_portrait(), HeadIv,
                    builder.build());
        } else {
            HeadIv.setImageResource(R.drawable.personal_portrait);
        }
        return view;
    }

    // 更新回复回复的视图
    private void updateWriteBackView(final int position, LinearLayout ll_reply_reply, int count) {
        // Clearing first lets this run again on the same container to change how many replies
        // show; count must not exceed the size of the reply list.
        ll_reply_reply.removeAllViews();
        final Answer answer = list.get(position);
        for (int i = 0; i < count; i++) {
            // 循环添加回复视图
            final WriteBack wb = answer.getWrite_back().get(i);
            View view = LayoutInflater.from(activity).inflate(R.layout.reply_reply_layout, null);
            LinearLayout ll_reply_reply_all = (LinearLayout) view.findViewById(R.id.ll_reply_reply_all);
            ll_reply_reply_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping a nested reply addresses the new reply to that reply's sender, not
                    // to the answer's author.
                    listener.sendAnswer(answer, wb.getFrom_user_id(), wb.getFrom_pet_name(), position);
                }
            });
            TextView tv_reply_reply = (TextView) view.findViewById(R.id.tv_reply_reply);
            SpannableStringBuilder builder;
            String str;
            // A reply addressed to the answer's author leaves out the recipient and reads "sender
            // : content   date".
            if (wb.getTo_pet_name().equals(answer.getPet_name())) {
                str = wb.getFrom_pet_name() + " : " + wb.getContent()
                        + "   " + AESUtil.longToShortDate(Long.parseLong(wb.getTime()));
            } else {
                str = wb.getFrom_pet_name() + " 回复 " + wb.getTo_pet_name() + " : " + wb.getContent()
                        + "   " + AESUtil.longToShortDate(Long.parseLong(wb.getTime()));
            }
            String date = AESUtil.longToShortDate(Long.parseLong(wb.getTime()));
            builder = new SpannableStringBuilder(EmojiUtil
                    .getExpressionString(activity, str));
            ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(R.color.tab_blue));
            // Span offsets are counted in the plain str; the sender name takes the first
            // getFrom_pet_name().length() characters.
            builder.setSpan(span, 0, wb.getFrom_pet_name().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!wb.getTo_pet_name().equals(answer.getPet_name())) {
                ForegroundColorSpan tospan = new ForegroundColorSpan(activity
                        .getResources().getColor(R.color.tab_blue));
                // " 回复 " is four characters, so the recipient starts four past the sender's end;
                // with sender "Ann" and recipient "Bo", the span covers 7 to 9.
                builder.setSpan(tospan, wb.getFrom_pet_name().length() + 4,
                        wb.getFrom_pet_name().length() + 4 + wb.getTo_pet_name().length()
                        , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ForegroundColorSpan datespan = new ForegroundColorSpan(activity
                    .getResources().getColor(R.color.community_item_time));
            AbsoluteSizeSpan datesizespan = new AbsoluteSizeSpan(20);
            // The date ends str, so it runs from str.length() minus the date's length to the end;
            // it gets the time colour and an absolute size of 20 pixels.
            builder.setSpan(datespan, str.length() - date.length(),
                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(datesizespan, str.length() - date.length(),
                    str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_reply_reply.setText(builder);
            ll_reply_reply.addView(view);
        }
    }

    // 设置Lister
    public void setOnReplyQuestionLister(OnReplyQuestionLister listener) {
        this.listener = listener;
    }

    /**
     * Null until setOnReplyQuestionLister is called.
     */
    private OnReplyQuestionLister listener;

    /**
     * id and name are the user the reply is addressed to; position is the answer's row.
     */
    public interface OnReplyQuestionLister {// 回复回调接口
        void sendAnswer(Answer answer, String id, String name, int position);
    }
}
