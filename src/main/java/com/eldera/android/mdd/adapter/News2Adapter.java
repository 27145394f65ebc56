/*
 * Shows followed-domain news rows: title and time, then the related domain's name, its price and a
 * change rate string coloured by its sign.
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
 * 自选新闻：标题、时间，及所属域名的名称、价格、涨跌幅
 */
public class News2Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewModel> news;

	public News2Adapter(Context context, ArrayList<NewModel> news) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news2, null);
		}
		NewModel m = news.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(m.getName());
		((TextView) convertView.findViewById(R.id.time)).setText(m.getTime());
		((TextView) convertView.findViewById(R.id.ym_name)).setText(m.getYm_name());
		((TextView) convertView.findViewById(R.id.price)).setText(m.getPrice());
		TextView lv = (TextView) convertView.findViewById(R.id.lv);
		String rate = m.getLv();
		// lv is text, not a number. A null gives an empty cell. A leading "-" means a fall and is
		// shown in green as it is. Anything else is parsed: above 0 it turns red with a "+"
		// prefix, so "2.5" becomes "+2.5%", while "0" or "0.00" turns grey.
		if (rate == null) {
			lv.setText("");
		} else if (rate.startsWith("-")) {
			lv.setTextColor(context.getResources().getColor(R.color.green));
			lv.setText(rate + "%");
		} else if (Float.parseFloat(rate) > 0) {
			lv.setTextColor(context.getResources().getColor(R.color.red));
			lv.setText("+" + rate + "%");
		} else {
			lv.setTextColor(context.getResources().getColor(R.color.grey));
			lv.setText(rate + "%");
		}
		return convertView;
	}
}
