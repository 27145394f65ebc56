/*
 * Backs a list of domain rows, each with a check box. The box is ticked when the row's code is in
 * the static IndexFragment.ids list, and a click adds or removes that code there. The selection is
 * kept in that shared list, not in the adapter or the models, so whatever reads IndexFragment.ids
 * sees every change at once.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldera.android.mdd.fragment.IndexFragment;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.R;

import java.util.ArrayList;

/**
 * 编辑自选：每行勾选或取消一个代码，记在 IndexFragment.ids 里
 */
public class EditYmAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DoMainModel> doMainModels;

	public EditYmAdapter(Context context, ArrayList<DoMainModel> doMainModels) {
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
		// Rows are recycled without a holder, so the texts, the check state and the listener are
		// all set again below for a reused view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_ym, null);
		}
		final DoMainModel m = doMainModels.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(m.getD_domain() + m.getD_domainfix());
		((TextView) convertView.findViewById(R.id.code)).setText(m.getD_code());
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		// The state comes from ids on every bind, so a recycled box never keeps another row's
		// tick; setChecked does not fire the OnClickListener, so this line never changes ids.
		check.setChecked(IndexFragment.ids.contains(m.getD_code()));
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked()) {
					// The contains check keeps each code in ids at most once, even after repeated
					// ticks.
					if (!IndexFragment.ids.contains(m.getD_code())) {
						IndexFragment.ids.add(m.getD_code());
					}
				} else {
					IndexFragment.ids.remove(m.getD_code());
				}
			}
		});
		return convertView;
	}
}
