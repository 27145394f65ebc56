/*
 * Binds a list of Tradedomain records to rows of item_tradedomain, showing name, price, date and
 * source in four text views. getView inflates a row only when no recycled view is passed in, and
 * stores its views in a ViewHolder tag so later binds reuse them. Long names and prices get a
 * smaller text size.
 */
package com.eldera.android.mdd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.model.Tradedomain;
import com.eldera.android.mdd.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class TradeDomainAdapter extends BaseAdapter{
	private Context context=null;
	/**
	 * Only the reference is stored, so getCount and getView read whatever the caller's list holds
	 * at that moment.
	 */
	private ArrayList<Tradedomain> tradedomains=null;
	/**
	 * 构造方法
	 * @param context
	 * @param tradedomains
	 */
	public TradeDomainAdapter(Context context,ArrayList<Tradedomain> tradedomains) {
		this.context=context;
		this.tradedomains=tradedomains;
	}

	@Override
	public int getCount() {
		return tradedomains.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Tradedomain tr=tradedomains.get(position);
		if(convertView== null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tradedomain,null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name); 
			holder.price = (TextView) convertView.findViewById(R.id.price); 
			holder.date = (TextView) convertView.findViewById(R.id.date); 
			holder.from = (TextView) convertView.findViewById(R.id.from); 
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Names over 8 characters get 13sp and others 15sp; the size is set on every bind because
		// a recycled view keeps the size of the row it showed last.
		if(tr.getName().length()>8){
			holder.name.setTextSize(13);
		}else{
			holder.name.setTextSize(15);
		}
		// The size chosen below from the formatted price, with a 7-character limit and 16sp,
		// replaces this one before the row is shown.
		if ((tr.getPrice()+"").length()>6) {
			holder.price.setTextSize(13);
		}else{
			holder.price.setTextSize(15);
		}
		holder.name.setText(tr.getName()); 
		// The pattern "#" prints no decimals and rounds to a whole number, e.g. 1234.6 becomes
		// "1235".
		String price1=new DecimalFormat("#").format(tr.getPrice());
		if (price1.length()>7) {
			holder.price.setTextSize(13);
		}else{
			holder.price.setTextSize(16);
		}
		holder.price.setText(price1);
		holder.date.setText(tr.getDate()); 
		holder.from.setText(tr.getFrom()); 
		return convertView;
	}
	/**
	 *缓冲
	 *
	 */
	public class ViewHolder{
		TextView name;
		TextView price;
		TextView date;
		TextView from;
	}

}
