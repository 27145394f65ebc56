/*
 * Shows the user's buy and sell entries for one domain, passed in as the "domain" extra, under a
 * header that sums up the position and its gain or loss. On every resume the domain is reloaded
 * from the local domain table and the list is fetched again from the server. The response listener
 * replaces both the in-memory list and this domain's cached rows, then setValue recomputes the
 * header from the entries and the domain's current and close prices. setTopView must inflate the
 * header before initLayout adds it to the list. The share button turns the list into a watermarked
 * image and hands it to the share helper.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.MyCCYKAdapter;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.ShareUtil;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.view.XListView;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCCYKActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private View view;
	private TextView t1, t2, t3, t4, t5, text;
	/**
	 * Created in onCreate and stopped in onDestroy, so requests end with the screen.
	 */
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private User_Prop_DAO dao;
	private Optional_Domain_DAO o_dao;
	private DoMainModel doMainModel;
	private ArrayList<PropModel> propModels;
	private XListView xListView;
	private MyCCYKAdapter adapter;
	private LinearLayout chooseLayout;
	private ImageButton add_btn;
	private String dtime, token, uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ccyk);
		// The "domain" extra must be present, because onResume and initLayout read from it
		// straight away.
		doMainModel = (DoMainModel) getIntent().getSerializableExtra("domain");
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new User_Prop_DAO(getApplicationContext());
		o_dao = new Optional_Domain_DAO(getApplicationContext());// 领域表
		propModels = new ArrayList<PropModel>();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The domain is looked up again by code on each resume, so setValue uses the prices now
		// held in the local table.
		doMainModel = o_dao.findByCode2(doMainModel.getD_code());
		// If the list exists, its pull indicator shows progress; otherwise a loading dialog is
		// shown.
		if (xListView != null)
			xListView.startRefresh();
		else {
			showLoadingDialog(this, "正在查询...");
		}
		// Runs on every resume, so coming back from the entry screen reloads the list.
		httpRequest();
	}

	@Override
	public void initLayout() {
		setTitle(doMainModel.getD_domain() + doMainModel.getD_domainfix());
		setTopView();
		add_btn = (ImageButton) findViewById(R.id.add_btn);
		chooseLayout = (LinearLayout) findViewById(R.id.choose_layout);
		xListView = (XListView) findViewById(R.id.list);
		// Only pull-to-refresh is active; loading more is turned off.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(GbbHelpClass.getTime3());
		xListView.setXListViewListener(this);
		// The summary header inflated by setTopView, which ran a few lines above.
		xListView.addHeaderView(view);
		// The adapter is given propModels itself, so the listener can refill that list and just
		// call notifyDataSetChanged.
		adapter = new MyCCYKAdapter(getApplicationContext(), propModels);
		xListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		add_btn.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.all_check_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		xListView.setOnItemClickListener(this);
	}

	private void setTopView() {
		view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_my_ccyk, null);
		t1 = (TextView) view.findViewById(R.id.t1);
		t2 = (TextView) view.findViewById(R.id.t2);
		t3 = (TextView) view.findViewById(R.id.t3);
		t4 = (TextView) view.findViewById(R.id.t4);
		t5 = (TextView) view.findViewById(R.id.t5);
		text = (TextView) view.findViewById(R.id.text);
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
		case R.id.add_btn:
			// Opens the entry screen for the same domain, with empty number and price values.
			Intent in = new Intent(getApplicationContext(), CCYKActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("domain", doMainModel);
			bundle.putString("num", "");
			bundle.putString("price", "");
			in.putExtras(bundle);
			startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();
			// stackAnimation is called by reflection with this activity, and any failure is only
			// printed.
			try {
				Class<?> cls = activityAnim.getClass();
				Method method = cls.getMethod("stackAnimation", new Class[] {
						Activity.class });
				method.invoke(activityAnim, new Object[] { this });
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.share_btn:
			addShare();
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
		// When getAPNType returns -1 the indicator is stopped and no request is sent.
		if (NetUtil.getAPNType(getApplicationContext()) != -1) {
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			httpRequest();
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

	Response.Listener<String> ccykListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// The indicator is stopped before parsing, so it still ends if the reply is not valid
			// JSON.
			xListView.stopRefresh();
			try {
				xListView.setRefreshTime(GbbHelpClass.getTime3());
				JSONObject jsonObject = new JSONObject(response);
				String code = jsonObject.getString("code");
				if (code.equals("200")) {
					// On code 200 both the in-memory list and this domain's cached rows are
					// emptied before the new rows are added. An empty reply therefore leaves both
					// empty, the list is told so, and setValue still runs.
					propModels.clear();
					ArrayList<PropModel> lists = AnalysisJsonUtil
							.analysisGetMyCCYK(response);
					// Removes every cached row for this domain code, then each new row is added
					// back below.
					dao.deleteModelToCode(doMainModel.getD_code());
					if (lists.size() > 0) {
						for (PropModel info : lists) {
							dao.addModel(info);
							propModels.add(info);
						}
						if (adapter == null) {
							adapter = new MyCCYKAdapter(getApplicationContext(),
									propModels);
							xListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					setValue();
				} else {
					String error_message = jsonObject.getString("message");
					ShowToast(error_message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void httpRequest() {
		// If UTF-8 encoding throws, this empty array is what goes into the URL.
		String[] datas = {};
		try {
			datas = new String[] {
					"uid=" + Storage.getString(getApplicationContext(), "uid"),
					"token=" + Storage.getString(getApplicationContext(), "token"),
					"dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
					"utype=" + Storage.getString(getApplicationContext(), "utype")
					};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path = GbbHelpClass.getUrl("/userprop/get_domainprop_list/"
				+ doMainModel.getD_code(), datas);
		stringRequest = new StringRequest(path, ccykListener,
				new HttpError(dlg));
		// Wait AnalysisJsonUtil.overtime for each try, retry once, and keep the same timeout for
		// the retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	/**
	 * Gets the net holding by adding buy amounts and taking away sell amounts; for example buys of
	 * 10 and 5 and a sell of 3 give num = 12.
	 */
	private void setValue() {
		int num = 0;
		for (PropModel info : propModels) {
			if (info.getPl_salebuy() == 1) {
				num += info.getPl_amount();
			} else {
				num -= info.getPl_amount();
			}
		}
		// Figures are computed only for a positive holding; otherwise every field shows zero in
		// grey.
		if (num > 0) {// 仓位大于0

			float dryk = 0f;// 当日盈亏
			float cb = 0f;// 总成本
			int pj_ym_num = 0;// 总买入数量

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 方便计算 : 1：平均成本=总成本/总数量
			for (PropModel info : propModels) {
				if (info.getPl_salebuy() == 1) {
					pj_ym_num += info.getPl_amount();
					cb += info.getPl_amount() * info.getPl_price();
				}
			}
			// Average price weights only the buy entries; buying 10 at 2.0 and 5 at 3.2 gives cb =
			// 36 and pj_price = 36 / 15 = 2.4.
			float pj_price = cb / pj_ym_num;// 平均价格

			// Day gain: entries dated before today are valued against the close price, and entries
			// from today against the average price. The date is the part of pl_dtime before the
			// first space, and an entry whose date fails to parse adds nothing. With current price
			// 2.6 and close 2.5, an older buy of 10 adds 1.0 and a buy of 5 today adds (2.6 - 2.4)
			// * 5 = 1.0.
			for (PropModel info : propModels) {
				try {
					if (info.getPl_salebuy() == 1) {// 买入
						// 当天或者历史
						if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(info.getPl_dtime().split(" ")[0])) >= 1) {
							// 历史
							dryk += (doMainModel.getD_currentprice() - doMainModel
									.getD_closeprice())
									* info.getPl_amount();
						} else {
							// 当天
							dryk += (doMainModel.getD_currentprice() - pj_price)
									* info.getPl_amount();
						}
					} else {// 卖出
						// 当天或者历史
						if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(info.getPl_dtime().split(" ")[0])) >= 1) {
							// 历史
							dryk -= (doMainModel.getD_currentprice() - doMainModel
									.getD_closeprice())
									* info.getPl_amount();
						} else {
							// 当天
							dryk -= (doMainModel.getD_currentprice() - pj_price)
									* info.getPl_amount();
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			// 累计盈亏=（最新价-平均价格）* 持仓数量
			float ljyk = (doMainModel.getD_currentprice() - pj_price) * num;
			// 仓位盈亏率=（最新价-平均价格）/平均价格, the same sign as 累计盈亏
			float ccykl = (doMainModel.getD_currentprice() - pj_price) / pj_price;

			// Both values are rounded half-up to two places; ccykl is first turned into a percent,
			// so 0.2 / 2.4 becomes 8.33.
			BigDecimal bd = new BigDecimal(dryk);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal bd2 = new BigDecimal(ccykl * 100);
			bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);

			// Text longer than seven characters, such as "12345.67", gets the smaller 12 size so
			// it fits.
			if (bd.toString().length() > 7) {
				t2.setTextSize(12);
			} else {
				t2.setTextSize(15);
			}
			if (bd2.toString().length() > 7) {
				t3.setTextSize(12);
			} else {
				t3.setTextSize(15);
			}

			// ljyk is formatted with no decimals; zero shows in green here, while t2 and t3 turn
			// grey at zero.
			if (ljyk > 0) {
				t1.setTextColor(getResources().getColor(R.color.red));
				t1.setText("+" + new DecimalFormat("#").format(ljyk));
			} else {
				t1.setTextColor(getResources().getColor(R.color.green));
				t1.setText(new DecimalFormat("#").format(ljyk) + "");
			}
			if (dryk > 0) {
				t2.setTextColor(getResources().getColor(R.color.red));
				t2.setText("+" + bd + "");
			} else if (dryk == 0.0) {
				t2.setTextColor(getResources().getColor(R.color.grey));
				t2.setText(bd + "");
			} else {
				t2.setTextColor(getResources().getColor(R.color.green));
				t2.setText(bd + "");
			}
			if (ccykl > 0) {
				t3.setTextColor(getResources().getColor(R.color.red));
				t3.setText("+" + bd2 + "%");
			} else if (ccykl == 0.0) {
				t3.setTextColor(getResources().getColor(R.color.grey));
				t3.setText(bd2 + "%");
			} else {
				t3.setTextColor(getResources().getColor(R.color.green));
				t3.setText(bd2 + "%");
			}
			// t4 shows the holding count and t5 its value at the current price, formatted by
			// dataConversion.
			t4.setText(num + "个");
			t5.setText(GbbHelpClass.dataConversion(num
					* doMainModel.getD_currentprice()));
		} else {// 仓位不大于0
			t1.setTextColor(getResources().getColor(R.color.grey));
			t2.setTextColor(getResources().getColor(R.color.grey));
			t3.setTextColor(getResources().getColor(R.color.grey));
			t1.setText("0");
			t2.setText("0");
			t3.setText("0%");
			t4.setText("0个");
			t5.setText("0");
		}
	}

	private void getToken() {
		// Copies the stored login values into fields; httpRequest reads Storage directly and not
		// these fields.
		uid = Storage.getString(getApplicationContext(), "uid");
		dtime = Storage.getString(getApplicationContext(), "dtime");
		token = Storage.getString(getApplicationContext(), "token");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 分享
	 */
	private void addShare() {
		// The cache must be built before the bitmap is made from it and before caching is turned
		// off again.
		xListView.setDrawingCacheEnabled(true);
		xListView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(xListView.getDrawingCache());
		xListView.setDrawingCacheEnabled(false);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.watermark);
		String content = "";
		String title = "#" + getString(R.string.app_name) + "#";
		String url = "";
		UMImage mUMImgBitmap = new UMImage(getApplicationContext(),
				GbbHelpClass.createBitmap(bitmap, bm, 0));
		ShareUtil.addShare(this, title, content, url, mUMImgBitmap, true);
	}

}
