/*
 * Collects a star rating and a written comment in a full-screen dialog and passes them to
 * OnClickCommentDialogListener. The constructor inflates the layout and attaches anonymous click
 * handlers directly to both buttons. Confirm validates the rating first and then the text, and
 * shows a toast for the first check that fails. The listener is called only when both checks pass,
 * and it must be set before confirm is tapped. Cancel just cancels the dialog.
 */
package com.belvetia.butler.bloodpressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;

public class HealthTherapyCommentDialog extends Dialog implements View.OnClickListener{
    private View customView;
    private Context context;
    private Button sureBtn;
    private Button cancleBtn;
    private EditText etComment;
    private RatingBar rb;
    private OnClickCommentDialogListener onClickCommentDialogListener;
    public HealthTherapyCommentDialog(Context context){
        super(context, R.style.FullScreenDialog);
        this.context = context;
        customView = LayoutInflater.from(context).inflate(R.layout.dialog_health_comment, null);
        sureBtn = (Button) customView.findViewById(R.id.bt_health_dialog_confirm);
        cancleBtn = (Button) customView.findViewById(R.id.bt_health_dialog_cancel);
        etComment=(EditText) customView.findViewById(R.id.et_comment);
        rb=(RatingBar) customView.findViewById(R.id.comment_rating_bar);

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of exactly 0 means no star was chosen. Any nonzero rating passes this
                // check.
                if (rb.getRating()==0){
                    Toast.makeText(context,"评论等级不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // Whitespace is trimmed only for this check. For example, "  ok " passes, and
                    // the untrimmed text is what the listener receives, together with the float
                    // rating.
                    if (etComment.getText().toString().trim().length()>0){
                        // The dialog stays open after a valid submit; dismissing it is left to the
                        // listener.
                        onClickCommentDialogListener.getComment(etComment.getText().toString(),rb.getRating());
                    }else {
                        Toast.makeText(context,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customView);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_health_dialog_confirm:
                break;
            case R.id.bt_health_dialog_cancel:
                break;
        }
    }

    public void setOnClickCommentDialogListener(OnClickCommentDialogListener onClickCommentDialogListener){
        this.onClickCommentDialogListener=onClickCommentDialogListener;
    }

    public interface OnClickCommentDialogListener{
        void getComment(String comment,float rating);
    }

}
