/*
 * Live search over the local domain table. Each text change clears the shared list, refills it
 * from Search_Domain_DAO.findByLike, and refreshes the OptionalAdapter that renders it. A tap
 * opens YMInfoActivity with the chosen model and whether Optional_Domain_DAO already holds its
 * code. Opening and closing both run ActivityAnimator animations, looked up by name through
 * reflection.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.eldera.android.mdd.adapter.OptionalAdapter;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.model.DoMainModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 搜索域名：输入代码、名称或后缀的一部分，列出本地域名表中的匹配项
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText search_edit;
	private ListView listView;
	private OptionalAdapter adapter;
	/**
	 * The adapter holds this same list object, so it must be cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<DoMainModel> doMainModels;
	private Search_Domain_DAO dao;
	private Optional_Domain_DAO o_dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		dao = new Search_Domain_DAO(getApplicationContext());
		o_dao = new Optional_Domain_DAO(getApplicationContext());
		doMainModels = new ArrayList<DoMainModel>();
		init();
	}

	@Override
	public void initLayout() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.list);
		adapter = new OptionalAdapter(getApplicationContext(), doMainModels);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing first means an emptied box shows no rows; only non-empty text reaches
				// the DAO.
				doMainModels.clear();
				if (s.length() > 0) {
					// Every keystroke runs a fresh query with the full current text, on the thread
					// that delivers text changes.
					doMainModels.addAll(dao.findByLike(s.toString()));
				}
				// Must follow every change to doMainModels so the ListView's row count matches the
				// list.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DoMainModel model = doMainModels.get(position);
		// YMInfoActivity gets the flag as the string "true" or "false", not a boolean; it is
		// "true" when findByCode2 returns any row for the code.
		String isOptional = o_dao.findByCode2(model.getD_code()) != null ? "true" : "false";
		Intent in = new Intent(getApplicationContext(), YMInfoActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable requires DoMainModel to be Serializable.
		bundle.putSerializable("domain", model);
		bundle.putString("isOptional", isOptional);
		in.putExtras(bundle);
		startActivity(in);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			// The animation is looked up by name at run time; if it is missing or fails, the error
			// is only logged and the new screen still opens.
			Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
			method.invoke(activityAnim, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backActivity so that closing plays its animation; returning true stops
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return false;
	}

	// 打开时自下而上，关闭时自上而下
	private void backActivity() {
		// Finishes before asking ActivityAnimator for slideTopBottomBackAnimation; a failed lookup
		// or call is only logged, so the screen still closes.
		finish();
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			Method method = activityAnim.getClass().getMethod("slideTopBottomBackAnimation", Activity.class);
			method.invoke(activityAnim, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
