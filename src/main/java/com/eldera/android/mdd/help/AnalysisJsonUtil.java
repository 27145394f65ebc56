/*
 * Turns JSON text from the quote server into the app's model objects: version info, the logged-in
 * user, domain quotes, positions and profit/loss rows, chart points, news items and trade records.
 * Most parsers expect a top-level object whose "data" member is an object or an array. Every
 * parser catches JSONException itself, so a caller gets a partly filled model or a shortened list
 * rather than an exception; analysisUpdate is the only one that returns null instead. Some parsers
 * also have side effects: the login parser stores session values through Storage, and the position
 * parsers write models through the optional-domain DAO. BaseActivity reads fileUrl and overtime
 * when it builds its domain-list request.
 */
package com.eldera.android.mdd.help;

import android.content.Context;
import android.util.Log;

import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.NewModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.model.Tradedomain;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.model.VersionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJsonUtil {
	/**
	 * Base addresses are mutable statics, so any code can repoint them at run time; callers build
	 * request URLs by appending a path, e.g. fileUrl plus "/data/all/domainlist.json".
	 */
	public static String updateUrl = "http://api.quotes.example/news/spaecial168.html";
    public static String httpUrl = "http://api.quotes.example/api";
    public static String fileUrl = "http://api.quotes.example";

	/**
	 * Timeout in milliseconds, used as the initial timeout of Volley's DefaultRetryPolicy.
	 */
	public static int overtime = 8000;

	/**
	 * 版本更新
	 */
	public static VersionInfo analysisUpdate(JSONObject jsonObject) {
		VersionInfo mVersionInfo = new VersionInfo();
		// Everything is read from the nested "android" object; a missing key or a non-integer
		// state_image_ver turns the whole result into null, so callers must null-check.
		try {
		    JSONObject mJsonObject = jsonObject.getJSONObject("android");
		    mVersionInfo.setVersion(mJsonObject.getString("version"));// 服务器端版本号
		    mVersionInfo.setDescription(mJsonObject.getString("message"));// 版本描述
		    mVersionInfo.setUrl(mJsonObject.getString("url"));// 更新地址
			mVersionInfo.setLastver(mJsonObject.getString("lastver"));

			mVersionInfo.setState(mJsonObject.getString("state"));
			mVersionInfo.setState_image(mJsonObject.getString("state_image"));
			mVersionInfo.setState_image_ver(mJsonObject.getInt("state_image_ver"));

		} catch (JSONException e) {
			e.printStackTrace();
			mVersionInfo = null;
		}
		return mVersionInfo;
	}

	/**
	 * 用户登录
	 */
	public static UserModel analysisLogin(Context context, String jsonString) {
		// Fields are read in order with no rollback: if "nickname" is missing, uid, uname and icon
		// are already set on the returned model and nothing reaches Storage.
		UserModel mModel = new UserModel();
		try {
			JSONObject mJsonObject1 = new JSONObject(jsonString);
			JSONObject mJsonObject = mJsonObject1.getJSONObject("data");

			String uid = mJsonObject.getString("uid");
			mModel.setU_id(uid);
			mModel.setU_name(mJsonObject.getString("uname"));
			mModel.setU_icon(mJsonObject.getString("icon"));
			mModel.setU_nickname(mJsonObject.getString("nickname"));
			mModel.setU_phone(mJsonObject.getString("phone"));

			// Storage is reached only after all five model fields parsed, and each value is saved
			// before the next key is read, so a missing "token" still leaves uid and dtime saved.
			Storage.saveString(context, "uid", uid);
			Storage.saveString(context, "dtime", mJsonObject.getString("dtime"));
			Storage.saveString(context, "token", mJsonObject.getString("token"));
			Storage.saveString(context, "utype", mJsonObject.getString("utype"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mModel;
	}

	/**
	 * 获取域名信息
	 */
	public static DoMainModel analysisGetDomainInfo(String jsonString, DoMainModel oldModel) {
		// The quote fields come from "data", while num and pj_price are copied from oldModel,
		// which must be non-null; this response does not supply them, so a refreshed quote keeps
		// the caller's position values.
		DoMainModel doMainModel = new DoMainModel();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONObject JsonObject = JsonObject1.getJSONObject("data");

			doMainModel.setD_code(JsonObject.getString("d_code"));
			doMainModel.setD_domaintype(JsonObject.getString("d_domaintype"));
			doMainModel.setD_domainfix(JsonObject.getString("d_domainfix"));
			doMainModel.setD_domain(JsonObject.getString("d_domain"));
			// Prices are read as doubles and narrowed to float, so digits beyond about seven
			// significant places are lost.
			doMainModel.setD_defaultprice((float) JsonObject.getDouble("d_defaultprice"));
			doMainModel.setD_highprice((float) JsonObject.getDouble("d_highprice"));
			doMainModel.setD_lowprice((float) JsonObject.getDouble("d_lowprice"));
			doMainModel.setD_closeprice((float) JsonObject.getDouble("d_closeprice"));
			doMainModel.setD_openprice((float) JsonObject.getDouble("d_openprice"));
			doMainModel.setD_currentprice((float) JsonObject.getDouble("d_currentprice"));
			doMainModel.setD_othername(JsonObject.getString("d_othername"));
			doMainModel.setD_totalcount(JsonObject.getInt("d_totalcount"));
			doMainModel.setD_uptime(JsonObject.getString("d_uptime"));
			doMainModel.setD_todayhigh((float) JsonObject.getDouble("d_todayhigh"));
			doMainModel.setD_todaylow((float) JsonObject.getDouble("d_todaylow"));
			doMainModel.setNum(oldModel.getNum());
			doMainModel.setPj_price(oldModel.getPj_price());
		} catch (JSONException e) {
			// On failure the model comes back with only the fields set before the bad key, and
			// without the values from oldModel.
			e.printStackTrace();
		}
		return doMainModel;
	}

	/**
	 * 获取域名列表 domainlist
	 */
	public static ArrayList<DoMainModel> analysisGetDomainList(String jsonString) {
		ArrayList<DoMainModel> doMainModels = new ArrayList<DoMainModel>();
		try {
			JSONObject mJsonObject = new JSONObject(jsonString);
			JSONArray mJsonArray = mJsonObject.getJSONArray("data");

			// A bad element ends the loop at that point: elements before it stay in the returned
			// list and later ones are dropped.
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject JsonObject = mJsonArray.optJSONObject(i);
				DoMainModel doMainModel = new DoMainModel();

				doMainModel.setD_code(JsonObject.getString("d_code"));
				doMainModel.setD_domaintype(JsonObject.getString("d_domaintype"));
				doMainModel.setD_domainfix(JsonObject.getString("d_domainfix"));
				doMainModel.setD_domain(JsonObject.getString("d_domain"));
				doMainModel.setD_defaultprice((float) JsonObject.getDouble("d_defaultprice"));
				doMainModel.setD_highprice((float) JsonObject.getDouble("d_highprice"));
				doMainModel.setD_lowprice((float) JsonObject.getDouble("d_lowprice"));
				doMainModel.setD_closeprice((float) JsonObject.getDouble("d_closeprice"));
				doMainModel.setD_openprice((float) JsonObject.getDouble("d_openprice"));
				doMainModel.setD_currentprice((float) JsonObject.getDouble("d_currentprice"));
				doMainModel.setD_othername(JsonObject.getString("d_othername"));
				doMainModel.setD_totalcount(JsonObject.getInt("d_totalcount"));
				doMainModel.setD_uptime(JsonObject.getString("d_uptime"));
				doMainModel.setD_todayhigh((float) JsonObject.getDouble("d_todayhigh"));
				doMainModel.setD_todaylow((float) JsonObject.getDouble("d_todaylow"));
				// List entries start with no position; analysisGetOptional can later set num and
				// pj_price on these same objects.
				doMainModel.setNum(0);
				doMainModel.setPj_price(0);
				doMainModels.add(doMainModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doMainModels;
	}

	/**
	 * 持仓盈亏，并更新自选数据库
	 */
	public static PropModel analysisGetCCYK(Optional_Domain_DAO dao, DoMainModel doMainModel, String jsonString) {
		// The caller's doMainModel is changed and saved through dao.updateUser only after every
		// field has parsed, so a parse failure leaves both the model and the database untouched.
		PropModel propModel = new PropModel();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONObject JsonObject = JsonObject1.getJSONObject("data");

			propModel.setPl_domaincode(JsonObject.getString("p_domaincode"));
			propModel.setPl_dtime(JsonObject.getString("p_dtime"));
			// No id is read from this response; the row gets the fixed id "0".
			propModel.setPl_id("0");
			propModel.setPl_uid(JsonObject.getString("p_uid"));
			propModel.setPl_price((float) JsonObject.getDouble("p_price"));
			propModel.setPl_amount(JsonObject.getInt("p_amount"));

			doMainModel.setNum(JsonObject.getInt("p_amount"));
			doMainModel.setPj_price((float) JsonObject.getDouble("p_price"));
			dao.updateUser(doMainModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return propModel;
	}

	/**
	 * 获取走势图
	 */
	public static HashMap<String, Double> analysisGetChartValue(String jsonString) {
		// Points are keyed by the dtime string, so a repeated timestamp keeps only the last price,
		// and HashMap iteration order is not time order.
		HashMap<String, Double> chartValue = new HashMap<String, Double>();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONArray JsonArray = JsonObject1.getJSONArray("data");
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject mJsonObject = JsonArray.optJSONObject(i);

				String key = mJsonObject.getString("dtime");
				double value = mJsonObject.getDouble("price");
				chartValue.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chartValue;
	}

	/**
	 * 得到盈亏值
	 */
	public static ArrayList<PropModel> analysisGetMyCCYK(String jsonString) {
		// Unlike analysisGetCCYK, these rows use pl_-prefixed keys and also carry the id and the
		// pl_salebuy int.
		ArrayList<PropModel> propModels = new ArrayList<PropModel>();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONArray JsonArray = JsonObject1.getJSONArray("data");
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject mJsonObject = JsonArray.optJSONObject(i);

				PropModel propModel = new PropModel();
				propModel.setPl_amount(mJsonObject.getInt("pl_amount"));
				propModel.setPl_domaincode(mJsonObject.getString("pl_domaincode"));
				propModel.setPl_dtime(mJsonObject.getString("pl_dtime"));
				propModel.setPl_id(mJsonObject.getString("pl_id"));
				propModel.setPl_price((float) mJsonObject.getDouble("pl_price"));
				propModel.setPl_salebuy(mJsonObject.getInt("pl_salebuy"));
				propModel.setPl_uid(mJsonObject.getString("pl_uid"));
				propModels.add(propModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return propModels;
	}

	/**
	 * 获取自选得到所有值
	 */
	public static ArrayList<String> analysisGetOptional(String jsonString, Optional_Domain_DAO dao, ArrayList<DoMainModel> doMainModels) {
		// For each entry, every model in doMainModels with the same code gets the amount and
		// average price and is passed to dao.addModel. The code is added to the result even when
		// no model matched, so the result can list codes absent from doMainModels.
		ArrayList<String> json = new ArrayList<String>();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONArray JsonArray = JsonObject1.getJSONArray("data");
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject mJsonObject = JsonArray.optJSONObject(i);

				String code = mJsonObject.getString("p_domaincode");
				int num = mJsonObject.getInt("p_amount");
				float pj_price = (float) mJsonObject.getDouble("p_price");

				for (DoMainModel m : doMainModels) {
					if (m.getD_code().equals(code)) {
						m.setNum(num);
						m.setPj_price(pj_price);
						dao.addModel(m);
					}
				}
				json.add(code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Models handled before the failing entry have already gone to the DAO; the error is
			// also logged under the tag "TAG..".
			Log.i("TAG..", e.getMessage());
		}

		return json;
	}

	/**
	 * 获取自选得到盈亏统计
	 */
	public static ArrayList<PropModel> analysisGetOptionalToYKStatistics(String jsonString) {
		ArrayList<PropModel> product_ymModels = new ArrayList<PropModel>();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONArray JsonArray = JsonObject1.getJSONArray("data");
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject mJsonObject = JsonArray.optJSONObject(i);
				PropModel propModel = new PropModel();
				String code = mJsonObject.getString("p_domaincode");
				int num = mJsonObject.getInt("p_amount");
				float pj_price = (float) mJsonObject.getDouble("p_price");

				// Entries with an amount of 0 or below are left out; id, uid and time are not set
				// on the rows that are kept.
				if (num > 0) {
					propModel.setPl_price(pj_price);
					propModel.setPl_amount(num);
					propModel.setPl_domaincode(code);
					product_ymModels.add(propModel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("TAG..", e.getMessage());
		}
		return product_ymModels;
	}

	/**
	 * 头条new
	 */
	public static ArrayList<NewModel> analysisViewPagerData(String json) {
		ArrayList<NewModel> models = new ArrayList<NewModel>();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			JSONArray mJsonArray = mJsonObject.getJSONArray("data");

			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject object = mJsonArray.optJSONObject(i);
				// Each item has its own catch, so an entry with a missing key is skipped silently
				// and parsing goes on; only a bad top-level shape reaches the outer catch.
				try {
					NewModel newModel = new NewModel();
					newModel.setName(object.getString("title"));
					newModel.setImage(object.getString("img"));
					newModel.setUrl(object.getString("url"));
					// This feed's "comment" key is not read, so content is set to an empty string.
					newModel.setContent("");
					models.add(newModel);
				} catch (Exception e) {
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * 最新new
	 */
	public static ArrayList<NewModel> analysisNewsList(String json) {
		// Items are skipped the same way as in analysisViewPagerData, but "comment" and "time" are
		// required too, so an item lacking either is dropped.
		ArrayList<NewModel> models = new ArrayList<NewModel>();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			JSONArray mJsonArray = mJsonObject.getJSONArray("data");

			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject object = mJsonArray.optJSONObject(i);
				try {
					NewModel newModel = new NewModel();
					newModel.setName(object.getString("title"));
					newModel.setImage(object.getString("img"));
					newModel.setUrl(object.getString("url"));
					newModel.setContent(object.getString("comment"));
					newModel.setTime(object.getString("time"));

					models.add(newModel);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * 自选new
	 */
	public static ArrayList<NewModel> analysisZiXuanNewsList(String json, ArrayList<DoMainModel> doMainModels) {
		ArrayList<NewModel> models = new ArrayList<NewModel>();
		try {
			JSONObject mJsonObject = new JSONObject(json);
			JSONArray mJsonArray = mJsonObject.getJSONArray("data");

			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject object = mJsonArray.optJSONObject(i);
				try {
					NewModel newModel = new NewModel();
					newModel.setName(object.getString("title"));
					newModel.setImage(object.getString("img"));
					newModel.setUrl(object.getString("url"));
					newModel.setContent(object.getString("comment"));
					newModel.setTime(object.getString("time"));

					// Items are matched to a quote by d_code. If several models share the code,
					// the last one's values win, and with no match the name, price and change
					// fields stay unset. A missing "d_code" throws inside this loop and drops the
					// item, but only when doMainModels is non-empty.
					for (DoMainModel model : doMainModels) {
						/* 添加价格 */
						if (model.getD_code().equals(object.getString("d_code"))) {
							float price = model.getD_currentprice();
							float now = model.getD_closeprice();
							// Change against the close is shown as a percentage rounded half-up to
							// two places: close 10 and current 12 give (12 - 10) / 10 = 0.2, times
							// 100, shown as "20.00". A close of 0 makes the ratio infinite or NaN,
							// the BigDecimal constructor throws NumberFormatException, and the
							// inner catch drops the item.
							float max = (model.getD_currentprice() - now);
							float max1 = max / now;
							BigDecimal b = new BigDecimal(max1 * 100);
							b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
							newModel.setYm_name(model.getD_domain() + model.getD_domainfix());
							newModel.setPrice(price + "");
							newModel.setLv(b + "");
						}
					}
					models.add(newModel);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * TradeDomain 域名成交
	 */
	public static ArrayList<Tradedomain> analysisTradedomainList(String jsonString) {
		ArrayList<Tradedomain> tradedomains = new ArrayList<Tradedomain>();
		try {
			JSONObject JsonObject1 = new JSONObject(jsonString);
			JSONArray JsonArray = JsonObject1.getJSONArray("data");
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject mJsonObject = JsonArray.optJSONObject(i);
				// Per-item catch as in the news parsers, so a malformed trade row is skipped and
				// the other rows are kept.
				try {

					Tradedomain tradedomain = new Tradedomain();

					tradedomain.setName(mJsonObject.getString("dm_domainname"));
					tradedomain.setPrice((float) mJsonObject.getDouble("dm_price"));
					tradedomain.setDate(mJsonObject.getString("dm_date"));
					tradedomain.setFrom(mJsonObject.getString("dm_from"));

					tradedomains.add(tradedomain);
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tradedomains;
	}

}
