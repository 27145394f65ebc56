/*
 * Lists news for the domain code given in the "d_code" extra, with a title made from the "name"
 * extra. onCreate starts the refresh indicator and fetches at once, and a pull-to-refresh fetches
 * again when a network is present. A reply that is not empty replaces the whole list; an empty
 * reply keeps the old items and shows a toast. Tapping a row opens NewsInfoActivity with that
 * item's url, name, image and content.
 */
package com.eldera.android.mdd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.Ym_info_news_Adapter;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private RequestQueue mQueue;
	private ArrayList<NewModel> news;
	private StringRequest stringRequest;
	private XListView xListView;
	private Ym_info_news_Adapter adapter;
	private String d_code = "";// 领域代码
	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_news);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		news = new ArrayList<NewModel>();
		d_code = getIntent().getStringExtra("d_code");
		name = getIntent().getStringExtra("name");
		init();
		// The indicator starts before the request, so it stays visible until the response listener
		// stops it.
		xListView.startRefresh();
		getNewsList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void initLayout() {
		setTitle(name + "相关新闻");
		xListView = (XListView) findViewById(R.id.list);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(GbbHelpClass.getTime3());
		xListView.setXListViewListener(this);
		adapter = new Ym_info_news_Adapter(getApplicationContext(), news);
		xListView.setAdapter(adapter);

	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of news indexes, so the row at position 1 maps to
				// news.get(0).
				NewModel model = news.get(position - 1);
				String[] keys = { "url", "name", "image", "content" };
				String[] values = { model.getUrl(), model.getName(),
						model.getImage(), model.getContent() };
				startAnimActivity(NewsInfoActivity.class, keys, values);
			}
		});
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// When getAPNType returns -1 the indicator is stopped and nothing is fetched.
		if (NetUtil.getAPNType(getApplicationContext()) != -1) {
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			getNewsList();
		} else {
			xListView.stopRefresh();
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (NetUtil.getAPNType(getApplicationContext()) != -1) {
		}
	}

	Response.Listener<String> getNewsList_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// Stopped before parsing, so the indicator ends even if the JSON is invalid.
			xListView.stopRefresh();
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			try {
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					ArrayList<NewModel> lists = AnalysisJsonUtil
							.analysisNewsList(response);
					// The list is cleared only when new items arrive, so an empty reply leaves the
					// old items on screen.
					if (lists.size() > 0) {
						news.clear();
						for (NewModel info : lists) {
							news.add(info);
						}
						if (adapter == null) {
							adapter = new Ym_info_news_Adapter(
									getApplicationContext(), news);
							xListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						ShowToast("没有更多的新闻了!");
					}
				} else {
					// On any code other than "200", the server's message is shown as a toast.
					String error_message = jsonObject.getString("message");
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获得新闻列表
	 */
	private void getNewsList() {
		// d_code is added to the query exactly as received, without encoding.
		String path = "http://api.news-service.example/news/spaecial189.html?dcode="
				+ d_code;
		stringRequest = new StringRequest(path, getNewsList_l, new HttpError(
				dlg));
		// Same retry settings as elsewhere: the AnalysisJsonUtil.overtime timeout, one retry, and
		// no growth in the timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

}
