/*
 * Shows a pull-to-refresh, paged news list fetched over HTTP with Volley and drawn through
 * News2Adapter. On creation a background task first reads every domain record from
 * Search_Domain_DAO, and only then is the first page requested, because the JSON parser is given
 * those records along with the response. Refresh resets page to 1 and load-more increments it, and
 * both go through getNewsList. The shared response listener then either replaces mlist (page 1) or
 * appends to it, and stops the matching list indicator. mlist is the same list the adapter was
 * built with, so notifying the adapter is enough to show changes.
 */
package com.eldera.android.mdd.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.News2Adapter;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.ListViewHttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.ui.NewsInfoActivity;
import com.eldera.android.mdd.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class News2Fragment extends FragmentBase implements XListView.IXListViewListener{

    private RequestQueue mQueue;
    private StringRequest stringRequest;

    private XListView xListView;
    private News2Adapter adapter;
    private ArrayList<NewModel> mlist;//列表数据
    /**
     * 1-based page number put into the request URL; the response listener reads it to choose
     * between replacing and appending rows.
     */
    private int page=1;


    private Search_Domain_DAO search_domain_dao;
    private ArrayList<DoMainModel> doMainModels;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        search_domain_dao = new Search_Domain_DAO(getActivity());
        mlist = new ArrayList<>();
        doMainModels = new ArrayList<>();
        mQueue = Volley.newRequestQueue(getActivity());
        // Must run before startRefresh and the return below, since xListView is only assigned in
        // initLayout and would otherwise still be null.
        init(null);
        // The task fills doMainModels off the main thread and then starts the first fetch from
        // onPostExecute.
        MyAsyn myAsyn = new MyAsyn();
        myAsyn.execute();
        xListView.startRefresh();
        return xListView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue keeps its dispatchers from running further requests once the list
        // view is gone.
        mQueue.stop();
    }

    @Override
    public void initLayout(View view) {
        xListView=new XListView(getActivity());
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setRefreshTime(GbbHelpClass.getTime3());
        xListView.setXListViewListener(this);
        adapter=new News2Adapter(getActivity(), mlist);
        xListView.setAdapter(adapter);
    }

    @Override
    public void initListener(View view) {
        //列表项点击事件（位置减去下拉刷新头部）
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Tapping the first news row reports position 1, which maps to mlist index 0.
                NewModel newModel = mlist.get(position-1);
                startAnimActivity(NewsInfoActivity.class, new String[]{"url", "name", "image", "content"},
                        new String[]{newModel.getUrl(), newModel.getName(), newModel.getImage(), newModel.getContent()});
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // A network type of -1 skips the request and only stops the spinner, so the list does not
        // stay stuck refreshing.
        if (NetUtil.getAPNType(getActivity()) != -1) {
            page = 1;
            getNewsList();
        } else {
            xListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtil.getAPNType(getActivity()) != -1) {
            page++;
            getNewsList();
        } else {
            xListView.stopLoadMore();
        }
    }

    /**
     * 获取资讯列表
     */
    private void getNewsList() {
        String uid = Storage.getString(getActivity(), "uid");
        String url;
        if (uid.equals("")) {
            // For page 3 with no stored uid this gives .../zixuan/page3.html; with a uid the same
            // URL gets a uid query parameter.
            url = "http://api.news.example/zixuan/page" + page + ".html";
        } else {
            url = "http://api.news.example/zixuan/page" + page + ".html?uid=" + uid;
        }
        stringRequest = new StringRequest(url, getNewsList_l, new ListViewHttpError(dlg, xListView));
        // Volley retry policy: a timeout of AnalysisJsonUtil.overtime milliseconds, one retry, and
        // a backoff multiplier of 1, so the retry keeps the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1f));
        mQueue.add(stringRequest);
    }

    Response.Listener<String> getNewsList_l = new Response.Listener<String>() {

        @Override
        public void onResponse(String s) {
            if (dlg != null) {
                dlg.dismiss();
            }
            xListView.setRefreshTime(GbbHelpClass.getTime3());
            try {
                JSONObject object = new JSONObject(s);
                if (object.getString("code").equals("200")){
                    ArrayList<NewModel> list = AnalysisJsonUtil.analysisZiXuanNewsList(s,doMainModels);
                    if (list.size() > 0) {
                        // Page 1 means a refresh, so old rows are dropped before the new ones are
                        // added; later pages are only appended.
                        if (page == 1) {
                            mlist.clear();
                            xListView.stopRefresh();
                        } else {
                            xListView.stopLoadMore();
                        }
                        for (NewModel newModel : list) {
                            mlist.add(newModel);
                        }
                        if (adapter == null) {
                            adapter = new News2Adapter(getActivity(), mlist);
                            xListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ShowToast("没有更多的数据...");
                        // An empty page stops both indicators, because the listener does not track
                        // which one was started.
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }
                }else {
                    // Any code other than "200" shows the server's message field as a toast.
                    String messgae = object.getString("message");
                    ShowToast(messgae);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }
            } catch (JSONException e) {
                // Parse failures, including a missing code or message key, only stop the
                // indicators and leave mlist unchanged.
                e.printStackTrace();
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }
    };

    class MyAsyn extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the empty list created in onCreateView with every stored domain record,
            // read on a worker thread so the database does not block the UI.
            doMainModels = search_domain_dao.findByAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the request is queued only after
            // doMainModels has been filled.
            getNewsList();
        }
    }
}
