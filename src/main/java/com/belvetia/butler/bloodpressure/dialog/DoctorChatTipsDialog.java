/*
 * Shows a full-screen dialog that displays the given text with a single confirm button. The view
 * is built and filled in the constructor, attached in onCreate, and a tap on the button is passed
 * to the listener.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

/**
 * 医生聊天提示对话框
 */
public class DoctorChatTipsDialog extends Dialog implements View.OnClickListener{

    private View customView;
    private TextView warn_tv;
    private Button sure_btn;
    private String content;
    private Context context;

    private OnChatTipsListener listener;

    public DoctorChatTipsDialog(Context context, String content) {
        super(context, R.style.FullScreenDialog);
        this.content = content;
        this.context = context;
        // Inflating with no parent builds the view tree eagerly, so the text is already set before
        // onCreate attaches it as the content view.
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_doctor_chat_tips, null);
        sure_btn = (Button)customView.findViewById(R.id.sure_btn);
        sure_btn.setOnClickListener(this);
        warn_tv = (TextView)customView.findViewById(R.id.warn_tv);
        warn_tv.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_btn:
                // The listener must be set before the button is tapped, since it is called without
                // a null check. The dialog does not dismiss itself here; closing is left to the
                // listener.
                listener.close();
                break;
        }
    }

    public interface OnChatTipsListener {
        public void close();
    }

    /**
     * Replaces any earlier listener, so only the last one set receives the close call.
     */
    public void setOnChatTipsListener(OnChatTipsListener listener) {
        this.listener = listener;
    }
}
