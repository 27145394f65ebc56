/*
 * Fills news rows with title, summary and time, plus an image that Fresco loads from the model's
 * image address into a SimpleDraweeView.
 */
package com.eldera.android.mdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.help.Options;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.ui.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 要闻列表：标题、图片、摘要、时间
 */
public class News1Adapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewModel> news;

	public News1Adapter(Context context, ArrayList<NewModel> news) {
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
		// Views are reused without a holder, so each bind looks up every child by id again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news1, null);
		}
		NewModel m = news.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(m.getName());
		((TextView) convertView.findViewById(R.id.content)).setText(m.getContent());
		((TextView) convertView.findViewById(R.id.time)).setText(m.getTime());
		SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.image);
		// The hierarchy is rebuilt on every bind, built by Options from the image_defluat colour,
		// so a recycled view starts from that placeholder again.
		image.setHierarchy(Options.getGenericDraweeHierarchyToImage(context, R.color.image_defluat));
		// A new controller for this row's URI replaces the one from the row this view showed
		// before.
		image.setController(Fresco.newDraweeControllerBuilder().setUri(m.getImage()).build());
		return convertView;
	}
}
