/*
 * Shows one row per DoMainModel with its name, code, stored average price and current price. For
 * codes that have trade rows, it also shows today's gain, held count, total gain and gain rate.
 * getView reads those trade rows through User_Prop_DAO into the shared propModels field, which is
 * overwritten on every bind, and works out the figures from the buy and sell rows. Values above
 * zero, or prices above the close price, are red, values below are green and equal values grey,
 * and long values get a smaller text size.
 */
package com.eldera.android.mdd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.ui.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class YKStatisticsAdapter extends BaseAdapter {
	private Context context = null;
	private ArrayList<DoMainModel> doMainModels = null;
	private ArrayList<PropModel> propModels;
	private User_Prop_DAO p_dao;
	private SimpleDateFormat sdf;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param doMainModels
	 */
	public YKStatisticsAdapter(Context context,
			ArrayList<DoMainModel> doMainModels) {
		this.context = context;
		this.doMainModels = doMainModels;
		// One DAO is made per adapter and used for the lookup on every bind.
		this.p_dao = new User_Prop_DAO(context);
		this.sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		return doMainModels.size();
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
		DoMainModel doMainModel = doMainModels.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ykstatistics, null);
			holder = new ViewHolder();
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			holder.t4 = (TextView) convertView.findViewById(R.id.t4);
			holder.t5 = (TextView) convertView.findViewById(R.id.t5);
			holder.t6 = (TextView) convertView.findViewById(R.id.t6);
			holder.t7 = (TextView) convertView.findViewById(R.id.t7);
			holder.t8 = (TextView) convertView.findViewById(R.id.t8);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shown name joins d_domain and d_domainfix; more than 8 characters switches it from
		// 16sp to 12sp.
		String name = doMainModel.getD_domain() + doMainModel.getD_domainfix();
		if (name.length() > 8) {
			holder.t1.setTextSize(12);
		} else {
			holder.t1.setTextSize(16);
		}
		holder.t1.setText(name);
		holder.t2.setText(doMainModel.getD_code());
		// Formatted with no decimals, e.g. 1234567.8 gives "1234568", 7 characters, so it gets
		// 12sp.
		String cb = new DecimalFormat("#").format(doMainModel.getPj_price());
		if (cb.length() > 6) {
			holder.t3.setTextSize(12);
		} else {
			holder.t3.setTextSize(15);
		}
		holder.t3.setText(cb);
		// This length test uses the float's own string, which always has a decimal part, so 12345
		// counts as "12345.0", 7 characters, and gets 12sp.
		if ((doMainModel.getD_currentprice() + "").length() > 6) {
			holder.t4.setTextSize(12);
		} else {
			holder.t4.setTextSize(15);
		}
		// The colour compares the current price with the close price: higher is red, equal is
		// grey, lower is green.
		if (doMainModel.getD_currentprice() > doMainModel.getD_closeprice()) {
			holder.t4.setTextColor(context.getResources()
					.getColor(R.color.red));
		} else if (doMainModel.getD_currentprice() == doMainModel
				.getD_closeprice()) {
			holder.t4
					.setTextColor(context.getResources().getColor(R.color.grey));
		} else {
			holder.t4.setTextColor(context.getResources().getColor(
					R.color.green));
		}
		holder.t4.setText(new DecimalFormat("#").format(doMainModel
				.getD_currentprice()));
		// Runs one DAO query per bound row. t5 to t8 are only filled when this code has holding
		// rows, and left empty otherwise.
		propModels = p_dao.findByCode(doMainModel.getD_code());
		if (propModels.size() > 0) {
			// Net count: rows with pl_salebuy 1 add their amount, and every other row subtracts
			// it.
			int num = 0;// 持仓数量
			for (PropModel propModel : propModels) {
				if (propModel.getPl_salebuy() == 1) {
					num += propModel.getPl_amount();
				} else {
					num -= propModel.getPl_amount();
				}
			}
			float dryk = 0;// 当日盈亏
			float z_cb = 0;// 总成本
			int pj_ym_num = 0;// 买入总数量
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Only buy rows feed the cost total and the bought count used for the average price.
			for (PropModel propModel : propModels) {
				if (propModel.getPl_salebuy() == 1) {
					pj_ym_num += propModel.getPl_amount();
					z_cb += propModel.getPl_amount() * propModel.getPl_price();
				}
			}
			// With no buy rows (only sells recorded here) there is no average, and it counts as 0.
			float pj_price = pj_ym_num > 0 ? z_cb / pj_ym_num : 0;// 买入平均价
			// Each buy row adds, and each sell row subtracts, its amount times a price move. The
			// move is from the close price when daysBetween of today and the row's date is at
			// least 1, and from the average buy price otherwise. E.g. current 120, close 118,
			// average 110, 100 units bought: 200 in the first case, 1000 in the second.
			for (PropModel propModel : propModels) {
				try {
					// pl_dtime is cut at its first space and only the date part is parsed as
					// yyyy-MM-dd, so the time of day plays no part.
					if (propModel.getPl_salebuy() == 1) {
						if (GbbHelpClass.daysBetween(
								sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
							dryk += (doMainModel.getD_currentprice() - doMainModel
									.getD_closeprice()) * propModel.getPl_amount();
						} else {
							dryk += (doMainModel.getD_currentprice() - pj_price)
									* propModel.getPl_amount();
						}
					} else {
						if (GbbHelpClass.daysBetween(
								sdf.parse(GbbHelpClass.getTime2()),
								sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
							dryk -= (doMainModel.getD_currentprice() - doMainModel
									.getD_closeprice()) * propModel.getPl_amount();
						} else {
							dryk -= (doMainModel.getD_currentprice() - pj_price)
									* propModel.getPl_amount();
						}
					}
				} catch (ParseException e) {
					// A date that fails to parse drops only that row from today's figure; the net
					// count and the totals above still include it.
					e.printStackTrace();
				}
			}
			// Example: buys of 100 at 100 and 100 at 120 give z_cb 22000 over 200 units, so
			// pj_price is 110. A later sell of 50 leaves num at 150, and at a current price of 120
			// ljyk is (120 - 110) * 150 = 1500.
			float ljyk = (doMainModel.getD_currentprice() - pj_price) * num;// 累计盈亏
			// The rate of the held units against their average cost, so it has the sign of ljyk.
			// With the same example, (120 - 110) / 110 is about 0.0909. Without an average it is 0.
			float ccykl = pj_price > 0 ? (doMainModel.getD_currentprice() - pj_price) / pj_price : 0;// 持仓盈亏率
			holder.t5.setText(new DecimalFormat("#").format(dryk));
			if ((dryk + "").length() > 6) {
				holder.t5.setTextSize(12);
			} else {
				holder.t5.setTextSize(15);
			}
			if (dryk > 0) {
				holder.t5.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (dryk == 0) {
				holder.t5.setTextColor(context.getResources().getColor(
						R.color.grey));
			} else {
				holder.t5.setTextColor(context.getResources().getColor(
						R.color.green));
			}
			// t6 shows the num stored on the model, not the net count computed above.
			holder.t6.setText(doMainModel.getNum() + "个");
			if (ljyk > 0) {
				holder.t7.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (ljyk == 0) {
				holder.t7.setTextColor(context.getResources().getColor(
						R.color.grey));
			} else {
				holder.t7.setTextColor(context.getResources().getColor(
						R.color.green));
			}
			if (new DecimalFormat("#").format(ljyk).length() > 6) {
				holder.t7.setTextSize(12);
			} else {
				holder.t7.setTextSize(15);
			}
			holder.t7.setText(new DecimalFormat("#").format(ljyk));
			if (ccykl > 0) {
				holder.t8.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (ccykl == 0) {
				holder.t8.setTextColor(context.getResources().getColor(
						R.color.grey));
			} else {
				holder.t8.setTextColor(context.getResources().getColor(
						R.color.green));
			}
			// The rate becomes a percentage rounded half up to two places, e.g. 0.0909 gives 9.09
			// and shows "9.09%".
			BigDecimal bd = new BigDecimal(ccykl * 100);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			if ((bd + "").length() > 6) {
				holder.t8.setTextSize(12);
			} else {
				holder.t8.setTextSize(15);
			}
			try {
				holder.t8.setText(bd.floatValue() + "%");
			} catch (Exception e) {
				holder.t8.setText("计算出错");
			}
		} else {
			// A recycled row must not keep the figures of the code it showed before.
			holder.t5.setText("");
			holder.t6.setText("");
			holder.t7.setText("");
			holder.t8.setText("");
		}
		return convertView;
	}

	/**
	 * 缓冲
	 * 
	 */
	public class ViewHolder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView t4;
		TextView t5;
		TextView t6;
		TextView t7;
		TextView t8;
	}

}
