/*
 * Shows the user's points record list page by page in a pull-to-refresh XListView, using
 * GetPointsRecordTask. onCreateView fetches the first page behind a progress dialog, and refresh
 * and load-more start later fetches without one, all writing the shared map and page counter.
 * onSuccess reads the result of the most recently started task, builds a new adapter for a first
 * page and appends later pages. onFail rolls back the page and reports the error.
 */
package com.belvetia.butler.bloodpressure.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.adapter.JiFenDatailedLvAdapter;
import com.belvetia.butler.bloodpressure.bean.JiFenDetailed;
import com.belvetia.butler.bloodpressure.task.GetPointsRecordTask;
import com.belvetia.butler.bloodpressure.task.SessionTask;
import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.belvetia.butler.bloodpressure.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;

public class JiFenDetailedFragment extends BaseFragment implements SessionTask.Callback, XListView.IXListViewListener {
    private XListView jifen_lv;
    private GetPointsRecordTask getPointsRecordTask;
    private JiFenDatailedLvAdapter adapter;
    private HashMap<String, String> map = new HashMap<>();
    private Context mContext;
    /**
     * Page of the latest request, raised before a load-more and lowered again by onFail.
     */
    private int page = 1;
    /**
     * Rows shown so far; a first page replaces its contents and later pages are appended to it.
     */
    private List<JiFenDetailed> allList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jifen_detailed, container, false);
        mContext = getActivity();
        jifen_lv = (XListView) view.findViewById(R.id.jifen_lv);
        jifen_lv.setXListViewListener(this);
        jifen_lv.setPullLoadEnable(true);
        jifen_lv.setPullRefreshEnable(true);
        // The initial request uses the current page value, which is 1 on first creation.
        map.clear();
        map.put("page", page + "");
        getPointsRecordTask = new GetPointsRecordTask(mContext, "getPointsRecord", map);
        getPointsRecordTask.setCallback(this);
        getPointsRecordTask.setShowProgressDialog(true);
        getPointsRecordTask.execute();
        return view;
    }

    @Override
    public void onRefresh() {
        page = 1;
        map.clear();
        map.put("page", page + "");
        getPointsRecordTask = new GetPointsRecordTask(mContext, "getPointsRecord", map);
        getPointsRecordTask.setCallback(this);
        getPointsRecordTask.setShowProgressDialog(false);
        getPointsRecordTask.execute();
    }

    @Override
    public void onLoadMore() {
        page++;
        map.clear();
        map.put("page", page + "");
        getPointsRecordTask = new GetPointsRecordTask(mContext, "getPointsRecord", map);
        getPointsRecordTask.setCallback(this);
        getPointsRecordTask.setShowProgressDialog(false);
        getPointsRecordTask.execute();
    }

    @Override
    public void onSuccess(SessionTask task) {
        jifen_lv.stopLoadMore();
        jifen_lv.stopRefresh();
        if (task instanceof GetPointsRecordTask) {
            // Reads the field rather than the parameter, so the data comes from the most recently
            // started request even when an older one finishes.
            List<JiFenDetailed> list = getPointsRecordTask.getJiFenList();
            // An empty page changes nothing, so a refresh that returns no records leaves the old
            // rows.
            if (list != null && list.size() > 0) {
                if (page == 1) {
                    allList.clear();
                    allList.addAll(list);
                    // Each first page gets a new adapter instead of a notification to the old one.
                    adapter = new JiFenDatailedLvAdapter(mContext, allList);
                    jifen_lv.setAdapter(adapter);
                } else {
                    allList.addAll(list);
                    // Appending relies on the adapter that was set when a first page arrived.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFail(SessionTask task, Exception e) {
        jifen_lv.stopLoadMore();
        jifen_lv.stopRefresh();
        // Any failure beyond page 1 steps the page back, so the next pull-up asks for the same
        // page again.
        if (page > 1) {
            page--;
        }
        // The TException and AException checks run first, so the session and login branches are
        // reached only for exceptions that are neither. An expired session shows a fixed message,
        // and a missing login opens the login dialog.
        if (e instanceof TException) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (e instanceof AException) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (task instanceof GetPointsRecordTask) {
            if (e instanceof SessionExpiredException) {
                Toast.makeText(mContext, R.string.session_expired, Toast.LENGTH_SHORT).show();
            } else if (e instanceof UserNotLoginException) {
                userLoginDialog();
            } else {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
