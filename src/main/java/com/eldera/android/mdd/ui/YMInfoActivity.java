/*
 * Shows the detail screen for one domain, whose model arrives in the "domain" intent extra. The
 * header holds price fields, a price line chart, up to five trade entries and the user's holdings,
 * above a pull-to-refresh list of related news. Loading starts with the news request, and its
 * success sends the domain-info, chart and trade requests on the same Volley queue;
 * pull-to-refresh and the refresh button repeat those three. Each response listener dismisses the
 * shared loading dialog, treats code "200" as success and otherwise toasts the server's "message".
 * The range key chart_str is shared by the range buttons, the chart parser, the axis bounds and
 * the labels, and holdings are summed from local records after every domain-info update and on
 * resume.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.TradeDomainAdapter;
import com.eldera.android.mdd.adapter.Ym_info_news_Adapter;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.ListViewHttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.ShareUtil;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.model.Tradedomain;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.view.MyListView;
import com.eldera.android.mdd.view.XListView;
import com.eldera.android.mdd.view.XListView.IXListViewListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名详情页
 */
public class YMInfoActivity extends BaseActivity implements
		IXListViewListener, OnItemClickListener {

	private User_DAO user_dao;
	private UserModel user;

	private DoMainModel doMainModel;
	/**
	 * uid, token and dtime are read from Storage in getParameter. isOptional is the intent's
	 * "true"/other flag that picks the first label of the more button. chart_str is the current
	 * chart range key, one of dayall, 5day, week, month or year, and starts at the one-day view.
	 */
	private String uid = "", token = "", dtime = "", isOptional = "", chart_str = "dayall";

	/**
	 * t1–t10, t15 and t16 are filled by setValue, t11–t14 by setCCYKValue, and btn1–btn5 are the
	 * chart range buttons. All of these are found in the inflated header view, not in the activity
	 * layout.
	 */
	private TextView name, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12,
			t13, t14, t15, t16, message, btn1, btn2, btn3, btn4, btn5, more;
	private View topView;
	private Ym_info_news_Adapter adapter;
	/**
	 * The same list instance is handed to the news adapter, so appending to it and calling
	 * notifyDataSetChanged is how new rows appear.
	 */
	private ArrayList<NewModel> news;
	/**
	 * Created lazily on the first showPopupWindow call and reused after that.
	 */
	private PopupWindow popupWindow;
	/**
	 * Trade records for this domain from the local database; getNumAndZPrice reloads it before
	 * each holdings calculation, and setCCYKValue reads that fresh copy.
	 */
	private ArrayList<PropModel> propModels;
	private View shareview;
	private XListView xListView;
	private MyListView tradedomain_list;
	private LinearLayout tradedomain_layout;
	private RequestQueue mQueue;
	/**
	 * Each request method overwrites this field, so it only refers to the latest request built;
	 * earlier ones are already on mQueue and still run.
	 */
	private StringRequest stringRequest;
	/**
	 * chart_layout is emptied and rebuilt on every chart draw. news_top_layout is hidden when the
	 * news response has no items.
	 */
	private RelativeLayout bottom_layout, chart_layout, news_top_layout;
	/**
	 * Stays null until setTopView inflates the header, which is what onResume tests before
	 * touching holdings.
	 */
	private LinearLayout cc_layout;

	private User_Prop_DAO prop_dao;
	private Optional_Domain_DAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ym_info);
		dao = new Optional_Domain_DAO(getApplicationContext());
		prop_dao = new User_Prop_DAO(getApplicationContext());
		// Must run first: every later step reads doMainModel, and initLayout reads isOptional.
		getParameter();

		mQueue = Volley.newRequestQueue(getApplicationContext());
		news = new ArrayList<NewModel>();
		propModels = new ArrayList<PropModel>();
		x = new ArrayList<Object>();
		y = new ArrayList<Object>();
		xStrs = new ArrayList<String>();
		user_dao = new User_DAO(getApplicationContext());
		// Loaded here as a first copy; getNumAndZPrice, reached from setValue, reloads it anyway.
		propModels = prop_dao.findByCode(doMainModel.getD_code());

		// Has to come before setTopView, which adds its header to xListView, and xListView is
		// assigned in initLayout.
		init();

		setTopView();

		// The adapter exists before getNewsList, so the news listener always takes its
		// notifyDataSetChanged branch here.
		adapter = new Ym_info_news_Adapter(getApplicationContext(), news);
		xListView.setAdapter(adapter);
		// Only this first load goes through the news request. The domain info, chart and trade
		// list are fetched from that request's success handler, so they wait for the news
		// response.
		getNewsList();
		xListView.startRefresh();
		name.setText(doMainModel.getD_domain() + doMainModel.getD_domainfix());
		message.setText("(" + doMainModel.getD_code() + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so responses that have not been delivered do
		// not reach the listeners after the activity is gone.
		mQueue.stop();
	}

	private void getParameter() {
		// The caller must put a serialized DoMainModel under "domain"; nearly every method
		// dereferences it.
		doMainModel = (DoMainModel) getIntent().getSerializableExtra("domain");
		isOptional = getIntent().getStringExtra("isOptional");
		uid = Storage.getString(getApplicationContext(), "uid");
		dtime = Storage.getString(getApplicationContext(), "dtime");
		token = Storage.getString(getApplicationContext(), "token");
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but the guard keeps holdings from being read
		// before the header exists. On later resumes it recalculates holdings, for example after
		// trades were entered on another screen.
		if (cc_layout != null) {
			getNumAndZPrice();
		}
	}

	@Override
	public void initLayout() {
		shareview = findViewById(R.id.view);
		name = (TextView) findViewById(R.id.name);
		message = (TextView) findViewById(R.id.message);
		xListView = (XListView) findViewById(R.id.list);
		// Only pull-to-refresh is enabled, which is why onLoadMore is left empty.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		more = (TextView) findViewById(R.id.more);
		// The label text set here is the state the more button reads later in onClick, so the two
		// strings must match exactly.
		if (isOptional.equals("true")) {
			more.setText("更多操作");
		} else {
			more.setText("添加自选");
		}
	}

	@Override
	public void initListener() {
		// These four ids, plus the header's more_news_btn and cc_layout and the popup's two
		// buttons, all route into onClick below through their ids.
		this.findViewById(R.id.back_btn).setOnClickListener(this);
		this.findViewById(R.id.refresh_btn).setOnClickListener(this);
		this.findViewById(R.id.share_btn).setOnClickListener(this);
		this.findViewById(R.id.more).setOnClickListener(this);
		xListView.setOnItemClickListener(this);
	}

	private void setTopView() {
		// Inflated with a null parent and then added as a list header, so the chart, price fields,
		// trade list and holdings scroll together with the news rows.
		topView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_ym_info_top, null);
		chart_layout = (RelativeLayout) topView.findViewById(R.id.chart_layout);
		topView.findViewById(R.id.more_news_btn).setOnClickListener(this);
		cc_layout = (LinearLayout) topView.findViewById(R.id.cc_layout);
		cc_layout.setOnClickListener(this);
		news_top_layout = (RelativeLayout) topView
				.findViewById(R.id.news_top_layout);
		btn1 = (TextView) topView.findViewById(R.id.btn1);
		btn2 = (TextView) topView.findViewById(R.id.btn2);
		btn3 = (TextView) topView.findViewById(R.id.btn3);
		btn4 = (TextView) topView.findViewById(R.id.btn4);
		btn5 = (TextView) topView.findViewById(R.id.btn5);
		// ChartOnClick keeps no state of its own, so each button can have a separate instance;
		// selection lives in chart_str.
		btn1.setOnClickListener(new ChartOnClick());
		btn2.setOnClickListener(new ChartOnClick());
		btn3.setOnClickListener(new ChartOnClick());
		btn4.setOnClickListener(new ChartOnClick());
		btn5.setOnClickListener(new ChartOnClick());
		t1 = (TextView) topView.findViewById(R.id.t1);
		t2 = (TextView) topView.findViewById(R.id.t2);
		t3 = (TextView) topView.findViewById(R.id.t3);
		t4 = (TextView) topView.findViewById(R.id.t4);
		t5 = (TextView) topView.findViewById(R.id.t5);
		t6 = (TextView) topView.findViewById(R.id.t6);
		t7 = (TextView) topView.findViewById(R.id.t7);
		t8 = (TextView) topView.findViewById(R.id.t8);
		t9 = (TextView) topView.findViewById(R.id.t9);
		t10 = (TextView) topView.findViewById(R.id.t10);
		t11 = (TextView) topView.findViewById(R.id.t11);
		t12 = (TextView) topView.findViewById(R.id.t12);
		t13 = (TextView) topView.findViewById(R.id.t13);
		t14 = (TextView) topView.findViewById(R.id.t14);
		t15 = (TextView) topView.findViewById(R.id.t15);
		t16 = (TextView) topView.findViewById(R.id.t16);
		tradedomain_list = (MyListView) topView.findViewById(R.id.tradedomain_list);
		tradedomain_layout = (LinearLayout) topView.findViewById(R.id.tradedomain_layout);
		// This header is why news rows start at list position 2 in onItemClick.
		xListView.addHeaderView(topView);
		// The first fill uses the model passed in the intent, before any server data arrives.
		setValue();
		
		
		// Any row opens the full trade list for this domain code; the clicked position is not
		// used.
		tradedomain_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), TradeDomainListActivity.class);
				in.putExtra("d_code", doMainModel.getD_code());
				startActivity(in);
				try {
					ActivityAnimator activityAnim = new ActivityAnimator();
					// The animation is looked up by name through reflection, so renaming the
					// method in ActivityAnimator only prints a stack trace and skips the
					// animation.
					Method method = activityAnim.getClass().getMethod("slideTopBottomAnimation", Activity.class);
					method.invoke(activityAnim, YMInfoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});	

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		// Repeats onRefresh's three requests, using the current chart_str, and shows the list's
		// refresh state; the news list is not reloaded.
		case R.id.refresh_btn:
			httpRequest();
			getChartValue(chart_str);
			getTradedomain();
			xListView.startRefresh();
			break;
		// The delete button exists only inside the popup, so popupWindow is non-null whenever this
		// case runs.
		case R.id.delete_btn:
			popupWindow.dismiss();
			showLoadingDialog(this, "正在删除...");
			deleteOptional(doMainModel.getD_code());
			break;
		case R.id.share_btn:
			addShare();
			break;
		// Logged-in users go to the holdings screen when the model's own num is above zero, and to
		// the entry screen otherwise. The check uses doMainModel.getNum(), not the net count that
		// getNumAndZPrice computes from local records.
		case R.id.ccyk_btn:
			user = user_dao.findByAll();
			if (user != null) {
				if (doMainModel.getNum() > 0) {// 持仓
					Intent in = new Intent(getApplicationContext(), MyCCYKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("domain", doMainModel);
					in.putExtras(bundle);
					startActivity(in);
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Intent in = new Intent(getApplicationContext(), CCYKActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("domain", doMainModel);
					// Empty num and price strings open the entry screen with no prefilled values.
					bundle.putString("num", "");
					bundle.putString("price", "");
					in.putExtras(bundle);
					startActivity(in);
					ActivityAnimator activityAnim = new ActivityAnimator();
					try {
						Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
						method.invoke(activityAnim, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Intent in = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("slideTopBottomAnimation", Activity.class);
					method.invoke(activityAnim, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The holdings block is visible only when the net count is positive, so it always opens
		// the holdings screen.
		case R.id.cc_layout:
			Intent in = new Intent(getApplicationContext(), MyCCYKActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("domain", doMainModel);
			in.putExtras(bundle);
			startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();
			try {
				Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
				method.invoke(activityAnim, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Shadows the user_dao and user fields with locals, so this case does not change the user
		// field set by the ccyk_btn case.
		case R.id.more:
			User_DAO user_dao = new User_DAO(getApplicationContext());
			UserModel user = user_dao.findByAll();
			// The button's label is the watchlist state: the add label means the domain is not yet
			// added, and any other label opens the more menu.
			if (more.getText().toString().equals("添加自选")) {// 添加自选
				if (user != null) {
					showLoadingDialog(this, "正在添加...");
					addOptional();
				} else {
					// Without a logged-in user, the domain is stored only in the local table and
					// no request is sent; the watchlist screen is told to reload.
					dao.addModel(doMainModel);
					more.setText("更多操作");
					ShowToast("添加成功");
					sendBroadcast(new Intent("refresh_optional_list"));
				}
			} else {// 更多操作
				// The more menu, holding the holdings and delete buttons, is offered only to a
				// logged-in user; others are sent to log in.
				if (user != null) {
					showPopupWindow();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
					ActivityAnimator activityAnim3 = new ActivityAnimator();
					try {
						Method method = activityAnim3
								.getClass()
								.getMethod("slideTopBottomAnimation",
										Activity.class);
						method.invoke(activityAnim3, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// Passes the domain code and the full display name, domain plus suffix, as string extras.
		case R.id.more_news_btn:
			startAnimActivity(NewsListActivity.class,
					new String[] { "d_code", "name" }, new String[] {
							doMainModel.getD_code(),
							doMainModel.getD_domain()
									+ doMainModel.getD_domainfix() });
			break;
		default:
			break;
		}
	}

	private void showPopupWindow() {
		// The content view and its click listeners are set up only once; later calls just show the
		// same window again.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.layout_info_more, null);
			// Height is a sixth of the height that GbbHelpClass reports; for 1920 it gives a 320
			// px tall window.
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, GbbHelpClass.getHeight(getApplicationContext()) / 6);
			view.findViewById(R.id.ccyk_btn).setOnClickListener(this);
			view.findViewById(R.id.delete_btn).setOnClickListener(this);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch setting can dismiss the window
		// when the user taps elsewhere.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		more.getLocationOnScreen(location);
		// Shown directly above the more button: y is the button's top on screen minus the popup
		// height, so a button at y 1800 with a 320 px popup puts the window at 1480.
		popupWindow.showAtLocation(more, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
	}

	@Override
	public void onRefresh() {
		// NetUtil returns -1 when there is no network. In that case no request is sent and only
		// the refresh animation is ended.
		if (NetUtil.getAPNType(getApplicationContext()) != -1) {
			httpRequest();
			getChartValue(chart_str);
			getTradedomain();
		} else {
			xListView.stopRefresh();
		}
	}

	/**
	 * Pull-to-load is disabled in initLayout, so this callback has nothing to load.
	 */
	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are not news rows, and topView is one of the headers, so position 2
		// maps to news.get(0).
		if (position > 1) {
			Class<NewsInfoActivity> activityClass = NewsInfoActivity.class;
			NewModel newModel = news.get(position - 2);
			startAnimActivity(activityClass, new String[] { "url", "name", "image", "content" },
					new String[] { newModel.getUrl(), newModel.getName(), newModel.getImage(), newModel.getContent() });
		}
	}

	/**
	 * After the server confirms the delete, the local watchlist row goes, the holdings block hides
	 * and the button returns to its add label. A broadcast then lets the watchlist screen reload.
	 */
	Listener<String> deleteOptional_l = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			Log.i("json", response);
			try {
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {
					dao.deleteModel(doMainModel.getD_code());
					ShowToast("删除成功!");
					cc_layout.setVisibility(View.GONE);
					more.setText("添加自选");
					// 发送广播，刷新自选页
					Intent intent = new Intent();
					intent.setAction("refresh_optional_list");
					sendBroadcast(intent);
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void deleteOptional(String domaincodes) {// 删除域名
		// If encoding fails, datas keeps this empty array and the request is still sent with no
		// parameters.
		String[] datas = {};
		try {
			// dtime is URL-encoded because its stored form can hold characters such as spaces or
			// colons; uid, token and utype are sent as stored.
			datas = new String[] {
					"uid=" + Storage.getString(getApplicationContext(), "uid"),
					"token=" + Storage.getString(getApplicationContext(), "token"),
					"dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
					"utype=" + Storage.getString(getApplicationContext(), "utype"),
					"domaincodes=" + domaincodes };
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// GbbHelpClass.getUrl joins the endpoint path with these key=value pairs.
		String path = GbbHelpClass.getUrl("/userprop/del_userprop", datas);
		stringRequest = new StringRequest(path, deleteOptional_l, 
				new ListViewHttpError(dlg, xListView));
		// Volley's policy arguments are the initial timeout, the number of retries and the backoff
		// multiplier: one retry with the same timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * The domain-info response ends the pull-to-refresh state and stamps the refresh time whether
	 * or not the code is 200.
	 */
	Listener<String> l = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			xListView.stopRefresh();
			ShowLog(response);
			try {
				xListView.setRefreshTime(GbbHelpClass.getTime3());
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {
					// The parsed fields are merged into doMainModel, and setValue then redraws
					// every header field and the holdings from it. The chart drawn later also
					// reads the updated close, high and low prices.
					doMainModel = AnalysisJsonUtil.analysisGetDomainInfo(response, doMainModel);
					setValue();
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void httpRequest() {// 请求域名信息
		String[] datas = {};
		try {
			datas = new String[] {
					"uid=" + Storage.getString(getApplicationContext(), "uid"),
					"token=" + Storage.getString(getApplicationContext(), "token"),
					"dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
					"utype=" + Storage.getString(getApplicationContext(), "utype") };
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path = GbbHelpClass.getUrl("/dmlist/get_domaininfo/"
				+ doMainModel.getD_code(), datas);
		stringRequest = new StringRequest(path, l,
				new ListViewHttpError(dlg, xListView));
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * The domain is written to the local watchlist table only after the server accepts it. This
	 * mirrors the offline branch in onClick, which writes locally without a request.
	 */
	Listener<String> addOptional_l = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {// right
					ShowToast("添加成功!");
					// After the local write, the label flip and the broadcast keep this screen and
					// the watchlist screen in step.
					dao.addModel(doMainModel);
					more.setText("更多操作");
					//发送广播，刷新自选页
					Intent intent = new Intent();
					intent.setAction("refresh_optional_list");
					sendBroadcast(intent);
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void addOptional() {// 添加域名
		try {
			// Along with the login fields it sends the domain code, salebuy 1 and zero mount and
			// price. Any exception other than the encoding one propagates out of this method.
			String[] datas = new String[] {
					"uid=" + Storage.getString(getApplicationContext(), "uid"),
					"token=" + Storage.getString(getApplicationContext(), "token"),
					"dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
					"utype=" + Storage.getString(getApplicationContext(), "utype"), 
					"domaincode=" + doMainModel.getD_code(),
					"salebuy=" + 1, "mount=" + 0, "price=" + 0 };
			String path = GbbHelpClass.getUrl("/userprop/add_domainprop", datas);
			Log.i("TAG", path);
			stringRequest = new StringRequest(path, addOptional_l, new ListViewHttpError(dlg, xListView));
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
					AnalysisJsonUtil.overtime, 1, 1.0f));
			mQueue.add(stringRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The range arrays are cleared before parsing. An empty "data" array removes the old chart
	 * views instead of leaving a stale chart on screen.
	 */
	Listener<String> getChartValue_l = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {
					x.clear();
					y.clear();
					xStrs.clear();
					JSONObject json = new JSONObject(response);
					JSONArray jsonArray = json.getJSONArray("data");
					// jsonArray cannot be null here because getJSONArray throws on a missing key;
					// an empty array leaves only the view removal.
					if (jsonArray != null && jsonArray.length() > 0) {
						setChareData(jsonArray);
					} else {
						chart_layout.removeAllViews();
					}
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

	private void getChartValue(String str) {
		stringRequest = new StringRequest(AnalysisJsonUtil.fileUrl + "/data/"
				+ doMainModel.getD_code() + "/" + str + ".json",
				getChartValue_l, new ListViewHttpError(dlg, xListView));
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * On success the trade block is hidden when there are no entries and shown otherwise. Its list
	 * gets a fresh adapter over at most the first five entries.
	 */
	Listener<String> getTradedomain_l = new Listener<String>() {

		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {
					ArrayList<Tradedomain> tradedomainList = AnalysisJsonUtil.analysisTradedomainList(response);
					if (tradedomainList.size() == 0) {
						tradedomain_layout.setVisibility(View.GONE);
					} else {
						tradedomain_layout.setVisibility(View.VISIBLE);
					}
					int size = tradedomainList.size();
					// Caps the shown entries at five; with 8 entries only indexes 0–4 are copied.
					if (size > 5) {
						size = 5;
					}
					ArrayList<Tradedomain> list = new ArrayList<Tradedomain>();
					for (int i = 0; i < size; i++) {
						Tradedomain tradedomain = tradedomainList.get(i);
						list.add(tradedomain);
					}
					// A new adapter is built on every response rather than updating the old one.
					TradeDomainAdapter trade_domian_adapter = new TradeDomainAdapter(getApplicationContext(), list);
					tradedomain_list.setAdapter(trade_domian_adapter);
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void getTradedomain() {
		stringRequest = new StringRequest(AnalysisJsonUtil.fileUrl + "/data/"
				+ doMainModel.getD_code() + "/" + "tradedomain.json",
				getTradedomain_l, new ListViewHttpError(dlg, xListView));
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * News items are appended, never cleared; getNewsList is called only from onCreate, so the
	 * list is filled once.
	 */
	Listener<String> getNewsList_l = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			try {
				JSONObject jsonObject = new JSONObject(response);// 检查
				if (jsonObject.getString("code").equals("200")) {
					ArrayList<NewModel> list = AnalysisJsonUtil.analysisNewsList(response);
					if (list.size() == 0) {
						news_top_layout.setVisibility(View.GONE);
					} else {
						news_top_layout.setVisibility(View.VISIBLE);
					}
					// The news header section is shown only when at least one item arrived.
					for (NewModel newModel : list) {
						news.add(newModel);
					}
					if (adapter == null) {
						adapter = new Ym_info_news_Adapter(getApplicationContext(), news);
						xListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Success here is what starts the first domain-info, chart and trade requests.
					// If the news request fails or returns a non-200 code, they only run on a
					// later refresh.
					httpRequest();
					getChartValue(chart_str);
					getTradedomain();
				} else {
					String error_message = jsonObject.getString("message");// wrong
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void getNewsList() {
		// The news endpoint is a fixed absolute address, separate from the getUrl and fileUrl
		// bases, and takes the domain code as its only parameter.
		String path = "http://api.domainnews.example/news/spaecial189.html?dcode="+doMainModel.getD_code();
		stringRequest = new StringRequest(path, getNewsList_l, new ListViewHttpError(dlg, xListView));
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * Each list holds double[] arrays that are cleared before every chart build. After
	 * addChartView appends one pair, index 0 is the only series that buildDataset reads.
	 */
	private List x, y;
	private ArrayList<String> xStrs;
	/**
	 * d1 holds the prices and d2 the matching x positions. The method works out a y range around
	 * the previous close, draws the line chart at a third of the height that GbbHelpClass reports,
	 * then overlays the price, percentage and time labels. Any exception, such as a missing label,
	 * is swallowed, leaving whatever was added so far.
	 */
	private void addChartView(double[] d1, double[] d2) {
		try {
			y.add(d1);
			x.add(d2);
			int xMax = d2.length;
			XYMultipleSeriesDataset dataset = buildDataset(new String[] { "实时价格" }, x, y);
			int[] colors = new int[] { getResources().getColor(R.color.blue) };
			PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles,true);
			float min, max;
			// For ranges other than one day the y range mirrors the larger deviation from the
			// close, so the close sits in the middle. Close 100 with prices 90–105: 100−90=10
			// beats 105−100=5, giving min 90 and max 110.
			if (!chart_str.equals("dayall")) {
				if (doMainModel.getD_closeprice() - GbbHelpClass.getMin(d1) > GbbHelpClass.getMax(d1) - doMainModel.getD_closeprice()) {
					min = (float) GbbHelpClass.getMin(d1);
					max = (float) (doMainModel.getD_closeprice() + doMainModel.getD_closeprice() - GbbHelpClass.getMin(d1));
				} else {
					min = (float) (doMainModel.getD_closeprice() - (GbbHelpClass.getMax(d1) - doMainModel.getD_closeprice()));
					max = (float) GbbHelpClass.getMax(d1);
				}
			} else {
				// A flat one-day series, where every price is equal, is widened to mirror the
				// close when the close lies outside it. All prices 100 with close 110 gives max
				// 110+110−100=120; close 90 gives min 90−(100−90)=80.
				if (GbbHelpClass.getMin(d1) == GbbHelpClass.getMax(d1)) {
					min = (float) GbbHelpClass.getMin(d1);
					max = (float) GbbHelpClass.getMax(d1);
					if (doMainModel.getD_closeprice() >= max) {
						max = doMainModel.getD_closeprice() + doMainModel.getD_closeprice() - min;
					} else if (doMainModel.getD_closeprice() <= min) {
						min = doMainModel.getD_closeprice() - (max - doMainModel.getD_closeprice());
					}
				} else {
					// A varying one-day series uses the model's today low and high, not the series
					// extremes, again mirrored around the close.
					if (doMainModel.getD_closeprice() - doMainModel.getD_todaylow() > doMainModel.getD_todayhigh() - doMainModel.getD_closeprice()) {
						min = doMainModel.getD_todaylow();
						max = doMainModel.getD_closeprice() + doMainModel.getD_closeprice() - doMainModel.getD_todaylow();
					} else {
						min = doMainModel.getD_closeprice() - (doMainModel.getD_todayhigh() - doMainModel.getD_closeprice());
						max = doMainModel.getD_todayhigh();
					}
				}
			}

			// When the range collapses onto the close, it is opened to ±1% of the close: close 200
			// gives 198 to 202.
			if (min == doMainModel.getD_closeprice()
					&& doMainModel.getD_closeprice() == max) {
				min = doMainModel.getD_closeprice()
						- (doMainModel.getD_closeprice() / 100);
				max = doMainModel.getD_closeprice()
						+ (doMainModel.getD_closeprice() / 100);
			}

			// xMax is the number of points, and setChartSettings replaces it with 144 for the
			// one-day range.
			setChartSettings(renderer, "Line Chart Demo", "X", "Y", 0, xMax, min, max);
			View chart;
			int h = GbbHelpClass.getHeight(getApplicationContext()) / 3;
			chart_layout.removeAllViews();
			chart = ChartFactory.getLineChartView(this, dataset, renderer);
			chart.setBackgroundResource(R.color.app_color);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, h);
			chart.setLayoutParams(layoutParams);
			// The listener always returns false, so touches are never consumed and reach the chart
			// and the list as usual.
			chart.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						break;
					}
					return false;
				}
				
			});

			chart_layout.addView(chart);
			// The same max and min go in twice: once for the percentage labels and once for the
			// left price labels.
			addChartView(max, min, max, min, h);
		} catch (Exception e) {
			// 图表绘制失败时不作处理
		}
	}

	/**
	 * Builds three overlays in chart_layout: a left column with max2, the close and min2, a right
	 * column with the percentage change of max and min from the close, and a bottom row of three
	 * time labels. The row takes its text from xStrs.
	 */
	private void addChartView(float max, float min, float max2, float min2, int h) {
		// left
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, h);
		RelativeLayout lay = new RelativeLayout(getApplicationContext());
		lay.setLayoutParams(params);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top and bottom margins are fixed pixel values, and h/2−70 puts the close label
		// roughly at mid-height for the chart heights used here.
		layoutParams2.setMargins(0, 20, 0, 0);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		TextView textView1 = new TextView(getApplicationContext());
		textView1.setLayoutParams(layoutParams2);
		textView1.setTextColor(getResources().getColor(R.color.white));
		textView1.setTextSize(8);
		DecimalFormat df = new DecimalFormat("#");
		textView1.setText(df.format(max2));
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.setMargins(0, h / 2 - 70, 0, 0);
		TextView textView2 = new TextView(getApplicationContext());
		textView2.setLayoutParams(layoutParams3);
		textView2.setTextColor(getResources().getColor(R.color.white));
		textView2.setTextSize(8);
		textView2.setText(df.format(doMainModel.getD_closeprice()));
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams4.setMargins(0, 0, 0, h / 4);
		layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		TextView textView3 = new TextView(getApplicationContext());
		textView3.setLayoutParams(layoutParams4);
		textView3.setTextColor(getResources().getColor(R.color.white));
		textView3.setTextSize(8);
		textView3.setText(df.format(min2));
		lay.addView(textView1);
		lay.addView(textView2);
		lay.addView(textView3);
		// right 0.00%
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, h);
		// The right column is pinned to the right edge with RelativeLayout rules; -1 is the value
		// the platform's TRUE constant has.
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		RelativeLayout lay2 = new RelativeLayout(getApplicationContext());
		lay2.setLayoutParams(params2);
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams5.setMargins(0, 20, 0, 0);
		layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		TextView textView4 = new TextView(getApplicationContext());
		textView4.setLayoutParams(layoutParams5);
		textView4.setTextColor(getResources().getColor(R.color.red));
		textView4.setTextSize(8);
		// The change is (max − close) / close × 100 rounded half-up to two places: close 100 and
		// max 110 give +10.00%, and min 90 gives -10.00%. The "+" is added by hand because the max
		// label is never below the close.
		BigDecimal bd = new BigDecimal((max - doMainModel.getD_closeprice())
				/ doMainModel.getD_closeprice() * 100);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		textView4.setText("+" + bd + "%");
		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams6.setMargins(0, 0, 0, h / 4);
		layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		TextView textView5 = new TextView(getApplicationContext());
		textView5.setLayoutParams(layoutParams6);
		textView5.setTextColor(getResources().getColor(R.color.green));
		textView5.setTextSize(8);
		BigDecimal bd2 = new BigDecimal((min - doMainModel.getD_closeprice())
				/ doMainModel.getD_closeprice() * 100);
		bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
		textView5.setText(bd2 + "%");
		lay2.addView(textView4);
		lay2.addView(textView5);
		// x 轴时间标签
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		RelativeLayout xValue = new RelativeLayout(getApplicationContext());
		xValue.setLayoutParams(params3);
		RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams7.setMargins(0, 0, 0, h / 6);
		layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		TextView textView6 = new TextView(getApplicationContext());
		textView6.setLayoutParams(layoutParams7);
		textView6.setTextColor(getResources().getColor(R.color.white));
		textView6.setTextSize(8);
		// xStrs holds the latest label first, so index 2, the earliest, goes on the left and index
		// 0, the latest, on the right. The one-day range puts "00:00" left and "24:00" right.
		textView6.setText(xStrs.get(2));
		RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams8.setMargins(0, 0, 0, h / 6);
		layoutParams8.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		TextView textView7 = new TextView(getApplicationContext());
		textView7.setLayoutParams(layoutParams8);
		textView7.setTextColor(getResources().getColor(R.color.white));
		textView7.setTextSize(8);
		textView7.setText(xStrs.get(1));
		RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams9.setMargins(0, 0, 20, h / 6);
		layoutParams9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		TextView textView8 = new TextView(getApplicationContext());
		textView8.setLayoutParams(layoutParams9);
		textView8.setTextColor(getResources().getColor(R.color.white));
		textView8.setTextSize(8);
		textView8.setText(xStrs.get(0));
		xValue.addView(textView6);
		xValue.addView(textView7);
		xValue.addView(textView8);
		chart_layout.addView(lay);
		chart_layout.addView(lay2);
		chart_layout.addView(xValue);
	}

	/**
	 * Each range button stores its key in chart_str, marks itself with white text and the
	 * touming_image3 background, greys out the other four, then reloads the chart. The new key is
	 * read again when the response is parsed and drawn.
	 */
	class ChartOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				chart_str = "dayall";
				btn1.setTextColor(getResources().getColor(R.color.white));
				btn2.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn3.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn4.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn5.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn1.setBackgroundResource(R.drawable.touming_image3);
				btn2.setBackgroundResource(R.drawable.touming_image);
				btn3.setBackgroundResource(R.drawable.touming_image);
				btn4.setBackgroundResource(R.drawable.touming_image);
				btn5.setBackgroundResource(R.drawable.touming_image);
				break;
			case R.id.btn2:
				chart_str = "5day";
				btn1.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn2.setTextColor(getResources().getColor(R.color.white));
				btn3.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn4.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn5.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn1.setBackgroundResource(R.drawable.touming_image);
				btn2.setBackgroundResource(R.drawable.touming_image3);
				btn3.setBackgroundResource(R.drawable.touming_image);
				btn4.setBackgroundResource(R.drawable.touming_image);
				btn5.setBackgroundResource(R.drawable.touming_image);
				break;
			case R.id.btn3:
				chart_str = "week";
				btn1.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn2.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn3.setTextColor(getResources().getColor(R.color.white));
				btn4.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn5.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn1.setBackgroundResource(R.drawable.touming_image);
				btn2.setBackgroundResource(R.drawable.touming_image);
				btn3.setBackgroundResource(R.drawable.touming_image3);
				btn4.setBackgroundResource(R.drawable.touming_image);
				btn5.setBackgroundResource(R.drawable.touming_image);
				break;
			case R.id.btn4:
				chart_str = "month";
				btn1.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn2.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn3.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn4.setTextColor(getResources().getColor(R.color.white));
				btn5.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn1.setBackgroundResource(R.drawable.touming_image);
				btn2.setBackgroundResource(R.drawable.touming_image);
				btn3.setBackgroundResource(R.drawable.touming_image);
				btn4.setBackgroundResource(R.drawable.touming_image3);
				btn5.setBackgroundResource(R.drawable.touming_image);
				break;
			case R.id.btn5:
				chart_str = "year";
				btn1.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn2.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn3.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn4.setTextColor(getResources().getColor(R.color.index_item_grey));
				btn5.setTextColor(getResources().getColor(R.color.white));
				btn1.setBackgroundResource(R.drawable.touming_image);
				btn2.setBackgroundResource(R.drawable.touming_image);
				btn3.setBackgroundResource(R.drawable.touming_image);
				btn4.setBackgroundResource(R.drawable.touming_image);
				btn5.setBackgroundResource(R.drawable.touming_image3);
				break;
			default:
				break;
			}
			// The loading dialog shown here is dismissed by getChartValue_l, or by the error
			// listener, which also gets dlg.
			showLoadingDialog(YMInfoActivity.this, "正在加载图表...");
			getChartValue(chart_str);
		}

	}

	/**
	 * Builds an XY multiple dataset using the provided values.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the x values
	 * @param yValues
	 *            the y values
	 * @return the XY multiple dataset
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List xValues, List yValues) {
		// One series is built per title, pairing xValues.get(i) with yValues.get(i) point by
		// point, so each pair of arrays must have equal length. Callers must pass as many titles
		// as buildRenderer gets colors.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i]);
			double[] xV = (double[]) xValues.get(i);
			double[] yV = (double[]) yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		// A flat reference line at the previous close runs from x 0 to x equal to the number of
		// prices.
		XYSeries xyseries_up = new XYSeries("昨收价格");
		xyseries_up.add(0, doMainModel.getD_closeprice());
		xyseries_up.add(((double[]) yValues.get(0)).length,
				doMainModel.getD_closeprice());
		// The reference line is inserted at index 1 so it pairs with the green renderer that
		// buildRenderer adds after the colored ones.
		dataset.addSeries(1, xyseries_up);
		return dataset;
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param colors
	 *            the series rendering colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderers
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, boolean fill) {
		// One renderer is made per color with its point style and a line width of 5, and colors
		// and styles must be the same length. A plain green renderer follows for the reference
		// line, so the renderer count matches the dataset's series count.
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(fill);
			r.setLineWidth(5);
			renderer.addSeriesRenderer(r);
		}
		XYSeriesRenderer datarenderer_up = new XYSeriesRenderer();
		datarenderer_up.setColor(Color.GREEN);
		renderer.addSeriesRenderer(datarenderer_up);
		return renderer;
	}

	/**
	 * Sets a few of the series renderer settings.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax) {
		// A flat range starts the y axis at 0 with no y labels. Otherwise a tenth of the range is
		// added below the minimum: min 90 and max 110 give an axis from 88 to 110.
		if (yMin == yMax) {
			renderer.setYAxisMin(0);
			renderer.setYAxisMax(yMax);
			renderer.setYLabels(0);
		} else {
			renderer.setYAxisMin(yMin - (yMax - yMin) / 10);
			renderer.setYAxisMax(yMax);
			renderer.setYLabels(6);
		}

		renderer.setYLabelsColor(0,
				getResources().getColor(R.color.app_color));
		renderer.setXAxisMin(xMin);
		// The one-day range has a fixed width of 144 points, which is 24 hours at one point every
		// 10 minutes, so the line shows how much of the day has passed.
		if (chart_str.equals("dayall")) {
			renderer.setXAxisMax(144);
		} else {
			renderer.setXAxisMax(xMax);
		}
		renderer.setXLabelsColor(getResources().getColor(R.color.transparent));
		// The chart's own x labels are hidden and drawn in the text colors set here; time labels
		// come from the overlays built in addChartView.
		renderer.setXLabels(0);
		renderer.setLabelsTextSize(20);
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.LEFT);
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setBackgroundColor(getResources().getColor(R.color.app_color));
		renderer.setMarginsColor(getResources().getColor(R.color.app_color));
		renderer.setMargins(new int[] { 20, 0, 20, 0 });
		renderer.setShowLegend(true);
		renderer.setLegendTextSize(20);
		renderer.setPointSize(0f);
	}

	/**
	 * Recomputes the change from the previous close and fills the price fields, then refreshes
	 * holdings through getNumAndZPrice. Any exception, such as a view not found in the header, is
	 * swallowed and leaves the fields as they were.
	 */
	private void setValue() {
		try {
			float d_closeprice = doMainModel.getD_closeprice();// 昨收
			float value1 = doMainModel.getD_currentprice() - d_closeprice;// 绝对值
			// The ratio is scaled to a percentage and rounded half-up to two places: close 100 and
			// current 105 give value1 5.0 and "+5.00%".
			float value2 = value1 / d_closeprice;// 相对值
			BigDecimal bd = new BigDecimal(value2 * 100);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			// With no change, t3 and t4 show the zero change in grey.
			if (value1 == 0) {// 灰灰灰
				t1.setTextColor(getResources().getColor(R.color.grey));
				t3.setTextColor(getResources().getColor(R.color.grey));
				t4.setTextColor(getResources().getColor(R.color.grey));
				t3.setText("" + value1);
				t4.setText(bd + "%");
			} else if (value1 > 0) {// 红红红
				t1.setTextColor(getResources().getColor(R.color.red));
				t3.setTextColor(getResources().getColor(R.color.red));
				t4.setTextColor(getResources().getColor(R.color.red));
				t3.setText("+" + value1);
				t4.setText("+" + bd + "%");
			} else {// 绿绿绿
				t1.setTextColor(getResources().getColor(R.color.green));
				t3.setTextColor(getResources().getColor(R.color.green));
				t4.setTextColor(getResources().getColor(R.color.green));
				t3.setText("" + value1);
				t4.setText(bd + "%");
			}
			// The "#" pattern prints whole numbers with no grouping, using DecimalFormat's default
			// half-even rounding, so 105.6 shows as "106".
			DecimalFormat df = new DecimalFormat("#");
			t1.setText(df.format(doMainModel.getD_currentprice()));
			t2.setText("更新于  " + GbbHelpClass.getTime());
			t5.setText(df.format(doMainModel.getD_openprice()));
			t6.setText(df.format(d_closeprice));
			t7.setText(df.format(doMainModel.getD_todayhigh()));
			t8.setText(df.format(doMainModel.getD_todaylow()));
			// t9//流通值
			float zsz = doMainModel.getD_totalcount()
					* doMainModel.getD_currentprice();
			int zongshu = doMainModel.getD_totalcount();
			// t9 shows total count times current price through GbbHelpClass.dataConversion, and
			// t10 the total count with the unit suffix.
			t9.setText(GbbHelpClass.dataConversion(zsz));
			t10.setText(df.format(zongshu) + "个");
			t15.setText(df.format(doMainModel.getD_highprice()));// 历史
			t16.setText(df.format(doMainModel.getD_lowprice()));// 历史
			// Holdings are recalculated on every model update because the profit figures depend on
			// the current and close prices.
			getNumAndZPrice();
		} catch (Exception e) {
			// 数据不完整时不更新界面
		}
	}

	/**
	 * Runs only for a positive net count. z_price is passed in but the figures here come from
	 * propModels and the model's prices.
	 */
	private void setCCYKValue(int num, float z_price) {
		if (num > 0) {
			float dryk = 0,cb = 0;
			int pj_ym_num = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Average buy price is the amount-weighted mean of buy records only: buys of 10 at 5
			// and 10 at 7 give 120 / 20 = 6.
			for (PropModel propModel : propModels) {// 计算均价
				if (propModel.getPl_salebuy() == 1) {
					pj_ym_num += propModel.getPl_amount();
					cb += propModel.getPl_amount() * propModel.getPl_price();
				}
			}
			float pj_price = cb / pj_ym_num;
			// 计算日盈亏
			for (PropModel propModel : propModels) {
				try {
					// Day profit per record compares against the previous close when
					// GbbHelpClass.daysBetween from today to the record's date is at least 1.
					// Otherwise it compares against the average buy price, and sells subtract. An
					// earlier buy of 10 with current 8 and close 7.5 adds 5.0; a record whose date
					// fails to parse adds nothing.
					if (propModel.getPl_salebuy() == 1) {// 买入
						if (GbbHelpClass.daysBetween(
								sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
							dryk += (doMainModel.getD_currentprice() - doMainModel.getD_closeprice()) * propModel.getPl_amount();
						} else {
							dryk += (doMainModel.getD_currentprice() - pj_price)* propModel.getPl_amount();
						}
					} else {// 卖出
						if (GbbHelpClass.daysBetween(
								sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
							dryk -= (doMainModel.getD_currentprice() - doMainModel.getD_closeprice()) * propModel.getPl_amount();
						} else {
							dryk -= (doMainModel.getD_currentprice() - pj_price) * propModel.getPl_amount();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Total profit is (current − average buy price) × net count: average 6, current 8 and
			// net 6 give 12. Zero counts as a gain and shows red with a "+".
			float ljyk = (doMainModel.getD_currentprice() - pj_price) * num;
			BigDecimal bd3 = new BigDecimal(dryk);// 日盈亏数值
			bd3 = bd3.setScale(2, BigDecimal.ROUND_HALF_UP);
			// Positive or zero figures get red and a "+", negatives get green. The same color
			// scheme is used in setValue.
			if (ljyk >= 0) {
				t12.setTextColor(getResources().getColor(R.color.red));
				t12.setText("+" + GbbHelpClass.dataConversion(ljyk));
			} else {
				t12.setTextColor(getResources().getColor(R.color.green));
				t12.setText(GbbHelpClass.dataConversion(ljyk));
			}
			if (dryk >= 0) {
				t11.setTextColor(getResources().getColor(R.color.red));
				t11.setText("+" + GbbHelpClass.dataConversion(bd3.floatValue()));
			} else {
				t11.setTextColor(getResources().getColor(R.color.green));
				t11.setText("" + GbbHelpClass.dataConversion(bd3.floatValue()));
			}
			// t13 shows the net count and t14 the market value, net count times the current price.
			t13.setText(num + "个");// 持仓
			t14.setText(GbbHelpClass.dataConversion(num * doMainModel.getD_currentprice()));
		}
	}

	/**
	 * 获取持仓数量和总价格
	 */
	private void getNumAndZPrice() {
		// Reloaded from the local database every time, so records added on other screens count
		// once this screen resumes.
		propModels = prop_dao.findByCode(doMainModel.getD_code());
		int num = 0;
		float z_price = 0;
		// Records with salebuy 1 add to the net count and cost and any other value subtracts:
		// buying 10 at 5 and selling 4 at 6 gives num 6 and z_price 26.
		for (PropModel propModel : propModels) {
			if (propModel.getPl_salebuy() == 1) {// 买入
				num += propModel.getPl_amount();
				z_price += propModel.getPl_amount() * propModel.getPl_price();
			} else {// 卖出
				num -= propModel.getPl_amount();
				z_price -= propModel.getPl_amount() * propModel.getPl_price();
			}
		}
		// A net count of zero or less hides the holdings block, so setCCYKValue never sees a
		// non-positive count.
		if (num > 0) {// 持仓
			cc_layout.setVisibility(View.VISIBLE);
			setCCYKValue(num, z_price);
		} else {// 没持仓
			cc_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Captures the current on-screen view and combines it with the watermark image through
	 * GbbHelpClass.createBitmap, which gets the bottom bar's height. It then hands the result to
	 * ShareUtil with the app name between '#' as the title and empty content and URL.
	 */
	private void addShare() {
		shareview.setDrawingCacheEnabled(true);
		shareview.buildDrawingCache();
		// The bitmap is taken from the drawing cache while the cache is still enabled; the cache
		// is turned off on the next line.
		Bitmap bitmap = Bitmap.createBitmap(shareview.getDrawingCache());
		shareview.setDrawingCacheEnabled(false);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.watermark);
		String content = "";
		String title = "#" + getString(R.string.app_name) + "#";
		String url = "";
		UMImage mUMImgBitmap = new UMImage(getApplicationContext(),
				GbbHelpClass.createBitmap(bitmap, bm, bottom_layout.getHeight()));
		ShareUtil.addShare(this, title, content, url, mUMImgBitmap, true);// 分享
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from single sign-on, started while sharing, are passed to the handler registered
		// for that request code. Codes with no handler are ignored.
		UMSsoHandler ssoHandler = DemoApplication.mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Converts the price records into an evenly spaced step series for the current range. The gap
	 * between consecutive records is filled with repeated points of the earlier price, one per
	 * interval, and the last record is extended up to the time GbbHelpClass.getTime reports. It
	 * also picks the three time labels. x values are consecutive indexes starting at 1, not
	 * timestamps.
	 */
	private void setChareData(JSONArray jsonArray) throws JSONException, ParseException {
		x.clear();
		y.clear();
		xStrs.clear();
		// Intervals are in milliseconds: 10 minutes for dayall, 30 minutes for 5day, 1 hour for
		// week, 3 hours for month and 1 day for year. An unknown key leaves 0, which would make
		// the division below unusable.
		int interval = 0;// 时间间隔
		if (chart_str.equals("dayall")) {// 1天 （每隔10分钟一个值）
			interval = 600000;
		} else if (chart_str.equals("5day")) {// 5天 （每隔半个小时一个值）
			interval = 1800000;
		} else if (chart_str.equals("week")) {// 周 （每隔1个小时一个值）
			interval = 3600000;
		} else if (chart_str.equals("month")) {// 月 （每隔3个小时一个值）
			interval = 3 * 3600000;
		} else if (chart_str.equals("year")) {// 年 （每隔1天一个值）
			interval = 24 * 3600000;
		}
		// These locals shadow the x and y fields. The field lists were cleared just above and are
		// only filled later by addChartView, while the clear at the top of this method affected
		// the fields.
		ArrayList<Integer> x = new ArrayList<Integer>();// 横轴值
		ArrayList<Double> y = new ArrayList<Double>();// 纵轴值
		ArrayList<String> times = new ArrayList<String>();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
		double time = 0;
		double time2 = 0;
		String dtime, dtime2;
		double price;
		int time_last = 0;// 最后一个值的放置时间（用于填补数据 横轴上的值）
		// The array is read from its end, so records are expected newest first. Every index is
		// read, and times must match the "yyyy-MM-dd HH:mm:ss" pattern or ParseException aborts
		// the whole chart.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(jsonArray.length() - 1 - i);// 从最早的数据开始取
			dtime = jsonObject.getString("dtime");
			price = jsonObject.getDouble("price");
			time = sdf1.parse(dtime).getTime();
			if (i < jsonArray.length() - 1) {
				JSONObject jsonObject2 = jsonArray.optJSONObject(jsonArray.length() - 2 - i);// 后一个数据
				dtime2 = jsonObject2.getString("dtime");
				time2 = sdf1.parse(dtime2).getTime();
				// The gap is counted in whole intervals, with the cast truncating: 10:00 to 10:25
				// at 10 minutes gives 2.
				int num = (int) ((time2 - time) / interval);//两个时间戳之间的间隔数 
				if (num > 0) {//间隔数量>0
					// Each of the num points repeats the earlier record's price, so the line steps
					// flat until the next record. A record at 10:00 with the next at 10:30 adds
					// three points at the 10:00 price.
					for (int j = 0; j < num; j++) {
						// This test does not depend on j: with num > 0 it admits all num points, so a
						// record exactly one interval before the next one still gets its point.
						if (interval + time <= time2) {
							time_last += 1;
							x.add(time_last);
							y.add(price);
							// Labels are the record time plus (j+1) intervals, formatted as "MM-dd
							// HH:mm"; the 10:00 example gives 10:10, 10:20 and 10:30.
							String time3 = sdf2.format(Double.valueOf((j + 1L) * interval + time));
							times.add(time3);
						}
					}
				} else {
					// Records closer together than one interval still get exactly one point. Its
					// label is the next record's raw dtime string, not the shorter formatted form.
					time_last += 1;
					x.add(time_last);
					y.add(price);
					times.add(dtime2);
				}
			} else {
				if (i == jsonArray.length() - 1) {
					// The newest record is carried forward to now, so the line reaches the current
					// time. GbbHelpClass.getTime must return text in the sdf1 pattern.
					dtime2 = GbbHelpClass.getTime();
					time2 = sdf1.parse(dtime2).getTime();
					int num = (int) ((time2 - time) / interval);//两个时间戳之间的间隔数 
					for (int j = 0; j < num; j++) {
						if (interval + time <= time2) {
							time_last += 1;
							x.add(time_last);
							y.add(price);
							String time3 = sdf2.format(Double.valueOf((j + 1L) * interval + time));
							times.add(time3);
						}
					}
				} else {
					x.add(time_last + 2);
					y.add(price);
					String time4 = sdf2.format(sdf1.parse(GbbHelpClass.getTime()));
					times.add(time4);
				}
			}
		}
		// d1 holds the prices and d2 the x indexes, in the same order as built above.
		double[] d1 = new double[y.size()];
		double[] d2 = new double[y.size()];
		for (int j = y.size() - 1; j >= 0; j--) {
			d1[j] = y.get(j);
			d2[j] = x.get(j);
			// Walking downwards, the labels are picked at the last, middle and first index, so
			// xStrs holds latest, middle and earliest in that order. With 10 points they come from
			// indexes 9, 5 and 0.
			if (j == 0 || j == y.size() / 2 || j == y.size() - 1) {
				xStrs.add(times.get(j));
			}
		}
		// The one-day chart always spans a full day on its fixed 144-point axis, so fixed clock
		// labels replace the picked ones, in the same latest-first order.
		if (chart_str.equals("dayall")) {
			xStrs.clear();
			xStrs.add("24:00");
			xStrs.add("12:00");
			xStrs.add("00:00");
		}
		// The chart is drawn from here, inside the chart listener's try block, so parse errors
		// above never reach addChartView.
		addChartView(d1, d2);
	}
	
}
