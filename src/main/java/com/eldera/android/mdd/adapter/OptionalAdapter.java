/*
 * Lists domains with name (domain plus suffix), code, current price and percent change against the
 * close price. The sign of the change picks one colour, used for both the price text and the rate
 * cell's background. Views are recycled through a ViewHolder kept in each view's tag.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 自选、行情列表：域名、代码、现价、涨跌幅（红涨、绿跌、灰平）
 */
public class OptionalAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DoMainModel> doMainModels;

	public OptionalAdapter(Context context, ArrayList<DoMainModel> doMainModels) {
		this.context = context;
		this.doMainModels = doMainModels;
	}

	@Override
	public int getCount() {
		return doMainModels.size();
	}

	@Override
	public Object getItem(int position) {
		return doMainModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh view looks up its four children once and stores them in the tag; a recycled view
		// reads them back, so every field must be rewritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_optional, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.lv = (TextView) convertView.findViewById(R.id.lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoMainModel m = doMainModels.get(position);
		holder.name.setText(m.getD_domain() + m.getD_domainfix());
		holder.code.setText(m.getD_code());
		holder.price.setText(new DecimalFormat("#").format(m.getD_currentprice()));
		// The percent is change / close * 100: a close of 200 and a current price of 230 give
		// 15.00.
		float change = m.getD_currentprice() - m.getD_closeprice();
		// A zero close gives 0 instead of dividing; float division would give Infinity or NaN, and
		// BigDecimal's constructor rejects both.
		BigDecimal bd = new BigDecimal(m.getD_closeprice() == 0 ? 0 : change / m.getD_closeprice() * 100);
		// Rounds to two places half up, so 15 prints as 15.00 and -3.3333 as -3.33.
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		int color;
		// Colour and prefix follow the raw change, not the rounded percent. A tiny rise, or any
		// rise over a zero close, shows "+0.00%" in red.
		if (change > 0) {
			color = R.color.red;
			holder.lv.setText("+" + bd + "%");
		} else if (change == 0) {
			color = R.color.grey;
			holder.lv.setText(bd + "%");
		} else {
			color = R.color.green;
			holder.lv.setText(bd + "%");
		}
		holder.lv.setBackgroundColor(context.getResources().getColor(color));
		holder.price.setTextColor(context.getResources().getColor(color));
		return convertView;
	}

	/**
	 * Holds the row's four TextViews so recycled views skip findViewById.
	 */
	class ViewHolder {
		TextView name, code, price, lv;
	}
}
