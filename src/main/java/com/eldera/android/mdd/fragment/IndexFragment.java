/*
 * Shows the user's watched domains in a pull-to-refresh list, with sorting, prefix filtering, bulk
 * deletion and a profit-and-loss header. On start, if the local search table is empty it is filled
 * from a server-hosted domain list. showOptionalList then loads the local watched table and, for a
 * logged-in user, asks the server for that user's list, which is matched against the search table
 * and written back. doMainModels is the list both domain adapters display, and defluatDomainList
 * keeps its last unsorted, unfiltered copy. Sort and filter state lives in btn1_num, btn2_num and
 * all_ym_index and is mirrored on two sets of controls.
 */
package com.eldera.android.mdd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.EditYmAdapter;
import com.eldera.android.mdd.adapter.OptionalAdapter;
import com.eldera.android.mdd.adapter.PopAllYmAdapter;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.EditOptionalDialog;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.MyDeleteYmDialog;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.ui.LoginActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.SearchActivity;
import com.eldera.android.mdd.ui.YKStatisticsActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;
import com.eldera.android.mdd.view.XListView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which the listeners registered below point at. It also
 * receives pull-to-refresh, row-click and scroll callbacks from the list.
 */
public class IndexFragment extends FragmentBase implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Volley queue created in onCreateView; it is stopped in onDestroyView, so requests must not
	 * be queued after the view is gone.
	 */
	private RequestQueue mQueue;
	private StringRequest stringRequest;
	private Optional_Domain_DAO dao;
	private User_Prop_DAO p_dao;
	private Search_Domain_DAO search_domain_dao;
	private User_DAO u_dao;

	private String uid;
	/**
	 * Filled by getToken together with uid and token. Only uid is read back, as the path segment
	 * in getOptionalList.
	 */
	private String dtime;
	private String token;
	/**
	 * Codes of the domains ticked in the edit dialog. The field is public static, so it is one
	 * list shared by all instances. It is cleared when the dialog opens and after each delete.
	 */
	public static ArrayList<String> ids;
	private EditYmAdapter edit_adapter;
	private OptionalAdapter adapter;
	private XListView xListView;
	private EditOptionalDialog diaolog;
	private LinearLayout bottom_layout;
	private RelativeLayout top_layout;
	private TextView edit_btn;
	private ImageButton search_btn;

	private TextView login_btn;
	private TextView btn1;
	private TextView btn2;
	private TextView all_ym;
	private TextView all_ym2;
	private TextView btn1_2;
	private TextView btn2_2;

	private LinearLayout add_layout;
	private Button all_check_btn;
	/**
	 * Shown or hidden by onScroll depending on how far the list has scrolled.
	 */
	private View theviewstay;
	private PopupWindow popupWindow;
	private ListView all_ym_listView;
	/**
	 * Header rows added to the list: view1 holds the three profit-and-loss totals and view2 holds
	 * the header copies of the sort and filter controls.
	 */
	private View view1;
	private View view2;

	/**
	 * Click counters for the two sort controls. Each runs 1 (ascending), 2 (descending), 3 (reset
	 * back to 0). Pressing one control zeroes the other.
	 */
	private int btn1_num = 0;
	private int btn2_num = 0;
	private TextView dangriyingkui_text;
	private TextView leijiyingkui_text;
	private TextView yumingshizhi_text;

	private MyReceiver receiver;
	/**
	 * Index into codeTypeList2 of the active prefix filter. 0 is always the "全部域名" entry that
	 * matches everything.
	 */
	private int all_ym_index = 0;

	/**
	 * Rows currently shown after filtering and sorting. Both OptionalAdapter and EditYmAdapter
	 * hold this same list object, so it is cleared and refilled in place, never reassigned.
	 */
	private ArrayList<DoMainModel> doMainModels;
	/**
	 * Full domain list from the search table or the server download. Server watch-list codes are
	 * matched against it.
	 */
	private ArrayList<DoMainModel> doMainModelList;
	/**
	 * Snapshot of doMainModels taken in refreshAdapter before any sort or filter. The filter popup
	 * and the third sort click rebuild from it.
	 */
	private ArrayList<DoMainModel> defluatDomainList;
	/**
	 * Domain codes returned for the user's server-side watch list in getOptionalList_l.
	 */
	private ArrayList<String> codes;
	private ArrayList<PropModel> propModels;

	/**
	 * Parallel lists where index i pairs a display label in codeTypeList with the substring in
	 * codeTypeList2 used to match d_code. Both must stay the same length and order.
	 */
	private ArrayList<String> codeTypeList;
	private ArrayList<String> codeTypeList2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The list view starts hidden and is shown by refreshAdapter once there is at least one
		// row.
		View view = inflater.inflate(R.layout.fragment_index, null);
		
		mQueue = Volley.newRequestQueue(getActivity());
		dao = new Optional_Domain_DAO(getActivity());
		search_domain_dao = new Search_Domain_DAO(getActivity());
		u_dao = new User_DAO(getActivity());
		p_dao = new User_Prop_DAO(getActivity());

		ids = new ArrayList<String>();
		doMainModels = new ArrayList<DoMainModel>();
		doMainModelList = new ArrayList<DoMainModel>();
		codes = new ArrayList<String>();
		defluatDomainList = new ArrayList<DoMainModel>();
		codeTypeList = new ArrayList<String>();
		codeTypeList2 = new ArrayList<String>();
		propModels = new ArrayList<PropModel>();

		// Any broadcast with action "refresh_optional_list" reloads the list from the local table.
		// It is unregistered in onDestroyView.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_optional_list");
		getActivity().registerReceiver(receiver, filter);

		
		init(view);

		// An empty search table means no domain list has been stored yet. In that case it is
		// downloaded first, and MyAsyn2 calls getDataMode once the table is written. Otherwise the
		// watch list is loaded straight away.
		doMainModelList = search_domain_dao.findByAll();
		if(doMainModelList.size()==0) {
			showLoadingDialog(getActivity(), "正在加载数据...");
			getDomainList();
		}else{
			getDataMode(true);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the fragment, so the login banner follows logins made in
		// LoginActivity. The banner is no longer clickable once logged in.
		User_DAO dao = new User_DAO(getActivity());
		UserModel user = dao.findByAll();
		if (user != null) {
			bottom_layout.setVisibility(View.GONE);
			login_btn.setText("您已登录,账号:" + user.getU_nickname());
			login_btn.setClickable(false);
		} else {
			bottom_layout.setVisibility(View.VISIBLE);
			login_btn.setText("登录QQ/微信账号,享受更多个性服务");
			login_btn.setClickable(true);
		}
	}

	public void initLayout(View view) {
		xListView = (XListView) view.findViewById(R.id.list);
		// Only pull-to-refresh is used; load-more stays off.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(GbbHelpClass.getTime3());
		xListView.setXListViewListener(this);
		xListView.setVisibility(View.GONE);

		bottom_layout = (LinearLayout) view.findViewById(R.id.bottom_layout);
		top_layout = (RelativeLayout) view.findViewById(R.id.top_layout);
		theviewstay = view.findViewById(R.id.theviewstay);
		edit_btn = (TextView) view.findViewById(R.id.edit_btn);
		search_btn = (ImageButton) view.findViewById(R.id.search_btn);
		login_btn = (TextView) view.findViewById(R.id.login_btn);
		add_layout = (LinearLayout) view.findViewById(R.id.add_layout);

		// These three controls live in the fragment layout itself, while btn1, btn2 and all_ym
		// live in the view2 header. Every state change below is applied to both sets.
		all_ym2 = (TextView) view.findViewById(R.id.all_ym2);
		btn1_2 = (TextView) view.findViewById(R.id.btn1_2);
		btn2_2 = (TextView) view.findViewById(R.id.btn2_2);
		btn1_2.setOnClickListener(this);
		btn2_2.setOnClickListener(this);
		all_ym2.setOnClickListener(this);
		setView1();
		setView2();

		// The adapter is bound to doMainModels here, so later updates only need
		// notifyDataSetChanged.
		adapter = new OptionalAdapter(getActivity(), doMainModels);
		xListView.setAdapter(adapter);
	}

	public void initListener(View view) {
		search_btn.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnScrollListener(this);
		login_btn.setOnClickListener(this);
		view.findViewById(R.id.add_btn).setOnClickListener(this);
		view.findViewById(R.id.refresh_btn).setOnClickListener(this);
	}

	private void setView1() {
		view1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_index_fragment_view1, null);
		dangriyingkui_text = (TextView) view1.findViewById(R.id.dangriyingkui_text);
		leijiyingkui_text = (TextView) view1.findViewById(R.id.leijiyingkui_text);
		yumingshizhi_text = (TextView) view1.findViewById(R.id.yumingshizhi_text);
	}

	private void setView2() {
		view2 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_index_fragment_view3, null);

		all_ym = (TextView) view2.findViewById(R.id.all_ym);
		btn1 = (TextView) view2.findViewById(R.id.btn1);
		btn2 = (TextView) view2.findViewById(R.id.btn2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		all_ym.setOnClickListener(this);
	}

	/**
	 * Puts the drawable on the right side of the text. Bounds must be set because
	 * setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing without them.
	 */
	private void setTextImage(int id,TextView view) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(null,null,drawable,null);
	}

	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			Intent in2 = new Intent(getActivity(), LoginActivity.class);
			startActivity(in2);
			ActivityAnimator activityAnim2 = new ActivityAnimator();
			try {
				// The animation method is looked up by name at run time. A missing method is
				// caught and only logged, and the activity still starts.
				Method method = activityAnim2.getClass().getMethod("slideTopBottomAnimation", Activity.class);
				method.invoke(activityAnim2, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.add_btn:
		case R.id.search_btn:
			startSearch();
			break;
		case R.id.edit_btn:
			// Each opening of the edit dialog starts with no domain ticked.
			ids.clear();
			showDialog();
			break;
		case R.id.all_check_btn:
			// The button's own label is the toggle state. "全选" selects every displayed row and
			// switches the label to "取消", which clears the selection again.
			if(all_check_btn.getText().equals("全选")) {
				all_check_btn.setText("取消");
				for(DoMainModel m:doMainModels) {
					ids.add(m.getD_code());
				}
				// Dedupes while keeping order, so ids cannot hold a code twice even if some were
				// already ticked.
				ids = GbbHelpClass.removeDuplicateWithOrder(ids);
			}else{
				all_check_btn.setText("全选");
				ids.clear();
			}
			edit_adapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			// Nothing happens unless at least one row is ticked and the list is not empty.
			if(ids.size()>0&&doMainModels.size()>0) {
				showDeleteDialog();
			}
			break;
		case R.id.refresh_btn:
			// Re-downloads the full domain list. The refresh animation is started by hand because
			// this path does not go through a pull gesture.
			getDomainList();
			xListView.startRefresh();
			break;
		case R.id.ok:
			diaolog.dismiss();
			break;
		case R.id.btn1:
			// Switching to price sorting drops any active btn2 order.
			if (btn2_num>0){
				btn2_num = 0;
				setTextImage(R.drawable.news_default, btn2);
				setTextImage(R.drawable.news_default, btn2_2);
			}
			btn1_num++;
			ArrayList<DoMainModel> doMainModelList2 = null;
			if (btn1_num == 1) {
				setTextImage(R.drawable.news_up, btn1);
				setTextImage(R.drawable.news_up, btn1_2);
				// Price sorting re-reads the watched table in the requested order instead of
				// sorting in memory. A third click asks for no ORDER BY, which is the table's
				// default order.
				doMainModelList2 = dao.findBySort( " order by d_currentprice asc");
			}else if (btn1_num==2){
				setTextImage(R.drawable.news_down,btn1);
				setTextImage(R.drawable.news_down,btn1_2);
				doMainModelList2 = dao.findBySort(" order by d_currentprice desc");
			}else if (btn1_num == 3){
				btn1_num = 0;
				setTextImage(R.drawable.news_default, btn1);
				setTextImage(R.drawable.news_default, btn1_2);
				doMainModelList2 = dao.findBySort( "");
			}
			// The reloaded rows are filtered again by the active prefix. For example, with
			// all_ym_index pointing at "300", only domains whose d_code contains "300" are kept.
			if (doMainModelList2!=null){
				doMainModels.clear();
				String code = codeTypeList2.get(all_ym_index);
				for (DoMainModel m : doMainModelList2) {
					if (!code.equals("全部域名")){
						if (m.getD_code().indexOf(code) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn2:
			if (btn1_num>0){
				btn1_num = 0;
				setTextImage(R.drawable.news_default, btn1);
				setTextImage(R.drawable.news_default, btn1_2);
			}
			btn2_num++;
			String code2 = codeTypeList2.get(all_ym_index);
			if (btn2_num==1){
				setTextImage(R.drawable.news_up,btn2);
				setTextImage(R.drawable.news_up, btn2_2);
				// First click uses DoMainModel's natural ordering. It works on the already
				// filtered rows, so the filter pass below keeps every row.
				Collections.sort(doMainModels);
				ArrayList<DoMainModel> lists = new ArrayList<DoMainModel>();
				for (DoMainModel d : doMainModels){
					lists.add(d);
				}
				doMainModels.clear();
				for (DoMainModel m : lists) {
					if (!code2.equals("全部域名")){
						if (m.getD_code().indexOf(code2) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
			}else if(btn2_num==2) {
				setTextImage(R.drawable.news_down,btn2);
				setTextImage(R.drawable.news_down, btn2_2);
				// Second click reverses the current row order. After the first click this gives
				// the natural order descending.
				ArrayList<DoMainModel> list = new ArrayList<DoMainModel>();
				for (DoMainModel d : doMainModels){
					list.add(d);
				}
				doMainModels.clear();
				for (int i = list.size();i>0;i--){
					DoMainModel m =  list.get(i - 1);
					if (!code2.equals("全部域名")){
						if (m.getD_code().indexOf(code2) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
			}else if (btn2_num==3){
				// Third click goes back to the snapshot taken in refreshAdapter, with the active
				// filter applied again.
				btn2_num = 0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default, btn2_2);
				doMainModels.clear();
				for (DoMainModel d : defluatDomainList) {
					if (!code2.equals("全部域名")){
						if (d.getD_code().indexOf(code2) != -1){
							doMainModels.add(d);
						}
					}else {
						doMainModels.add(d);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.all_ym:
			showPopupWindow(all_ym);
			break;
		// Same cycle as the btn1 case, fired from the copy of the control in the fragment layout.
		case R.id.btn1_2:
			if (btn2_num>0){
				btn2_num = 0;
				setTextImage(R.drawable.news_default, btn2);
				setTextImage(R.drawable.news_default, btn2_2);
			}
			btn1_num++;
			ArrayList<DoMainModel> doMainModelList3 = null;
			if (btn1_num == 1) {
				setTextImage(R.drawable.news_up, btn1);
				setTextImage(R.drawable.news_up, btn1_2);
				doMainModelList3 = dao.findBySort( " order by d_currentprice asc");
			}else if (btn1_num==2){
				setTextImage(R.drawable.news_down,btn1);
				setTextImage(R.drawable.news_down,btn1_2);
				doMainModelList3 = dao.findBySort(" order by d_currentprice desc");
			}else if (btn1_num == 3){
				btn1_num = 0;
				setTextImage(R.drawable.news_default, btn1);
				setTextImage(R.drawable.news_default, btn1_2);
				doMainModelList3 = dao.findBySort( "");
			}
			if (doMainModelList3!=null){
				doMainModels.clear();
				String code = codeTypeList2.get(all_ym_index);
				for (DoMainModel m : doMainModelList3) {
					if (!code.equals("全部域名")){
						if (m.getD_code().indexOf(code) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// Same cycle as the btn2 case, fired from the copy of the control in the fragment layout.
		case R.id.btn2_2:
			if (btn1_num>0){
				btn1_num = 0;
				setTextImage(R.drawable.news_default, btn1);
				setTextImage(R.drawable.news_default, btn1_2);
			}
			btn2_num++;
			String code3 = codeTypeList2.get(all_ym_index);
			if (btn2_num==1){
				setTextImage(R.drawable.news_up,btn2);
				setTextImage(R.drawable.news_up, btn2_2);
				Collections.sort(doMainModels);
				ArrayList<DoMainModel> lists = new ArrayList<DoMainModel>();
				for (DoMainModel d : doMainModels){
					lists.add(d);
				}
				doMainModels.clear();
				for (DoMainModel m : lists) {
					if (!code3.equals("全部域名")){
						if (m.getD_code().indexOf(code3) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
			}else if(btn2_num==2) {
				setTextImage(R.drawable.news_down,btn2);
				setTextImage(R.drawable.news_down, btn2_2);
				ArrayList<DoMainModel> list = new ArrayList<DoMainModel>();
				for (DoMainModel d : doMainModels){
					list.add(d);
				}
				doMainModels.clear();
				for (int i = list.size();i>0;i--){
					DoMainModel m =  list.get(i - 1);
					if (!code3.equals("全部域名")){
						if (m.getD_code().indexOf(code3) != -1){
							doMainModels.add(m);
						}
					}else {
						doMainModels.add(m);
					}
				}
			}else if (btn2_num==3){
				btn2_num = 0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default, btn2_2);
				doMainModels.clear();
				for (DoMainModel d : defluatDomainList) {
					if (!code3.equals("全部域名")){
						if (d.getD_code().indexOf(code3) != -1){
							doMainModels.add(d);
						}
					}else {
						doMainModels.add(d);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.all_ym2:
			showPopupWindow(all_ym2);
			break;
		default:
			break;
		}
	}

	public void onRefresh() {
		// A refresh needs both a network connection (getAPNType not -1) and a stored user.
		// Otherwise the pull animation is simply stopped.
		if (NetUtil.getAPNType(getActivity()) != -1){
			UserModel u = u_dao.findByAll();
			if (u!=null){
				if (btn1_num>0){
					btn1_num = 0;
					setTextImage(R.drawable.news_default, btn1);
					setTextImage(R.drawable.news_default, btn1_2);
				}
				if (btn2_num>0){
					btn2_num = 0;
					setTextImage(R.drawable.news_default, btn2);
					setTextImage(R.drawable.news_default, btn2_2);
				}
				// The sort and filter state goes back to the default. The filter labels stay
				// unclickable until refreshAdapter rebuilds the category lists.
				all_ym.setText("全部域名");
				all_ym2.setText("全部域名");
				all_ym_index = 0;
				all_ym.setClickable(false);
				all_ym2.setClickable(false);
				getDomainList();
			}else {
				xListView.stopRefresh();
			}
		}else {
			xListView.stopRefresh();
		}
	}

	public void onLoadMore() {
		if (NetUtil.getAPNType(getActivity()) != -1) {
		}
	}

	/**
	 * The dialog and its adapter are built once and reused. Its adapter shares doMainModels, so it
	 * always shows the current rows.
	 */
	public void showDialog() {		
		if (diaolog == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.pop_edit_optional, null);
			diaolog = new EditOptionalDialog(getActivity(), view, R.style.MyDialog);
			view.findViewById(R.id.ok).setOnClickListener(this);
			all_check_btn = (Button) view.findViewById(R.id.all_check_btn);
			all_check_btn.setOnClickListener(this);
			view.findViewById(R.id.delete_btn).setOnClickListener(this);
			ListView edit_listView = (ListView) view.findViewById(R.id.list);
			edit_adapter = new EditYmAdapter(getActivity(), doMainModels);
			edit_listView.setAdapter(edit_adapter);
		}
		diaolog.setCanceledOnTouchOutside(true);
		diaolog.show();
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// A header count of 3 means both view1 and view2 are attached after the list's own header.
		// Position 1 is view1, position 2 is view2, and data rows start at 3. Otherwise only view2
		// is attached and rows start at 2.
		if(xListView.getHeaderViewsCount()==3) {
			if (position==1) {
				startAnimActivity(YKStatisticsActivity.class, null, null);
			}else if(position>2) {
				// Example: with three headers, position 5 opens doMainModels.get(2).
				DoMainModel model = doMainModels.get(position-3);
				Intent in = new Intent(getActivity(),YMInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("domain", model);
				bundle.putString("isOptional","true");
				in.putExtras(bundle);
				startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
		}else {
			if (position>1) {
				DoMainModel model = doMainModels.get(position-2);
				Intent in = new Intent(getActivity(),YMInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("domain", model);
				bundle.putString("isOptional","true");
				in.putExtras(bundle);
				startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				try {
					Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
					method.invoke(activityAnim, getActivity());
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}
		}				
	}

	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the first visible item index is above 1, the two header rows have scrolled away, so
		// the stay view is shown in their place.
		if (firstVisibleItem > 1) {
			theviewstay.setVisibility(View.VISIBLE);
		}else {
			theviewstay.setVisibility(View.GONE);
		}
	}

	private void startSearch() {
		Intent in = new Intent(getActivity(),SearchActivity.class);
		startActivity(in);
		ActivityAnimator activityAnim2 = new ActivityAnimator();
		try {
			Method method = activityAnim2.getClass().getMethod("slideTopBottomAnimation", Activity.class);
			method.invoke(activityAnim2, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * domaincodes is a comma-separated list of codes built in showDeleteDialog. Local rows are
	 * only removed when deleteOptional_l gets code "200".
	 */
	private void deleteOptional(String domaincodes) {
		// Fills the uid, token and dtime fields. The request below reads Storage directly anyway.
		getToken();
		String[] datas = new String[0];
		try {
			datas = new String[]{
                    "uid="+Storage.getString(getActivity(),"uid"),
                    "token="+Storage.getString(getActivity(),"token"),
                    "dtime="+URLEncoder.encode(Storage.getString(getActivity(),"dtime"),"utf-8"),
                    "utype="+Storage.getString(getActivity(),"utype"),
                    "domaincodes="+domaincodes};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path = GbbHelpClass.getUrl("/userprop/del_userprop", datas);
		stringRequest = new StringRequest(path,
				deleteOptional_l,
				new HttpError(dlg));
		// Timeout is AnalysisJsonUtil.overtime, with one retry and a backoff multiplier of 1.0, so
		// the retry waits the same time again. The same policy is used for every request in this
		// class.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	private void getDomainList() {
		// Fetches a static JSON file of all domains. No login parameters are sent.
		stringRequest = new StringRequest(AnalysisJsonUtil.fileUrl+"/data/all/domainlist.json", getDomainList_l, new HttpError(dlg));
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}

	private void getOptionalList() {
		// Must run first, because the path below appends the uid field that getToken sets.
		getToken();
		try {
			String[] datas = new String[]{
					"uid="+Storage.getString(getActivity(),"uid"),
					"token="+Storage.getString(getActivity(),"token"),
					"dtime="+ URLEncoder.encode(Storage.getString(getActivity(),"dtime"),"utf-8"),
					"utype="+Storage.getString(getActivity(),"utype")};
			String path = GbbHelpClass.getUrl("/userprop/get_userporp/"+uid,datas);
			stringRequest = new StringRequest(path,
					getOptionalList_l,
					new HttpError(dlg));
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
			mQueue.add(stringRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for a logged-in user after the local list is shown. It makes the server list
	 * authoritative by wiping and rewriting the local watched table.
	 */
	Response.Listener<String> getOptionalList_l = new Response.Listener<String>() {
		public void onResponse(String json) {
			if(dlg!=null)
				dlg.dismiss();
			// The refresh spinner and its time label are updated whatever the outcome, before the
			// body is parsed.
			xListView.stopRefresh();
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			try {
				JSONObject jsonObject = new JSONObject(json);
				if( jsonObject.getString("code").equals("200")) {
					// The watched table is emptied before AnalysisJsonUtil.analysisGetOptional,
					// which is given the DAO and the domain list, returns the codes.
					dao.deleteModel();
					codes.clear();
					codes = AnalysisJsonUtil.analysisGetOptional(json,dao,doMainModelList);

					doMainModels.clear();
					// If the in-memory domain list is empty, it is reloaded from the search table
					// so the codes can still be matched.
					if(doMainModelList.size()==0)
						doMainModelList = search_domain_dao.findByAll();
					for (DoMainModel domain:doMainModelList) {
						// Only domains present in the downloaded list can appear. Each match is
						// written back to the search table.
						if(codes.contains(domain.getD_code())) {
							doMainModels.add(domain);
							search_domain_dao.updateDomain(domain);
						}
					}
					refreshAdapter();
				}else {
					String messsage = jsonObject.getString("message");
					// A "登录过期!" message is shown only when a uid is stored. Other failure messages
					// are dropped.
					if (messsage.equals("登录过期!")&&!uid.equals("")){
						ShowToast(messsage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Local data is changed only after the server accepts the delete. Each ticked code is removed
	 * from the watched table and from the stored trade records.
	 */
	Response.Listener<String> deleteOptional_l = new Response.Listener<String>() {
		public void onResponse(String json) {
			if(dlg!=null)
				dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject( json);
				if(jsonObject.getString("code").equals("200")) {
					for(int i=0;i<ids.size();i++ ) {
						dao.deleteModel(ids.get(i));
                        p_dao.deleteModelToCode(ids.get(i));

                        for (DoMainModel m:doMainModelList) {
                            if(ids.contains(m.getD_code())) {
                                // The matching entries in the full domain list keep existing, but
                                // their average price and holding count are zeroed and saved.
                                m.setPj_price(0);
                                m.setNum(0);
                                search_domain_dao.updateDomain(m);
                            }
						}

					}
					ids.clear();
					// The list is reloaded from the now smaller local table. getDataMode also
					// starts another server sync for a logged-in user.
					getDataMode(true);
				}else {
					String message = jsonObject.getString("message");
					ShowToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Rebuilds everything that depends on doMainModels: snapshot, visibility, filter categories
	 * and headers. Any exception is swallowed, so a failure leaves the screen partly updated.
	 */
	private void refreshAdapter() {
		xListView.stopRefresh();
		// Re-enables the filter labels that onRefresh disabled.
		all_ym.setClickable(true);
		all_ym2.setClickable(true);
		try {
			if(doMainModels.size()>0) {
				// The snapshot is taken only when there are rows, before any sort or filter is
				// applied again.
				defluatDomainList.clear();
				for (DoMainModel m : doMainModels){
					defluatDomainList.add(m);
				}
				xListView.setVisibility(View.VISIBLE);
				add_layout.setVisibility(View.GONE);
				if(adapter==null){
					adapter = new OptionalAdapter(getActivity(), doMainModels);
					xListView.setAdapter(adapter);
				}else{
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {}
				}
			}else {
				xListView.setVisibility(View.GONE);
				add_layout.setVisibility(View.VISIBLE);
				// With no rows left, the edit dialog is closed as well.
				if (diaolog!=null) diaolog.dismiss();
			}
			if (dlg!=null){
				dlg.dismiss();
			}
			// Total of getNum over all rows. A sum of 0 means no holdings, and the profit header
			// is left out.
			int zint = 0;

			codeTypeList.clear();
			codeTypeList2.clear();
			codeTypeList.add("全部域名");
			codeTypeList2.add("全部域名");
			// Each domain adds at most one category: the first of "200" to "600" found anywhere in
			// its d_code. Example: codes containing 300, 200 and 300 give labels "全部域名", "三开头域名",
			// "二开头域名" and matching codes "全部域名", "300", "200" after dedupe.
			for (DoMainModel m : doMainModels) {
				if(m.getD_code().indexOf("200")!=-1) {
					codeTypeList.add("二开头域名");
					codeTypeList2.add("200");
				}else if (m.getD_code().indexOf("300")!=-1) {
					codeTypeList.add("三开头域名");
					codeTypeList2.add("300");
				}
				else if (m.getD_code().indexOf("400")!=-1) {
					codeTypeList.add("四开头域名");
					codeTypeList2.add("400");
				}
				else if (m.getD_code().indexOf("500")!=-1) {
					codeTypeList.add("五开头域名");
					codeTypeList2.add("500");
				}
				else if (m.getD_code().indexOf("600")!=-1) {
					codeTypeList.add("六开头域名");
					codeTypeList2.add("600");
				}
				zint += m.getNum();
			}

			// Both lists are deduped on their own. They stay aligned because each label always
			// comes with the same code.
			codeTypeList = GbbHelpClass.removeDuplicateWithOrder(codeTypeList);
			codeTypeList2 = GbbHelpClass.removeDuplicateWithOrder(codeTypeList2);
			// The rebuilt lists show every entry again, so the filter starts over at "全部域名".
			all_ym_index = 0;
			all_ym.setText("全部域名");
			all_ym2.setText("全部域名");

			// Both headers are removed first so a repeat call cannot attach them twice. view1 is
			// added before view2, which is the order onItemClick's offsets expect.
			xListView.removeHeaderView(view1);
			xListView.removeHeaderView(view2);
			if(zint==0) {
				xListView.addHeaderView(view2);
			}else {
				xListView.addHeaderView(view1);
				xListView.addHeaderView(view2);
				setView1Value();
			}

			if(edit_adapter!=null){
				edit_adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {}
	}

	/**
	 * Only shows the local watch list and starts a server sync.
	 */
	private void getDataMode(boolean hasNetData) {
		showOptionalList();
	}

	private void showOptionalList(){
		// With a connection, the local watched table is shown first. The server copy is then
		// requested only if a user is stored, and its reply replaces the table.
		if (NetUtil.getAPNType(getActivity()) != -1) {
			UserModel mm = u_dao.findByAll();
			doMainModels.clear();
			ArrayList<DoMainModel> list = dao.findByAll();
			if (list.size() > 0) {
				for (DoMainModel model : list) {
					doMainModels.add(model);
				}
				refreshAdapter();
			}else {
				if(dlg!=null){
					dlg.dismiss();
				}
				xListView.setVisibility(View.GONE);
				add_layout.setVisibility(View.VISIBLE);
				if(edit_adapter!=null){
					edit_adapter.notifyDataSetChanged();
				}
			}
			if (mm!=null){
				getOptionalList();
			}
		}else{
			doMainModels.clear();
			ArrayList<DoMainModel> list = dao.findByAll();
			if (list.size() > 0) {
				for (DoMainModel model : list) {
					doMainModels.add(model);
				}
				refreshAdapter();
			}
		}
	}

	private void getToken() {
		uid = Storage.getString(getActivity(), "uid");
		dtime =  Storage.getString(getActivity(), "dtime");
		token = Storage.getString(getActivity(), "token");
	}

	/**
	 * Computes the three header totals from the stored trade records of every displayed domain.
	 * Each record with getPl_salebuy() == 1 counts as a buy and any other value as a sale.
	 */
	private void setView1Value() {
		float zong_ljyk = 0;
		float zong_dryk = 0;
		float zong_sz = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (DoMainModel m :doMainModels){
			propModels = p_dao.findByCode(m.getD_code());
			if (propModels.size()>0){
				int num = 0;
				int pj_ym_num = 0;
				float cb = 0;
				float dg_dryk = 0;
				// num is the net holding, while pj_ym_num and cb count only buys. Example: buy 10
				// at 5 and 10 at 7, then sell 5, gives num 15, pj_ym_num 20 and cb 120.
				for (PropModel propModel  :propModels){
					if (propModel.getPl_salebuy()==1){
						num+= propModel.getPl_amount();
						pj_ym_num+=propModel.getPl_amount();
						cb += propModel.getPl_amount()*propModel.getPl_price();
					}else {
						num-= propModel.getPl_amount();
					}
				}

				// Average buy price, or 0 with no buys. In the example it is 120 / 20 = 6.
				float pj_price = pj_ym_num > 0 ? cb/pj_ym_num : 0;

				for (PropModel propModel  :propModels) {
					try {
						if (propModel.getPl_salebuy() == 1) {
							// For records at least one day old, as GbbHelpClass.daysBetween
							// reports, the day's change is measured from the close price. Records
							// from today use the average buy price. Buys add the change and sales
							// subtract it.
							if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()), sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
								dg_dryk += (m.getD_currentprice() - m.getD_closeprice()) * propModel.getPl_amount();
							} else {
								dg_dryk += (m.getD_currentprice() - pj_price) * propModel.getPl_amount();
							}
						} else {
							if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()), sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
								dg_dryk -= (m.getD_currentprice() - m.getD_closeprice()) * propModel.getPl_amount();
							} else {
								dg_dryk -= (m.getD_currentprice() - pj_price) * propModel.getPl_amount();
							}
						}
					}catch (ParseException e){
						e.printStackTrace();
					}
				}
				// Cumulative profit uses the average buy price on the net holding, and market
				// value uses the current price. With a current price of 8 in the example: (8 - 6)
				// * 15 = 30 and 15 * 8 = 120.
				zong_ljyk +=(m.getD_currentprice()-pj_price)*num;
				zong_dryk += dg_dryk;
				zong_sz+=num*m.getD_currentprice();
			}
		}

		//当日
		BigDecimal bd = new BigDecimal(zong_dryk);
		// Rounded to 2 places, then formatted with no decimals by DecimalFormat("#"). For example
		// 1234.56 prints as "1235".
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal bd2 = new BigDecimal(zong_ljyk);
		bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_UP);
		String dryk = new DecimalFormat("#").format(bd.floatValue());
		// More than 7 characters, counting a minus sign, switches to the smaller text size.
		if(dryk.length()>7) {
			dangriyingkui_text.setTextSize(18);
		}else {
			dangriyingkui_text.setTextSize(22);
		}
		// Sign and colour come from the unrounded total. So 0.3 prints "+0" in red and only
		// exactly 0 shows grey.
		if(zong_dryk>0) {
			dangriyingkui_text.setTextColor(getResources().getColor(R.color.red));
			dangriyingkui_text.setText("+"+dryk);
		}else if(zong_dryk==0){
			dangriyingkui_text.setTextColor(getResources().getColor(R.color.grey));
			dangriyingkui_text.setText(dryk);
		}else {
			dangriyingkui_text.setTextColor(getResources().getColor(R.color.green));
			dangriyingkui_text.setText(dryk);
		}

		//累计
		String ljyk = new DecimalFormat("#").format(bd2.floatValue());
		if(ljyk.length()>7) {
			leijiyingkui_text.setTextSize(18);
		}else {
			leijiyingkui_text.setTextSize(22);
		}
		// Cumulative profit has no grey case. Zero shows in green without a sign.
		if(zong_ljyk>0) {
			leijiyingkui_text.setTextColor(getResources().getColor(R.color.red));
			leijiyingkui_text.setText("+"+ljyk);
		}else {
			leijiyingkui_text.setTextColor(getResources().getColor(R.color.green));
			leijiyingkui_text.setText(ljyk);
		}

		//市值
		String sz = new DecimalFormat("#").format(zong_sz);
		if(sz.length()>7) {
			yumingshizhi_text.setTextSize(18);
		}else {
			yumingshizhi_text.setTextSize(22);
		}
		yumingshizhi_text.setText(sz);
	}

	protected void showDeleteDialog() {
		// The prompt names at most the first three ticked domains, each quoted and joined with
		// "、". Example: four ticked codes give "'a.com'、'b.com'、'c.com'".
		String ts_domaincodes = "";
		int size = ids.size();
		if(size>3)
			size=3;
		for(int i = 0;i<size;i++ ) {
			for(DoMainModel m:doMainModels) {
				if(m.getD_code().equals(ids.get(i))) {
					if(i==size-1) {
						ts_domaincodes+="'"+m.getD_domain()+m.getD_domainfix()+"'";
					}else {
						ts_domaincodes+="'"+m.getD_domain()+m.getD_domainfix()+"'、";
					}
				}
			}
		}
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_ym, null);
		// This local dialog is the confirmation box. It is separate from the inherited dlg used
		// for loading.
		final MyDeleteYmDialog dlg = new MyDeleteYmDialog(getActivity(), view, R.style.MyDialog);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("确定删除"+ts_domaincodes+"等域名?");
		TextView message_text = (TextView) view.findViewById(R.id.message);
		message_text.setText(ts_domaincodes+"等域名的盈亏记录将同步删除");
		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
				UserModel m = u_dao.findByAll();
				// A logged-in user's delete goes to the server as comma-joined codes, for example
				// "c1,c2,c3". Otherwise only the local watched table is changed, and trade records
				// are left in place.
				if(m!=null) {
					String domaincodes = "";
					for(int i=0;i<ids.size();i++ ) {
						if(i==ids.size()-1) {
							domaincodes+=ids.get(i);
						}else {
							domaincodes+=ids.get(i)+",";
						}
				    }
					showLoadingDialog(getActivity(), "正在删除...");
					deleteOptional(domaincodes);
				}else {
					for(int i=0;i<ids.size();i++ ) {
						dao.deleteModel(ids.get(i));
				    }
					ids.clear();
					getDataMode(false);
				}				               
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * The popup and its list are created on first use. The adapter is rebuilt on every call so the
	 * latest categories from refreshAdapter are shown.
	 */
	private void showPopupWindow(View view2) {
		if (popupWindow == null){
			int height = GbbHelpClass.getHeight(getActivity());
			all_ym_listView = new ListView(getActivity());
			all_ym_listView.setBackgroundResource(R.drawable.info_chart_kuang);
			// Width is a fifth of the value GbbHelpClass.getHeight returns, and height wraps the
			// content.
			popupWindow = new PopupWindow(all_ym_listView,height / 5,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		final PopAllYmAdapter p_adapter = new PopAllYmAdapter(getActivity(), codeTypeList);
		all_ym_listView.setAdapter(p_adapter);
		all_ym_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The chosen index is stored so that later sort clicks filter by the same code.
				all_ym_index = i;
				String typecode = codeTypeList2.get(i);
				doMainModels.clear();
				// Filtering always starts from the unsorted snapshot. Any previous sort order is
				// therefore lost, though the sort icons are not reset.
				for (DoMainModel m : defluatDomainList) {
					if (typecode.equals("全部域名")){
						doMainModels.add(m);
					}else {
						if (m.getD_code().indexOf(typecode)!=-1){
							doMainModels.add(m);
						}
					}
				}
				all_ym.setText(codeTypeList.get(i));
				all_ym2.setText(codeTypeList.get(i));
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Together with the focus and outside-touch flags, a background drawable lets touches
		// outside close the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view2,30,0);
	}


	/**
	 * Fills both category lists with the fixed full set of six pairs in the same order. It appends
	 * without clearing first.
	 */
	private void addAllYmPopList() {
		codeTypeList.add("全部域名");
		codeTypeList2.add("全部域名");

		codeTypeList.add("二开头域名");
		codeTypeList2.add("200");

		codeTypeList.add("三开头域名");
		codeTypeList2.add("300");

		codeTypeList.add("四开头域名");
		codeTypeList2.add("400");

		codeTypeList.add("五开头域名");
		codeTypeList2.add("500");

		codeTypeList.add("六开头域名");
		codeTypeList2.add("600");

	}

	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataMode(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		mQueue.stop();
	}


	Response.Listener<String> getDomainList_l = new Response.Listener<String>() {
		public void onResponse(String json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Only code "200" starts the background parse. Other codes show the server message
				// and close the loading dialog, which stays up on success until later steps close
				// it.
				if( jsonObject.getString("code").equals("200")) {
					new MyAsyn2().execute(json);
				}else {
					String message = jsonObject.getString("message");
					ShowToast(message);
					if(dlg!=null)
						dlg.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(dlg!=null)
					dlg.dismiss();
			}
		}
	};

	/**
	 * Replaces the whole search table with the fetched list off the main thread. The parsed list
	 * also becomes doMainModelList, and the optional list is loaded only once both are done.
	 */
	class MyAsyn2 extends AsyncTask<String,Void,Void> {

		/**
		 * The old table is deleted before parsing, so an empty parse result leaves the search
		 * table empty.
		 */
		@Override
		protected Void doInBackground(String... jsons) {
			search_domain_dao.deleteModel();
			doMainModelList = AnalysisJsonUtil.analysisGetDomainList(jsons[0]);
			if (doMainModelList.size() > 0){
				for (DoMainModel md : doMainModelList){
					search_domain_dao.addModel(md);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			getDataMode(true);
		}
	}

}
