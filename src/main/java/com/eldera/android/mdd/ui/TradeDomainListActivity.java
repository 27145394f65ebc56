/*
 * Screen that lists the delivery varieties for the code passed in the d_code extra. onCreate shows
 * the pull-refresh indicator and requests fileUrl/data/<d_code>/tradedomain.json. The success
 * listener stops the indicator and, when code is "200", refills the shared tradedomains list and
 * notifies the adapter, otherwise it toasts the server message. Pull-to-refresh repeats the
 * request only while NetUtil reports a network. A scroll listener shows hideView once the first
 * row scrolls away, and the back button and back key both finish with a slide animation.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.TradeDomainAdapter;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.ListViewHttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.model.Tradedomain;
import com.eldera.android.mdd.view.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：交割品种
 */
public class TradeDomainListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	// 请求客户端
	private RequestQueue mQueue;

	/** 字符请求 */
	private StringRequest stringRequest;

	/** 交易品种列表 */
	private XListView tradeDomain_list;

	/**
	 * The adapter holds the same tradedomains list, so the response listener refills that list in
	 * place instead of replacing it.
	 */
	private TradeDomainAdapter trade_domian_adapter;

	/** 交割品种集合 */
	private ArrayList<Tradedomain> tradedomains;

	/** 品种代码 */
	private String d_code;

	/** 标题显示 */
	private LinearLayout hideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tradedomain_list_dialog);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		// The adapter built in initLayout keeps a reference to this same list.
		tradedomains = new ArrayList<Tradedomain>();
		// 获取交割品种列表的品种代码
		d_code = getIntent().getStringExtra("d_code");
		init();
		// The indicator is started before the first request; the success listener stops it, and
		// ListViewHttpError also receives the list.
		tradeDomain_list.startRefresh();
		// 获取交割品种列表
		getTradedomain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void initLayout() {
		setTitle("交易列表");
		// 品种列表
		tradeDomain_list = (XListView) findViewById(R.id.tradedomain_list);
		// Only pull-to-refresh is enabled, which leaves onLoadMore with nothing to do.
		tradeDomain_list.setPullLoadEnable(false);
		tradeDomain_list.setPullRefreshEnable(true);
		tradeDomain_list.setXListViewListener(TradeDomainListActivity.this);
		// 隐藏的View视图
		hideView = (LinearLayout) findViewById(R.id.view);
		// 品种框头部
		View top_View = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.tradedomain_list_top_view, null);
		tradeDomain_list.addHeaderView(top_View);
		// 适配器
		trade_domian_adapter = new TradeDomainAdapter(getApplicationContext(),
				tradedomains);
		tradeDomain_list.setAdapter(trade_domian_adapter);

	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		tradeDomain_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滑动监听
				if (firstVisibleItem > 0) {
					hideView.setVisibility(View.VISIBLE);
				} else {
					hideView.setVisibility(View.GONE);
				}
			}
		});
	}

	// 执行http请求
	private void getTradedomain() {

		// 在线服务器地址
		stringRequest = new StringRequest(AnalysisJsonUtil.fileUrl
				+ "/data/" + d_code + "/tradedomain.json", getTradedomain_l,
				new ListViewHttpError(dlg, tradeDomain_list));
		// overtime is the first timeout; with one retry and multiplier 1.0 the second attempt
		// waits twice as long.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	// 获取交割品种列表字符请求成功的监听器
	Response.Listener<String> getTradedomain_l = new Response.Listener<String>() {
		@Override
		public void onResponse(String json) {
			if (dlg != null) {
				dlg.dismiss();
			}
			tradeDomain_list.stopRefresh();
			tradeDomain_list.setRefreshTime(GbbHelpClass.getTime3());
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				// Code is compared as a string; getString also turns a numeric 200 in the JSON
				// into "200".
				if (code.equals("200")) {
					ArrayList<Tradedomain> tradedomainList = AnalysisJsonUtil
							.analysisTradedomainList(json);
					// 将数据给适配器刷新数据
					tradedomains.clear();
					for (Tradedomain tradedomain : tradedomainList) {
						tradedomains.add(tradedomain);
					}

					if (trade_domian_adapter == null) {
						trade_domian_adapter = new TradeDomainAdapter(
								getApplicationContext(), tradedomains);
						tradeDomain_list.setAdapter(trade_domian_adapter);
					} else {
						trade_domian_adapter.notifyDataSetChanged();
					}
				} else {
					String error_message = jsonObject.getString("message");
					ShowToast(error_message);
				}

			} catch (JSONException e) {
				// A malformed body or a missing code or message only prints a stack trace; the
				// indicator has already stopped by then.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// -1 表示无网络
		if (NetUtil.getAPNType(getApplicationContext()) != -1) {
			// 刷新事件
			getTradedomain();
		} else {
			tradeDomain_list.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false without reaching the superclass
		// handler.
		boolean flag = false;
		// 捕捉返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			flag = true;
		}
		return flag;

	}

	private void backActivity() {
		// finish() runs before the reflected slideTopBottomBackAnimation call, and a failed lookup
		// only prints a stack trace.
		finish();
		// 执行关闭动画
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			activityAnim.getClass()
					.getMethod("slideTopBottomBackAnimation", Activity.class)
					.invoke(activityAnim, TradeDomainListActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
