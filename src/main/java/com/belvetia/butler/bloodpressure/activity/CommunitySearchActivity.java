/*
 * Lets the user search community questions, either by typing a keyword or by tapping a hot keyword
 * from two category grids, and shows the paged results in a pull-to-refresh list. A hot-keyword
 * task fills the grids at startup. Every search builds a GetCommunityQuestionTask from a
 * keyword-and-page map, and the shared onSuccess/onFail callbacks swap the grids for the list and
 * then replace or append results. The fields page and keyWord carry the current query from the
 * first search to load-more and refresh. mSearchQuestionTask marks the one search whose results
 * are accepted.
 */
package com.belvetia.butler.bloodpressure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.CommunityNewLvAdapter;
import com.belvetia.butler.bloodpressure.adapter.CommunitySearchGvAdapter;
import com.belvetia.butler.bloodpressure.bean.CommunityCate;
import com.belvetia.butler.bloodpressure.bean.KeyWord;
import com.belvetia.butler.bloodpressure.bean.Question;
import com.belvetia.butler.bloodpressure.piccamera.FileUtils;
import com.belvetia.butler.bloodpressure.task.GetCommunityQuestionTask;
import com.belvetia.butler.bloodpressure.task.GetHotKeywordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class CommunitySearchActivity extends BaseActivity implements SessionTask.Callback,
        XListView.IXListViewListener{

    public static int REQUEST_QUESTION_DETAILS = 1002;

    /**
     * Most recently started search. onSuccess compares tasks by identity, so results from an older
     * search that finishes later are ignored.
     */
    private GetCommunityQuestionTask mSearchQuestionTask;
    private GetHotKeywordTask getHotKeywordTask;

    private LinearLayout search_all_layout;
    private TextView bt_search ;
    private EditText contentEt;
    /**
     * Keyword of the last submitted search. onLoadMore reuses this value rather than the text box,
     * so editing the box without searching keeps further pages on the old query.
     */
    private String keyWord ;
    /**
     * 1-based number of the last requested page. Each new search resets it to 1, and onFail steps
     * it back when a later page fails.
     */
    private int page ;
    /**
     * Results shown so far. A page-1 success replaces this list and later pages append to it, so
     * the adapter must hold this same list object.
     */
    private List<Question> mList = new ArrayList<Question>();
    private CommunityNewLvAdapter communityLvAdapter = null;
    private int clickPosition = 0;

    private LinearLayout gv_layout;
    private TextView category_one_tv;
    private TextView category_two_tv;
    private GridView one_category_gv ;
    private GridView two_category_gv;
    private XListView search_community_lv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);
        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(),0);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs the search again when the box has text but no results are held. An empty box leaves
        // the keyword grids showing.
        if(mList.isEmpty() && contentEt.getText().toString().length() > 0){
            onRefresh();
        }
    }


    public void init() {
        gv_layout = (LinearLayout) findViewById(R.id.gv_layout);
        category_one_tv = (TextView) findViewById(R.id.category_one_tv);
        category_two_tv = (TextView) findViewById(R.id.category_two_tv);
        one_category_gv = (GridView) findViewById(R.id.one_category_gv);
        two_category_gv = (GridView) findViewById(R.id.two_category_gv);

        search_community_lv = (XListView)findViewById(R.id.search_community_lv);

        // Pull-down calls onRefresh, which starts a fresh page-1 search, and pull-up calls
        // onLoadMore, which fetches the next page.
        search_community_lv.setXListViewListener(this);
        search_community_lv.setPullLoadEnable(true);
        search_community_lv.setPullRefreshEnable(true);
        search_community_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickPosition = position;
                Question question = (Question) parent.getItemAtPosition(position);
                jumpToDetail(question);

            }
        });

        contentEt = (EditText) findViewById(R.id.search_et);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any text switches the button to its search label. Clearing the box brings back
                // the keyword grids, hides the results and turns the button into cancel, which
                // closes the screen.
                if (s.length() > 0) {
                    bt_search.setText(R.string.search_string);
                }else{
                    gv_layout.setVisibility(View.VISIBLE);
                    bt_search.setText(R.string.cancle_string);
                    search_community_lv.setVisibility(View.GONE);

                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        bt_search = (TextView)findViewById(R.id.bt_search);
        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as a mode flag: a tap searches only when the label
                // equals this literal, and any other label finishes the activity.
                if(bt_search.getText().equals("搜索")){
                    searchQuestion();
                }else{
                    finish();
                }
            }
        });

        // Hot keywords load once at creation with a progress dialog, and their result arrives in
        // onSuccess, which fills the two grids.
        getHotKeywordTask = new GetHotKeywordTask(this);
        getHotKeywordTask.setCallback(this);
        getHotKeywordTask.setShowProgressDialog(true);
        getHotKeywordTask.execute();


        one_category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped keyword starts a new search from page 1. Setting the box text also
                // flips the button to its search label through the text watcher.
                page = 1;
                KeyWord kw = (KeyWord) parent.getItemAtPosition(position);
                keyWord = kw.getKeyword();
                contentEt.setText(keyWord);
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("keyword",keyWord);
                map.put("page",page+"");
                mSearchQuestionTask = new GetCommunityQuestionTask(CommunitySearchActivity.this,"searchQuestion",map);
                mSearchQuestionTask.setCallback(CommunitySearchActivity.this);
                mSearchQuestionTask.setShowProgressDialog(true);
                mSearchQuestionTask.setCountPerPage(10);
                mSearchQuestionTask.execute();
            }
        });

        // Same flow as the first grid, for the second category's keywords.
        two_category_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 1;
                KeyWord kw = (KeyWord) parent.getItemAtPosition(position);
                keyWord = kw.getKeyword();
                contentEt.setText(keyWord);
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("keyword",keyWord);
                map.put("page",page+"");
                mSearchQuestionTask = new GetCommunityQuestionTask(CommunitySearchActivity.this,"searchQuestion",map);
                mSearchQuestionTask.setCallback(CommunitySearchActivity.this);
                mSearchQuestionTask.setShowProgressDialog(true);
                mSearchQuestionTask.setCountPerPage(10);
                mSearchQuestionTask.execute();
            }
        });




    }

    private void jumpToDetail(Question question) {
        Intent intent = new Intent(this,CommunityDetailsActivity.class);
        intent.putExtra("question",question);
        startActivity(intent);
    }

    private void searchQuestion(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
        // An empty box only shows a hint toast. No task starts, and page and keyWord keep their
        // previous values.
        if (contentEt.getText().toString().length() > 0) {
            page=1;
            keyWord = contentEt.getText().toString();
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("keyword",keyWord);
            map.put("page",page+"");
            mSearchQuestionTask = new GetCommunityQuestionTask(this,"searchQuestion",map);
            mSearchQuestionTask.setCallback(this);
            mSearchQuestionTask.setShowProgressDialog(true);
            mSearchQuestionTask.setCountPerPage(10);
            mSearchQuestionTask.execute();
        }else{
            Toast.makeText(this,"请输入关键字之后在搜索哦",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadMore(){
        // Requests the next page of the same keyword without a progress dialog. For example, after
        // pages 1 and 2 page becomes 3, and onFail puts it back to 2 if this request fails.
        page++;
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("keyword",keyWord);
        map.put("page",page+"");
        mSearchQuestionTask = new GetCommunityQuestionTask(this,"searchQuestion",map);
        mSearchQuestionTask.setCallback(this);
        mSearchQuestionTask.setShowProgressDialog(false);
        mSearchQuestionTask.setCountPerPage(10);
        mSearchQuestionTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Clears the directory handled by FileUtils.deleteDir before closing. The key
                // event is still passed to the superclass afterwards.
                FileUtils.deleteDir();
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(SessionTask task) {
        // Both list indicators are stopped first, whichever task finished.
        search_community_lv.stopLoadMore();
        search_community_lv.stopRefresh();
        if(task == mSearchQuestionTask){
            gv_layout.setVisibility(View.GONE);
            search_community_lv.setVisibility(View.VISIBLE);
            // Results are read from the search task that has just finished.
            List<Question> list = ((GetCommunityQuestionTask) task).getQuestions();
            // Page 1 builds a new list and adapter, which drops earlier results. Later pages
            // append and only notify, which relies on communityLvAdapter already existing from a
            // page-1 success.
            if(page==1){
                mList = new ArrayList<Question>();
                mList.addAll(list);
                communityLvAdapter = new CommunityNewLvAdapter(this,mList);
                search_community_lv.setAdapter(communityLvAdapter);
            }else{
                mList.addAll(list);
                communityLvAdapter.notifyDataSetChanged();
            }
        }else if(task instanceof GetHotKeywordTask){
            // Only the first two categories are used, and the list needs at least two entries or
            // get(1) throws.
            List<CommunityCate> list = getHotKeywordTask.getCcList();
            category_one_tv.setText(list.get(0).getCate());
            category_two_tv.setText(list.get(1).getCate());
            one_category_gv.setAdapter(new CommunitySearchGvAdapter(this,list.get(0).getList()));
            two_category_gv.setAdapter(new CommunitySearchGvAdapter(this,list.get(1).getList()));
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        search_community_lv.stopLoadMore();
        search_community_lv.stopRefresh();
        // Undoing the increment lets the next load-more retry the same page. Page 1 is never
        // lowered, so page never drops to 0.
        if(task == mSearchQuestionTask && page > 1){
            page--;
        }
        // The toast text depends on the exception type. Search failures of neither type still show
        // a toast, while other tasks' failures of neither type show nothing.
        if(e instanceof TException){
            Toast.makeText(this,e.getMessage() + "222", Toast.LENGTH_SHORT).show();
        }else if(e instanceof  AException){
            Toast.makeText(this,e.getMessage()+ "333" ,Toast.LENGTH_SHORT).show();
        }else if(task instanceof GetCommunityQuestionTask){
            Toast.makeText(this,e.getMessage()+ "4444" ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A refresh is just a new page-1 search of the box text, so an empty box shows the hint toast
     * instead.
     */
    @Override
    public void onRefresh() {
        searchQuestion();
    }
}
