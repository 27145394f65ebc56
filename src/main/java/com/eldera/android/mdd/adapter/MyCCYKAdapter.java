/*
 * Renders trade records, one row per PropModel. pl_salebuy picks the side label and its colour,
 * and the amount, price and time are shown as text.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 持仓明细：每行一笔交易（买入/卖出、数量、价格、时间）
 */
public class MyCCYKAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PropModel> propModels;

	public MyCCYKAdapter(Context context, ArrayList<PropModel> propModels) {
		this.context = context;
		this.propModels = propModels;
	}

	@Override
	public int getCount() {
		return propModels.size();
	}

	@Override
	public Object getItem(int position) {
		return propModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_ccyk, null);
		}
		// Below, the amount gets a 个 suffix and the price goes through DecimalFormat("#"), which
		// rounds away the fraction with no grouping: 1234.6 shows as 1235.
		PropModel m = propModels.get(position);
		TextView state = (TextView) convertView.findViewById(R.id.state);
		// Only 1 counts as a buy, in red; any other value, 0 included, shows as a sell in green.
		// Both branches set text and colour, so a recycled row never keeps the other side's
		// colour.
		if (m.getPl_salebuy() == 1) {
			state.setText("买入");
			state.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			state.setText("卖出");
			state.setTextColor(context.getResources().getColor(R.color.green));
		}
		((TextView) convertView.findViewById(R.id.num)).setText(m.getPl_amount() + "个");
		((TextView) convertView.findViewById(R.id.price)).setText(new DecimalFormat("#").format(m.getPl_price()));
		((TextView) convertView.findViewById(R.id.time)).setText(m.getPl_dtime());
		return convertView;
	}
}
