/*
 * Feeds plain name strings to the group popup, one label per item; position is both the item id
 * and the index into names.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.ui.R;

import java.util.ArrayList;

/**
 * 域名分组弹窗的标签
 */
public class PopAllYmAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names;

	public PopAllYmAdapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is offered for reuse. The label is set on every call
		// either way, so a recycled view never keeps an old name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_all_ym, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(names.get(position));
		return convertView;
	}
}
