/*
 * Binds news models to rows that show only title and time, in list order, with position as the
 * item id.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.ui.R;

import java.util.ArrayList;

/**
 * 域名相关新闻：标题、时间
 */
public class Ym_info_news_Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewModel> news;

	public Ym_info_news_Adapter(Context context, ArrayList<NewModel> news) {
		this.context = context;
		this.news = news;
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row is not inflated again; both texts are overwritten on each call, so no stale
		// title stays, and a null field comes out as empty text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ym_info_news, null);
		}
		NewModel m = news.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(m.getName());
		((TextView) convertView.findViewById(R.id.time)).setText(m.getTime());
		return convertView;
	}
}
