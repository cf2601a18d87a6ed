/*
 * Dialog-style picker. It reads a "title" and an "@"-separated "list" from the starting intent and
 * shows one RadioButton per option. Tapping an option returns its text under "display" with
 * RESULT_OK and finishes. initViews runs after setContentView because it looks up views in that
 * layout.
 */
package com.belvetia.BloodPressure.ui.activity.drugbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;

import java.util.ArrayList;
import java.util.List;

public class DrugDialogActivity extends Activity{   
	private LinearLayout llDialog;
	private TextView tvTitle;
	private String title="";
	public List<String> mList=new ArrayList<String>();   
	   
    @Override   
    protected void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        //去掉Dialog的标题栏   
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        setContentView(getLayout());   
        initViews(); 
    } 
    
    protected int getLayout() {
		return R.layout.activity_drug_dialog;
	}
    
    public void getList(){
    	//接受的dialog内容包括title（标题）和list（弹窗选项，以@分隔）
    	Intent intent=getIntent();
    	String str=intent.getStringExtra("list");
    	title=intent.getStringExtra("title"); 	 
    	// For example, "a@b@c" gives three options. String.split drops trailing empty pieces, so
    	// "a@b@" gives two.
    	String[] strlist=str.split("@");
    	for(int i=0;i<strlist.length;i++)
    		mList.add(strlist[i]);
    }
    
    protected void initViews() {
    	getList();
    	tvTitle=(TextView) findViewById(R.id.tv_remind_drugdialog);
    	// Without a title extra, the layout's own title text stays.
    	if (title!=null && !TextUtils.isEmpty(title))
    		tvTitle.setText(title);
    	
    	llDialog=(LinearLayout) findViewById(R.id.ll_drug_dialog);   	
    	final RadioGroup radioGroup=new RadioGroup(this);
    	
    	for(int i=0;i<mList.size();i++)
    	{
    		final RadioButton button=new RadioButton(this);
    		button.setText(mList.get(i));
    		button.setTextColor(Color.BLACK);
    		// The tag holds the option index, which the click handler uses to read the text back
    		// from mList.
    		button.setTag(i);

    		button.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent it=new Intent();
					Bundle b=new Bundle();
					//根据按钮的tag（选项序号）找到对应的选项
					String display=mList.get((Integer)(button.getTag()));
					b.putString("display", display);  
					it.putExtras(b);
					DrugDialogActivity.this.setResult(RESULT_OK, it);
					DrugDialogActivity.this.finish();					
				}
    		});
    		// All buttons go into one RadioGroup, which is then added to ll_drug_dialog.
    		radioGroup.addView(button);
    	}
    	llDialog.addView(radioGroup);
    }
   
}
