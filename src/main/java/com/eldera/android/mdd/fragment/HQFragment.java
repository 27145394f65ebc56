/*
 * Shows a list of domain records that is read from a local database first and then replaced by a
 * network download, with a group filter and two three-state sort buttons. MyAsyn loads the stored
 * list and the saved codes once and attaches the adapter. A pull-to-refresh goes through
 * getDomainList and the Volley listener to MyAsyn2, which rewrites the table and rebuilds the
 * list. Every filter and sort refills the shared doMainModels list in place and then notifies the
 * adapter. doMainModelList holds the last loaded list. codeTypeList2 and all_ym_index decide which
 * group is kept.
 */
package com.eldera.android.mdd.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.OptionalAdapter;
import com.eldera.android.mdd.adapter.PopAllYmAdapter;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.SearchActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;
import com.eldera.android.mdd.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sort and filter controls exist twice: once in the header view1 that scrolls with the list,
 * and once in the pinned bar theviewstay. Each handler updates the icons of both copies so they
 * stay in step.
 */
public class HQFragment extends FragmentBase implements XListView.IXListViewListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	private XListView xListView;
	private Search_Domain_DAO dao;
	private Optional_Domain_DAO o_dao;
	/**
	 * doMainModels is the list the adapter displays, and it is refilled in place rather than
	 * replaced. doMainModelList is the unfiltered result of the last load, and the default-order
	 * and group filters rebuild from it.
	 */
	private ArrayList<DoMainModel> doMainModels,doMainModelList;
	private RequestQueue mQueue;
	private StringRequest stringRequest;

	//隐藏布局
	private View view1;
	private View theviewstay;
	private TextView btn1,btn1_2,btn2,btn2_2,all_ym,all_ym2;
	private ListView all_ym_listView;
	private OptionalAdapter adapter;
	/**
	 * codes holds the codes of saved items and is filled only by MyAsyn. codeTypeList (popup
	 * labels) and codeTypeList2 (substring filter keys) are parallel, so one index selects a label
	 * and its key.
	 */
	private ArrayList<String> codes,codeTypeList,codeTypeList2;
	private PopupWindow popupWindow;
	//1代表正序2代表反序3代表初始化
	private int btn1_num=0,btn2_num=0;

	/**
	 * Index into codeTypeList2 of the current group. 0 is the entry that keeps every model.
	 */
	private int all_ym_index=0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The collections, DAOs and queue are created before init and MyAsyn, because the click
		// handlers, the scroll handlers and the background load all read them.
		View view=inflater.inflate(R.layout.fragment_hq, null);
		dao=new Search_Domain_DAO(getActivity());
		o_dao=new Optional_Domain_DAO(getActivity());
		doMainModels=new ArrayList<>();
		codes=new ArrayList<>();
		doMainModelList=new ArrayList<>();
		codeTypeList=new ArrayList<>();
		codeTypeList2=new ArrayList<>();
		mQueue= Volley.newRequestQueue(getActivity());
		init(view);
		showLoadingDialog(getActivity(), "正在加载...");
		// The adapter is created only in MyAsyn.onPostExecute. Until then, adapter is null for the
		// sort and popup handlers.
		new MyAsyn().execute();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the Volley queue's dispatchers so that no queued request is processed after the
		// views are gone.
		mQueue.stop();
	}

	@Override
	public void initLayout(View view) {
		xListView=(XListView)view.findViewById(R.id.list);
		// Only pull-to-refresh is enabled, which is why onLoadMore does nothing.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(GbbHelpClass.getTime3());
		xListView.setXListViewListener(this);
		theviewstay=view.findViewById(R.id.theviewstay);
		all_ym2=(TextView)view.findViewById(R.id.all_ym2);
		btn1_2=(TextView)view.findViewById(R.id.btn1_2);
		btn2_2=(TextView)view.findViewById(R.id.btn2_2);
		btn1_2.setOnClickListener(this);
		btn2_2.setOnClickListener(this);
		all_ym2.setOnClickListener(this);
		// view1 is inflated separately and added as a list header, so it occupies a list position
		// and shifts item indexes in onItemClick.
		view1= LayoutInflater.from(getActivity()).inflate(R.layout.layout_index_fragment_view3, null);
		all_ym=(TextView)view1.findViewById(R.id.all_ym);
		btn1=(TextView)view1.findViewById(R.id.btn1);
		btn2=(TextView)view1.findViewById(R.id.btn2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		all_ym.setOnClickListener(this);
		xListView.addHeaderView(view1);
	}

	@Override
	public void initListener(View view) {
		xListView.setOnItemClickListener(this);
		xListView.setOnScrollListener(this);
		view.findViewById(R.id.search_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The price sort (btn1/btn1_2) and the second sort (btn2/btn2_2) exclude each other:
		// activating one resets the other's counter to 0 and its icons to default. Each counter
		// cycles 1 → 2 → 3, with 3 resetting it to 0.
		switch (v.getId()){
		//查询按钮
		case R.id.search_btn:
			Intent in=new Intent(getActivity(),SearchActivity.class);
			startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();
			try {
				Method method = activityAnim.getClass().getMethod("slideTopBottomAnimation",Activity.class);
				method.invoke(activityAnim, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//所有域名----列表
		case R.id.all_ym:
			showPopupWindow(all_ym);
			break;
		case R.id.all_ym2:
			showPopupWindow(all_ym2);
			break;
		//价格
		case R.id.btn1:
			// Clicks cycle btn1_num through ascending price, descending price, and then the
			// unordered table query. Each step re-reads the table through dao.findBySort and
			// passes the SQL fragment.
			if(btn2_num>0){
				btn2_num=0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default,btn2_2);
			}
			btn1_num++;
			ArrayList<DoMainModel> doMainModelList2=null;
			if(btn1_num==1){
				setTextImage(R.drawable.news_up,btn1);
				setTextImage(R.drawable.news_up,btn1_2);
				doMainModelList2=dao.findBySort(" order by d_currentprice asc");
			}else if(btn1_num==2){
				setTextImage(R.drawable.news_down,btn1);
				setTextImage(R.drawable.news_down,btn1_2);
				doMainModelList2=dao.findBySort(" order by d_currentprice desc");
			}else if(btn1_num==3){
				btn1_num=0;
				setTextImage(R.drawable.news_default,btn1);
				setTextImage(R.drawable.news_default,btn1_2);
				doMainModelList2=dao.findBySort("");
			}
			if(doMainModelList2!=null||doMainModelList2.size()>0){
				//刷新
				doMainModels.clear();
				// The current group is applied again after the re-query. For example, with key
				// "300", a model whose code contains "300" anywhere is kept, and with "全部域名" every
				// row is kept.
				String str=codeTypeList2.get(all_ym_index);
				for(DoMainModel model:doMainModelList2){
					if(!str.equals("全部域名")){
						if(model.getD_code().indexOf(str)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn2:
			if(btn1_num>0){
				btn1_num=0;
				setTextImage(R.drawable.news_default,btn1);
				setTextImage(R.drawable.news_default,btn1_2);
			}
			// The btn2 variant sorts the already displayed list in memory and does not query the
			// database.
			String str=codeTypeList2.get(all_ym_index);
			btn2_num++;
			if(btn2_num==1){
				setTextImage(R.drawable.news_up,btn2);
				setTextImage(R.drawable.news_up,btn2_2);
				//正序刷新
				Collections.sort(doMainModels);
				// The sorted list is copied before doMainModels is cleared, because the filter
				// loop has to read the rows that the clear would remove.
				ArrayList<DoMainModel> list=new ArrayList<>();
				for(DoMainModel model:doMainModels){
					list.add(model);
				}
				doMainModels.clear();
				for(DoMainModel model:list){
					if(!str.equals("全部域名")){
						if(model.getD_code().indexOf(str)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}else if(btn2_num==2){
				setTextImage(R.drawable.news_down,btn2);
				setTextImage(R.drawable.news_down,btn2_2);
				//逆序刷新
				ArrayList<DoMainModel> list=new ArrayList<>();
				for(DoMainModel model:doMainModels){
					list.add(model);
				}
				doMainModels.clear();
				// Walks the snapshot from the end, so the second click reverses whatever order is
				// currently shown. After an ascending sort, that gives the natural order reversed.
				for(int i=list.size()-1;i>=0;i--){
					DoMainModel model=list.get(i);
					if(!str.equals("全部域名")){
						if(model.getD_code().indexOf(str)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}else if(btn2_num==3){
				btn2_num=0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default,btn2_2);
				//默认刷新
				doMainModels.clear();
				// The default order is restored from the last loaded list (MyAsyn or MyAsyn2), not
				// from a fresh query.
				for(DoMainModel model:doMainModelList){
					if(!str.equals("全部域名")){
						if(model.getD_code().indexOf(str)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// Same cycle as btn1, triggered from the pinned bar copy.
		case R.id.btn1_2:
			if(btn2_num>0){
				btn2_num=0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default,btn2_2);
			}
			btn1_num++;
			ArrayList<DoMainModel> doMainModelList3=null;
			if(btn1_num==1){
				setTextImage(R.drawable.news_up,btn1);
				setTextImage(R.drawable.news_up,btn1_2);
				doMainModelList3=dao.findBySort(" order by d_currentprice asc");
			}else if(btn1_num==2){
				setTextImage(R.drawable.news_down,btn1);
				setTextImage(R.drawable.news_down,btn1_2);
				doMainModelList3=dao.findBySort(" order by d_currentprice desc");
			}else if(btn1_num==3){
				btn1_num=0;
				setTextImage(R.drawable.news_default,btn1);
				setTextImage(R.drawable.news_default,btn1_2);
				doMainModelList3=dao.findBySort("");
			}
			if(doMainModelList3!=null||doMainModelList3.size()>0){
				//刷新
				doMainModels.clear();
				String str2=codeTypeList2.get(all_ym_index);
				for(DoMainModel model:doMainModelList3){
					if(!str2.equals("全部域名")){
						if(model.getD_code().indexOf(str2)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// Same cycle as btn2, triggered from the pinned bar copy.
		case R.id.btn2_2:
			if(btn1_num>0){
				btn1_num=0;
				setTextImage(R.drawable.news_default,btn1);
				setTextImage(R.drawable.news_default,btn1_2);
			}
			String str3=codeTypeList2.get(all_ym_index);
			btn2_num++;
			if(btn2_num==1){
				setTextImage(R.drawable.news_up,btn2);
				setTextImage(R.drawable.news_up,btn2_2);
				//正序刷新
				Collections.sort(doMainModels);
				ArrayList<DoMainModel> list=new ArrayList<>();
				for(DoMainModel model:doMainModels){
					list.add(model);
				}
				doMainModels.clear();
				for(DoMainModel model:list){
					if(!str3.equals("全部域名")){
						if(model.getD_code().indexOf(str3)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}else if(btn2_num==2){
				setTextImage(R.drawable.news_down,btn2);
				setTextImage(R.drawable.news_down,btn2_2);
				//逆序刷新
				ArrayList<DoMainModel> list=new ArrayList<>();
				for(DoMainModel model:doMainModels){
					list.add(model);
				}
				doMainModels.clear();
				for(int i=list.size()-1;i>=0;i--){
					DoMainModel model=list.get(i);
					if(!str3.equals("全部域名")){
						if(model.getD_code().indexOf(str3)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}else if(btn2_num==3){
				btn2_num=0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default,btn2_2);
				//默认刷新
				doMainModels.clear();
				for(DoMainModel model:doMainModelList){
					if(!str3.equals("全部域名")){
						if(model.getD_code().indexOf(str3)!=-1){
							doMainModels.add(model);
						}
					}else{
						doMainModels.add(model);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}


	private void setTextImage(int id,TextView text){
		Drawable d=getResources().getDrawable(id);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size. The icon is placed on the right side of the text.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		text.setCompoundDrawables(null, null, d, null);
	}

	@Override
	public void onRefresh() {
		// getAPNType returning -1 is taken to mean no network, and the pull indicator is simply
		// stopped.
		if(NetUtil.getAPNType(getActivity())!=-1){
			//刷新
			if(btn1_num>0){
				btn1_num=0;
				setTextImage(R.drawable.news_default,btn1);
				setTextImage(R.drawable.news_default,btn1_2);
			}
			if(btn2_num>0){
				btn2_num=0;
				setTextImage(R.drawable.news_default,btn2);
				setTextImage(R.drawable.news_default,btn2_2);
			}
			all_ym.setText("全部域名");
			all_ym2.setText("全部域名");
			all_ym_index=0;
			// The group pickers stay disabled until MyAsyn2 finishes. This keeps the popup from
			// reading the lists while they are being cleared and rebuilt.
			all_ym.setClickable(false);
			all_ym2.setClickable(false);
			getDomainList();
		}else{
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// The branch is empty, and pull-load is disabled in initLayout anyway.
		if(NetUtil.getAPNType(getActivity())!=-1){
		}
	}

	//请求域名列表
	private void getDomainList(){
		stringRequest=new StringRequest(AnalysisJsonUtil.fileUrl+"/data/all/domainlist.json",getDomainList_l,new HttpError(dlg));
		// Uses a timeout of AnalysisJsonUtil.overtime with one retry and a backoff multiplier of
		// 1.0, so the retry waits just as long. Failures go to HttpError with dlg.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime,1, 1.0f));
		mQueue.add(stringRequest);
	}

	Response.Listener<String> getDomainList_l=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			xListView.stopRefresh();
			xListView.setRefreshTime(GbbHelpClass.getTime3());
			try {
				JSONObject jsonObject=new JSONObject(response);
				String code=jsonObject.getString("code");
				// Only the string code "200" leads to parsing and storing. Any other code shows
				// the server message and just dismisses dlg. A malformed body also dismisses dlg
				// and leaves the current list as it is.
				if(code.equals("200")){
					new MyAsyn2().execute(response);
				}else{
					String error_message=jsonObject.getString("message");
					ShowToast(error_message);
					if(dlg!=null){
						dlg.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(dlg!=null){
					dlg.dismiss();
				}
			}
		}
	};


	//异步请求域名列表
	class MyAsyn2 extends AsyncTask<String, Void, ArrayList<DoMainModel>>{

		@Override
		protected ArrayList<DoMainModel> doInBackground(String... params) {
			// Runs on a worker thread with its own DAO. It deletes all rows and then inserts each
			// parsed model, so the table matches the last successful download.
			Search_Domain_DAO dao=new Search_Domain_DAO(getActivity());
			//先删除
			dao.deleteModel();
			//解析数据
			ArrayList<DoMainModel> domainlist=AnalysisJsonUtil.analysisGetDomainList(params[0]);
			// An empty parse leaves the table empty, and the displayed list is emptied too.
			if(domainlist.size()>0){
				for(DoMainModel doMainModel:domainlist){
					dao.addModel(doMainModel);
				}
			}
			return domainlist;
		}

		@Override
		protected void onPostExecute(ArrayList<DoMainModel> result) {
			super.onPostExecute(result);
			if(dlg!=null){
				dlg.dismiss();
			}
			// Re-enables the pickers disabled in onRefresh and rebuilds all six group entries.
			// These entries are not pruned as they are in MyAsyn, so every group can be chosen
			// after a refresh.
			all_ym.setClickable(true);
			all_ym2.setClickable(true);
			//放入数据源
			doMainModels.clear();
			codeTypeList.clear();
			codeTypeList2.clear();
			addAllYmPopList();
			// The fresh list also becomes the one the group popup and the default sort read.
			doMainModelList=result;
			for(DoMainModel doMainModel:result){
				doMainModels.add(doMainModel);
			}
			if(adapter!=null){
				//刷新适配器
				adapter.notifyDataSetChanged();
			}
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are treated as header rows, so position 2 maps to index 0 of
		// doMainModels.
		if(position>1){
			//进入详情
			DoMainModel model=doMainModels.get(position-2);
			String isOptional="false";
			// The detail screen receives "true" or "false" as a string, depending on whether the
			// code was among the saved codes that MyAsyn loaded at start-up.
			if(codes.contains(model.getD_code())){
				isOptional="true";
			}
			Intent in=new Intent(getActivity(), YMInfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("domain", model);
			bundle.putString("isOptional", isOptional);
			in.putExtras(bundle);
			startActivity(in);
			ActivityAnimator activityAnim = new ActivityAnimator();
			try {
				Method method = activityAnim.getClass().getMethod("stackAnimation",Activity.class);
				method.invoke(activityAnim, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	//显示popupWindow
	private void showPopupWindow(View view){
		// The popup and its ListView are built once and reused. The width is a fifth of
		// GbbHelpClass.getHeight, and -2 is WRAP_CONTENT for the height.
		if(popupWindow==null){
			int w=GbbHelpClass.getHeight(getActivity());
			all_ym_listView=new ListView(getActivity());
			all_ym_listView.setBackgroundResource(R.drawable.info_chart_kuang);
			popupWindow=new PopupWindow(all_ym_listView, w/5, -2);
		}
		//设置适配器
		PopAllYmAdapter p_adapter=new PopAllYmAdapter(getActivity(), codeTypeList);
		all_ym_listView.setAdapter(p_adapter);
		all_ym_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//刷新list
				all_ym_index=position;
				// The tapped index selects the filter key from codeTypeList2 and the label from
				// codeTypeList. Filtering always starts from doMainModelList, so any active sort
				// order is not kept.
				String str=codeTypeList2.get(position);
				doMainModels.clear();
				for(DoMainModel model:doMainModelList){
					if(str.equals("全部域名")){
						doMainModels.add(model);
					}else{
						if(model.getD_code().indexOf(str)!=-1){
							doMainModels.add(model);
						}
					}
				}
				all_ym.setText(codeTypeList.get(position));
				all_ym2.setText(codeTypeList.get(position));
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with outside-touchable, a tap outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view, 30, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Once the header row scrolls off, firstVisibleItem becomes greater than 0 and the pinned
		// copy of the controls is shown in its place.
		if(firstVisibleItem>0){
			theviewstay.setVisibility(View.VISIBLE);
		}else{
			theviewstay.setVisibility(View.GONE);
		}
	}

	//异步任务类
	class MyAsyn extends AsyncTask<Void, ArrayList<DoMainModel>, ArrayList<DoMainModel>>{

		@Override
		protected ArrayList<DoMainModel> doInBackground(Void... params) {
			//从数据库获取
			doMainModelList=dao.findByAll();
			//收藏的
			ArrayList<DoMainModel> o_lists=o_dao.findByAll();
			// Fills codes only here, so onItemClick marks items as saved from the state at
			// start-up.
			for(DoMainModel model:o_lists){
				codes.add(model.getD_code());
			}
			return doMainModelList;
		}

		@Override
		protected void onPostExecute(ArrayList<DoMainModel> result) {
			super.onPostExecute(result);
			if(dlg!=null){
				dlg.dismiss();
			}
			//设置域名列表
			codeTypeList.clear();
			codeTypeList2.clear();
			addAllYmPopList();
			boolean b1,b2,b3,b4,b5;
			b1=false;
			b2=false;
			b3=false;
			b4=false;
			b5=false;
			// Each model sets at most one group flag, because the prefixes are tested in order
			// 200, 300, 400, 500, 600 by substring match. The flags then decide which group entry
			// is dropped from the popup lists.
			for(DoMainModel model:result){
				doMainModels.add(model);
				if(model.getD_code().indexOf("200")!=-1){
					b1=true;
				}else if(model.getD_code().indexOf("300")!=-1){
					b2=true;
				}else if(model.getD_code().indexOf("400")!=-1){
					b3=true;
				}else if(model.getD_code().indexOf("500")!=-1){
					b4=true;
				}else if(model.getD_code().indexOf("600")!=-1){
					b5=true;
				}
			}
			// The else-if chain removes a single entry, at the index of the first group whose flag
			// is still false. Indexes 1 to 5 match the order used in addAllYmPopList.
			if(!b1){
				codeTypeList.remove(1);
				codeTypeList2.remove(1);
			}else if(!b2){
				codeTypeList.remove(2);
				codeTypeList2.remove(2);
			}else if(!b3){
				codeTypeList.remove(3);
				codeTypeList2.remove(3);
			}else if(!b4){
				codeTypeList.remove(4);
				codeTypeList2.remove(4);
			}else if(!b5){
				codeTypeList.remove(5);
				codeTypeList2.remove(5);
			}
			// Both lists are passed through GbbHelpClass.removeDuplicateWithOrder and replaced by
			// its results. The popup adapter and the filters then read these new instances.
			codeTypeList=GbbHelpClass.removeDuplicateWithOrder(codeTypeList);
			codeTypeList2=GbbHelpClass.removeDuplicateWithOrder(codeTypeList2);
			// The adapter wraps doMainModels itself, so later clear and add calls on that list
			// show up after notifyDataSetChanged.
			adapter=new OptionalAdapter(getActivity(), doMainModels);
			xListView.setAdapter(adapter);
		}


	}

	//增加所有域名列表
	private void addAllYmPopList(){
		// Adds six label and key pairs at the same positions, index 0 for everything and 1 to 5
		// for the groups. Callers clear both lists first so the indexes stay aligned.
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



}
