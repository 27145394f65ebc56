/*
 * Shows a news list that carries a header image carousel, with pull-to-refresh and paged loading.
 * A refresh first fetches the carousel items into news_top and, on success, chains a fetch of list
 * page 1. That page clears news and rebuilds the carousel; later pages append to news. While the
 * fragment is started, a scheduled task advances the carousel every few seconds. It computes the
 * next index off the main thread and posts to a Handler, which moves the ViewPager on the main
 * thread.
 */
package com.eldera.android.mdd.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldera.android.mdd.adapter.News1Adapter;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.ListViewHttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.Options;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.ui.NewsInfoActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class News1Fragment extends FragmentBase implements XListView.IXListViewListener {

    private XListView xListView;
    private News1Adapter adapter;
    /**
     * Carousel items; read by the pager adapter, the dot builder, the page listener and the
     * background scroll task.
     */
    private ArrayList<NewModel> news_top;
    private ArrayList<NewModel> news;

    private RequestQueue mQueue;
    private StringRequest stringRequest;

    private MyAdapter viewpageAdapter;
    private ViewPager viewPager = null;
    private TextView title;
    private FrameLayout viewpage_view;
    private LinearLayout tishi_lay;
    /**
     * Carousel index shared between the page listener, which records manual swipes, and
     * ScrollTask, which advances it, so auto-scrolling continues from where the user left off.
     */
    private int currentItem = 0;
    private List<View> dots;
    private int w = 0;
    private View topView;

    /**
     * 1-based list page number that both builds the request URL and decides whether a response
     * replaces or extends news.
     */
    private int page = 1;

    private ScheduledExecutorService scheduledExecutorService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fresco.initialize(getActivity());
        mQueue = Volley.newRequestQueue(getActivity());
        w = GbbHelpClass.getWidth(getActivity());
        news_top = new ArrayList<>();
        news = new ArrayList<>();
        // null is passed because initLayout and initListener here build and use xListView and
        // never read their view argument. setView must follow, since it needs xListView.
        init(null);
        setView();
        getViewpagerData();
        xListView.startRefresh();
        return xListView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue keeps pending responses from reaching listeners that touch views of a
        // destroyed layout; a fresh queue is made in the next onCreateView.
        mQueue.stop();
    }

    private void setView() {
        topView = LayoutInflater.from(getActivity()).inflate(R.layout.view_tj_top_layout, null);
        viewpage_view = (FrameLayout) topView.findViewById(R.id.viewpage_view);
        title = (TextView) topView.findViewById(R.id.title);
        tishi_lay = (LinearLayout) topView.findViewById(R.id.tishi);
        viewPager = (ViewPager) topView.findViewById(R.id.vp);
        // The header must be added before setAdapter, because the list counts header rows ahead of
        // adapter items.
        xListView.addHeaderView(topView);
        adapter = new News1Adapter(getActivity(), news);
        xListView.setAdapter(adapter);
    }

    @Override
    public void initLayout(View view) {
        xListView = new XListView(getActivity());
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setRefreshTime(GbbHelpClass.getTime3());
        xListView.setXListViewListener(this);
    }

    @Override
    public void initListener(View view) {
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts two rows above the first news item, one of them
                // topView, so position 2 maps to news index 0.
                NewModel newModel = news.get(position - 2);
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
        // A result of -1 takes the offline path: the spinner is stopped and no request is made.
        if (NetUtil.getAPNType(getActivity())!=-1) {
            // Resetting to 1 makes the chained getNewsList replace the list rather than append.
            page = 1;
            getViewpagerData();
        }else{
            xListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtil.getAPNType(getActivity())!=-1) {
            // The page is advanced before the request so the URL asks for the next page, for
            // example 1 becomes 2.
            page++;
            getNewsList();
        }else{
            xListView.stopLoadMore();
        }
    }

    private void getViewpagerData(){
        String path = "http://api.newsapp.example/news/spaecial164.html";
        stringRequest = new StringRequest(path, getViewpagerData_l, new HttpError(dlg));
        // Uses the shared timeout from AnalysisJsonUtil with Volley's default retry count and
        // backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    Response.Listener<String> getViewpagerData_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (dlg != null){
                dlg.dismiss();
            }
            ShowLog(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("code").equals("200")){
                    // Items are copied into the existing list rather than replacing the reference,
                    // because MyAdapter reads news_top directly.
                    news_top.clear();
                    ArrayList<NewModel> list = AnalysisJsonUtil.analysisViewPagerData(s);
                    for (NewModel newModel : list){
                        news_top.add(newModel);
                    }
                    // The pager shown so far must learn the new count before it next scrolls.
                    if (viewpageAdapter != null) {
                        viewpageAdapter.notifyDataSetChanged();
                    }
                    // The list is fetched only after carousel data arrives, so the page-1 rebuild
                    // in setImageLay sees the fresh news_top.
                    getNewsList();
                }else {
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                    xListView.stopRefresh();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                xListView.stopRefresh();
            }
        }
    };

    private void getNewsList(){
        String path = "http://api.newsapp.example/yaowen/page" + page + ".html";
        stringRequest = new StringRequest(path, getNewsList_l, new ListViewHttpError(dlg, xListView));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(stringRequest);
    }

    Response.Listener<String> getNewsList_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            if (dlg != null){
                dlg.dismiss();
            }
            // The refresh time is updated on any response, even one that fails the code check.
            xListView.setRefreshTime(GbbHelpClass.getTime3());
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("code").equals("200")){
                    ArrayList<NewModel> list = AnalysisJsonUtil.analysisNewsList(s);
                    if (list.size() > 0){
                        // Page 1 replaces the list and rebuilds the carousel; any later page only
                        // ends the load-more state before appending.
                        if (page == 1){
                            news.clear();
                            xListView.stopRefresh();
                            setImageLay();
                        }else {
                            xListView.stopLoadMore();
                        }
                        for (NewModel newModel : list){
                            news.add(newModel);
                        }
                    }else {
                        // An empty page ends both refresh and load-more states, whichever one
                        // started this request.
                        ShowToast("没有更多的数据...");
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                    }
                    // adapter is normally already set by setView, so this usually just notifies
                    // the existing adapter.
                    if (adapter == null){
                        adapter = new News1Adapter(getActivity(), news);
                        xListView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    String error_message = jsonObject.getString("message");
                    ShowToast(error_message);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }
    };

    /**
     * Created when the fragment is constructed, on the main thread, so handleMessage runs there.
     * It ignores the message and just moves the pager to currentItem.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };

    public void setImageLay() {
        // The pager is given a 5:9 height-to-width box, for example 1080 wide gives 600 high.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w * 5 / 9);
        dots = new ArrayList<View>();
        try {
            tishi_lay.removeAllViews();
            title.setBackgroundResource(R.drawable.mygroup_edit_title_bg);
            LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pl.setMargins(5, 0, 5, 0);
            // One dot per carousel item, with dot 0 highlighted to match the pager starting at
            // item 0.
            for (int i = 0; i < news_top.size(); i++) {
                LinearLayout lay1 = new LinearLayout(getActivity());
                lay1.setLayoutParams(pl);
                if (i == 0) {
                    lay1.setBackgroundResource(R.drawable.index_dian2);
                } else {
                    lay1.setBackgroundResource(R.drawable.index_dian);
                }
                tishi_lay.addView(lay1);
                dots.add(lay1);
            }
            viewPager.setLayoutParams(params);
            viewPager.setCurrentItem(0);
            // A new listener starts with oldPosition 0, which matches the freshly highlighted
            // first dot.
            viewPager.setOnPageChangeListener(new MyPageChangeListener());//手动滑动的时候会调用
            if (news_top.size()==0){
                viewpage_view.setVisibility(View.GONE);
            }else{
                viewpage_view.setVisibility(View.VISIBLE);
                // A new adapter is set on each rebuild so the pager recreates its pages from the
                // current news_top.
                viewpageAdapter = new MyAdapter();
                viewPager.setAdapter(viewpageAdapter);
                title.setText(news_top.get(0).getName());
            }
        } catch (Exception e) {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the dot currently highlighted, so only that one is dimmed when the page
         * changes.
         */
        private int oldPosition = 0;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recording the selected page lets ScrollTask continue from a manually chosen item.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.index_dian);
            dots.get(position).setBackgroundResource(R.drawable.index_dian2);
            oldPosition = position;
            title.setText(news_top.get(position).getName());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onStart() {
        // A new executor is created on each start because the previous one was shut down in onStop
        // and cannot be reused.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每隔3秒切换到下一个页面，延时1秒后开始播放viewPager。
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
        super.onStart();
    }


    @Override
    public void onStop() {
        // Shutting down prevents further ScrollTask runs while the fragment is stopped.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (viewPager) {
                // 数据未加载时不切换，避免异常终止定时任务
                // The size is read once: a refresh may empty the list on the main thread meanwhile.
                int size = news_top.size();
                if (size == 0) {
                    return;
                }
                // Wraps to the first item, for example with 4 items index 3 becomes 0.
                currentItem = (currentItem + 1) % size;
                // The pager may only be changed on the main thread, so the change is handed to
                // handler instead of made here.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Read live from news_top, so the count follows any copy made into that list.
            return news_top.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Each page image is sized 4:9 height to width, for example 1080 wide gives 480 high.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w * 4 / 9);
            SimpleDraweeView imageView = new SimpleDraweeView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            // The final position is captured, so each page opens the item it was built for.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewModel newModel = news_top.get(position);
                    startAnimActivity(NewsInfoActivity.class, new String[]{"url", "name", "image", "content"},
                            new String[]{newModel.getUrl(), newModel.getName(), newModel.getImage(), newModel.getContent()});
                }
            });
            imageView.setHierarchy(Options.getGenericDraweeHierarchyToImage(getActivity(), R.color.image_defluat));
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(news_top.get(position).getImage()).setTapToRetryEnabled(true).build();
            imageView.setController(controller);
            try {
                ((ViewPager) container).addView(imageView);
            } catch (Exception e) {
            }
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the image view itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved; the pages are rebuilt from news_top instead.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }
}
