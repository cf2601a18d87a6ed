/*
 * Shows the text passed in the "content" argument and colours every run that starts with 【 and
 * ends with 】 deep blue, including both brackets. The whole text is processed once, when the view
 * is created.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 拿文本内容进行处理
 * 
 *
 */
public class TextContentFragment extends Fragment{
    private TextView tv_content;
    
    private String content;
    
    private Context mContext;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The host activity, used here only to resolve the colour resource.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.text_content_fragment, container, false);
        initViews(view);
        return view;
    }
    
    private void initViews(View view){
        tv_content = (TextView)view.findViewById(R.id.tv_zuyu_content);
        // The fragment must be created with arguments holding a non-null "content" string;
        // otherwise building the SpannableString or reading its length fails.
        content = getArguments().getString("content");
        SpannableString ss = new SpannableString(content);
        //接受传过来的文本，获取每个关键词的起始位置，设置字体颜色
        for (int i = 0; i < content.length();) {
            // Both brackets are searched from the same index i. For "a【b】c【d】": the first pass
            // finds 1 and 3, colours 1..4 and sets i to 4; the second finds 5 and 7, colours 5..8
            // and sets i to 8; the third finds neither and stops.
            int start = content.indexOf("【", i);
            int end = content.indexOf("】", i);
            if(start >= 0 && end >= 0){
                // end + 1 makes the closing bracket part of the span, because the end index is
                // exclusive.
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.deep_blue)), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = end + 1; 
            }else{
                // The loop stops as soon as either bracket is missing, so a trailing 【 with no
                // closing 】 stays uncoloured.
                break;
            }
        }
        tv_content.setText(ss);
    }
}
