/*
 * Shows the user's saved search keywords, newest first, in a list that narrows as text is typed
 * into an always-expanded SearchView in the action bar, and rotates hint texts passed in by the
 * caller every three seconds. Keywords come from DataBaseManager into allKeyWord, which MyAdapter
 * reads directly. That list is replaced and resorted before notifyDataSetChanged after each
 * delete, clear, resume or filter result. Tapping a keyword starts SearchQueryResults with that
 * keyword as the query, and submitting from the SearchView is left to the SearchView's own
 * handling. The clear link is hidden whenever the loaded list is empty.
 */
package com.belvetia.butler.bloodpressure.activity.mall;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.ContentProvider.SearchSuggestionSampleProvider;
import com.belvetia.butler.bloodpressure.activity.BaseActivity;
import com.belvetia.butler.bloodpressure.bean.SearchKeyWordInfo;
import com.belvetia.butler.bloodpressure.dialog.SimpleDialog;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MallGoodsSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    @Bind(R.id.list_view)
    ListView list_view;
    @Bind(R.id.tv_clear_history)
    TextView tv_clear_history;
    private SearchView mSearchView;
    private final String TAG = getClass().getSimpleName();
    private Resources resources;
    private ActionBar supportActionBar;
    private LayoutInflater layoutInflater;
    /**
     * Shared backing list for MyAdapter. onResume, the delete and clear handlers and the filter
     * reassign it rather than change it in place, and each then calls sortList and
     * notifyDataSetChanged.
     */
    private List<SearchKeyWordInfo> allKeyWord;
    private MyAdapter adapter;
    /**
     * Drives the rotating query hint. A what-0 message sets the hint, advances hintIndex, and
     * posts a runnable that sends the next hint as another what-0 message after 3000 ms, so the
     * loop keeps itself going until onDestroy removes pending callbacks and messages. hintIndex
     * advances only when mSearchView exists, so hints that arrive before the menu is built are not
     * skipped. With three hints and the view ready, the hints shown are at index 0, 1, 2, 0 and so
     * on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String keyWord = (String) msg.obj;
                    if (mSearchView != null) {
                        mSearchView.setQueryHint(keyWord);
                        hintIndex++;
                    }
                    handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                String hint = search_hint[hintIndex % search_hint.length];
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.obj = hint;
                                msg.sendToTarget();
                            }
                        }, 3000);
                    break;
            }
        }
    };
    /**
     * Counts hints shown; it is taken modulo the array length when read, so it can grow without
     * going out of bounds.
     */
    private int hintIndex = 0;
    /**
     * Hint texts from the launching intent's "search_hint" extra; null when the caller sent none,
     * in which case no hint rotation starts.
     */
    private String[] search_hint;
    private SearchRecentSuggestions suggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_goods_search);
        ButterKnife.bind(this);
        search_hint = getIntent().getStringArrayExtra("search_hint");
        if (search_hint != null) {
            handler.obtainMessage(0, search_hint[hintIndex % search_hint.length]).sendToTarget();
        }
        resources = getResources();
        layoutInflater = getLayoutInflater();
        supportActionBar = getSupportActionBar();
        Drawable drawable = resources.getDrawable(R.color.tab_blue);
        supportActionBar.setBackgroundDrawable(drawable);
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.back_ib_normal);
        allKeyWord = new ArrayList<>();
        adapter = new MyAdapter();
        list_view.setAdapter(adapter);
        // With text filtering enabled, setFilterText in onQueryTextChange routes the typed text to
        // the adapter's MyFilter, since the adapter is Filterable.
        list_view.setTextFilterEnabled(true);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from allKeyWord at the clicked row, which is the sorted and
                // possibly filtered list.
                SearchKeyWordInfo keyWordInfo = (SearchKeyWordInfo) parent.getAdapter().getItem(position);
                // Launches SearchQueryResults explicitly with a search action, passing the keyword
                // under SearchManager.QUERY as a submitted search would.
                Intent intent = new Intent(Intent.ACTION_SEARCH);
                ComponentName cn = new ComponentName(mContext, SearchQueryResults.class);
                intent.setComponent(cn);
                intent.putExtra(SearchManager.QUERY, keyWordInfo.key_word);
                startActivity(intent);
            }
        });
        // Recent suggestions stored under this authority and mode; the clear handler below erases
        // them together with the database keywords.
        suggestions =
            new SearchRecentSuggestions(this, "com.belvetia.butler.bloodpressure.SuggestionProvider",
                    SearchSuggestionSampleProvider.MODE) {
                @Override
                protected void truncateHistory(ContentResolver cr, int maxEntries) {
                    super.truncateHistory(cr, maxEntries);
                }
            };
        tv_clear_history.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Two-button confirmation dialog; the listener tells the buttons apart by view
                    // id and ignores any other id.
                    final SimpleDialog simpleDialog = new SimpleDialog(mContext, R.style.Theme_dialog, SimpleDialog.TYPE_TWO_BT);
                    simpleDialog.setMessage("确定要删除所有历史记录吗？");
                    simpleDialog.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_cancel:
                                        simpleDialog.dismiss();
                                        break;
                                    case R.id.dialog_confirm:
                                        // After clearing, the list is reloaded from the database
                                        // rather than emptied by hand, so the view shows whatever
                                        // the database now returns.
                                        DataBaseManager.getInstance(mContext).clearAllKeyWord();
                                        suggestions.clearHistory();
                                        allKeyWord = DataBaseManager.getInstance(mContext).findAllKeyWord();
                                        if (allKeyWord.size() == 0) {
                                            tv_clear_history.setVisibility(View.GONE);
                                        } else {
                                            tv_clear_history.setVisibility(View.VISIBLE);
                                        }
                                        sortList();
                                        adapter.notifyDataSetChanged();
                                        simpleDialog.dismiss();
                                        break;
                                }
                            }
                        });
                    simpleDialog.show();
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so keywords saved while another screen was in front appear
        // here.
        allKeyWord = DataBaseManager.getInstance(mContext).findAllKeyWord();
        if (allKeyWord.size() == 0) {
            tv_clear_history.setVisibility(View.GONE);
        } else {
            tv_clear_history.setVisibility(View.VISIBLE);
        }
        sortList();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Stops the hint loop; without this call the handler would keep reposting itself after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sorts allKeyWord in place by time, largest first. The comparator orders ascending and
     * reverseOrder flips it, so times 5, 9 and 7 become 9, 7, 5.
     */
    private void sortList() {
        Comparator<SearchKeyWordInfo> comparator = new Comparator<SearchKeyWordInfo>() {

            @Override
            public int compare(SearchKeyWordInfo lhs, SearchKeyWordInfo rhs) {
                // compared directly so that large time differences cannot overflow
                return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
            }
        };
        comparator = Collections.reverseOrder(comparator);
        Collections.sort(allKeyWord, comparator);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // mSearchView stays null until the menu is created, and the hint handler checks for that.
        mSearchView = (SearchView) searchItem.getActionView();
        setupSearchView(searchItem);
        return true;
    }

    /**
     * Fixed at true, so the SearchView shows expanded with a submit button instead of as an icon.
     */
    protected boolean isAlwaysExpanded() {
        return true;
    }

    @SuppressWarnings("deprecation")
    private void setupSearchView(MenuItem searchItem) {
        if (isAlwaysExpanded()) {
            mSearchView.setIconifiedByDefault(false);
            mSearchView.setSubmitButtonEnabled(true);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchManager.getSearchablesInGlobalSearch();
            ComponentName componentName = getComponentName();
            // The searchable info is read for this activity's own component; a null result is
            // logged and still passed to the SearchView.
            SearchableInfo info = searchManager.getSearchableInfo(componentName);
            if (info == null) {
                LogUtils.e(TAG, "Fail to get search info.");
            }
            mSearchView.setSearchableInfo(info);
        }
        mSearchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clears the box without resubmitting. Returning false hands the submission to the
        // SearchView's default handling, which uses the searchable info set in setupSearchView.
        mSearchView.setQuery("", false);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty box clears the ListView text filter; any other text becomes the filter text
        // passed on to MyFilter.
        if (TextUtils.isEmpty(newText)) {
            list_view.clearTextFilter();
        } else {
            list_view.setFilterText(newText.toString());
        }
        return true;
    }

    class MyAdapter extends BaseAdapter implements Filterable {

        private MyFilter mFilter;

        @Override
        public int getCount() {
            // Reads allKeyWord at call time, so the adapter always reflects the list most recently
            // assigned by the activity.
            return allKeyWord.size();
        }

        @Override
        public Object getItem(int position) {
            return allKeyWord.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across reloads or
            // filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final SearchKeyWordInfo searchKeyWordInfo = allKeyWord.get(position);
            ViewHolder holder;
            // Rows are reused through the ViewHolder kept in the view tag. initView runs in both
            // branches because a reused row must show the keyword now at this position.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.search_history_item_layout, parent, false);
                holder = new ViewHolder(view);
                holder.initView(searchKeyWordInfo);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.initView(searchKeyWordInfo);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused for every filter call.
            if (mFilter == null) {
                mFilter = new MyFilter();
            }
            return mFilter;
        }

        class ViewHolder {
            private final TextView key_word;
            private final ImageView ic_delete;
            public ViewHolder(View view) {
                key_word = (TextView) view.findViewById(R.id.key_word);
                ic_delete = (ImageView) view.findViewById(R.id.ic_delete);
            }
            /**
             * Sets the text and replaces the delete listener on each bind, so the icon always
             * removes the keyword currently shown in this row.
             */
            public void initView(final SearchKeyWordInfo searchKeyWordInfo) {
                key_word.setText(searchKeyWordInfo.key_word);
                ic_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Deletes by keyword text, then reloads the whole list from the
                            // database, so a filtered view falls back to the full history after a
                            // delete.
                            DataBaseManager.getInstance(mContext).removeKeyWord(searchKeyWordInfo.key_word);
                            allKeyWord = DataBaseManager.getInstance(mContext).findAllKeyWord();
                            if (allKeyWord.size() == 0) {
                                tv_clear_history.setVisibility(View.GONE);
                            } else {
                                tv_clear_history.setVisibility(View.VISIBLE);
                            }
                            sortList();
                            adapter.notifyDataSetChanged();
                        }
                    });
            }
        }

        class MyFilter extends Filter {

            /**
             * Runs off the main thread through Filter. An empty constraint yields no values.
             * Otherwise every stored keyword is reloaded and only those whose text contains the
             * constraint are kept: "ab" keeps "abc" and "cab" but not "acb".
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                LogUtils.i(TAG, "performFiltering被调用了--->" + constraint);
                FilterResults filterResults = new FilterResults();
                if (TextUtils.isEmpty(constraint)) {
                    filterResults.count = 0;
                    filterResults.values = null;
                } else {
                    List<SearchKeyWordInfo> list = new ArrayList<>();
                    List<SearchKeyWordInfo> totle = DataBaseManager.getInstance(mContext).findAllKeyWord();
                    for (SearchKeyWordInfo info : totle) {
                        if (info.key_word.contains(constraint) || info.key_word.equals(constraint)) {
                            list.add(info);
                        }
                    }
                    filterResults.count = list.size();
                    filterResults.values = list;
                }
                return filterResults;
            }

            /**
             * Runs on the main thread. An empty constraint reloads every keyword from the database
             * instead of using the null results; otherwise the matched list replaces allKeyWord.
             * In both cases the list is resorted newest first before the adapter is notified.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                LogUtils.i(TAG, "publishResults被调用了--->" + constraint);
                if (TextUtils.isEmpty(constraint)) {
                    allKeyWord = DataBaseManager.getInstance(mContext).findAllKeyWord();
                    sortList();
                    adapter.notifyDataSetChanged();
                } else {
                    allKeyWord = (List<SearchKeyWordInfo>) results.values;
                    sortList();
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }
}
