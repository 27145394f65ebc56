/*
 * Holds one domain's market quote (reference, limit, close, open and current prices, today's high
 * and low, total count, update time) together with a user's holding in it (quantity and average
 * price). It is Serializable so a screen can pass a whole instance through an Intent extra, as
 * CCYKActivity does under the key "domain". compareTo orders instances by their change from the
 * previous close, measured relative to that close, so sorting a list ranks domains by rise or
 * fall.
 */
package com.eldera.android.mdd.model;

import java.io.Serializable;

public class DoMainModel implements Serializable,Comparable<DoMainModel> {
	private String d_code;//代码
    private String d_domainfix; //域名后缀
    private String d_domaintype; //市场
    private String d_domain;//域名
    private float d_defaultprice;//参考基础价格
    private float d_highprice;//指定日上限价
    private float d_lowprice;//指定日下限价
    private float d_closeprice;//上一交易日收盘价
    private float d_openprice;//今日开盘价
    private float d_currentprice;//当前价格
    private String d_othername;
    /**
     * CCYKActivity rejects any buy or sell quantity above this value.
     */
    private int d_totalcount;
    private String d_uptime;
    
	private float d_todayhigh;//今日最高价
	private float d_todaylow;//今日最低价
	/**
	 * CCYKActivity compares this with a sell quantity; an equal sell asks for confirmation before
	 * it is submitted.
	 */
	private int num;//持仓数量
	private float pj_price;//均价
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public float getPj_price() {
		return pj_price;
	}
	public void setPj_price(float pj_price) {
		this.pj_price = pj_price;
	}
	public float getD_todayhigh() {
		return d_todayhigh;
	}
	public void setD_todayhigh(float d_todayhigh) {
		this.d_todayhigh = d_todayhigh;
	}
	public float getD_todaylow() {
		return d_todaylow;
	}
	public void setD_todaylow(float d_todaylow) {
		this.d_todaylow = d_todaylow;
	}
	public String getD_uptime() {
		return d_uptime;
	}
	public void setD_uptime(String d_uptime) {
		this.d_uptime = d_uptime;
	}
	public int getD_totalcount() {
		return d_totalcount;
	}
	public void setD_totalcount(int d_totalcount) {
		this.d_totalcount = d_totalcount;
	}

	public String getD_code() {
		return d_code;
	}
	public void setD_code(String d_code) {
		this.d_code = d_code;
	}
	public String getD_domaintype() {
		return d_domaintype;
	}
	public void setD_domaintype(String d_domaintype) {
		this.d_domaintype = d_domaintype;
	}
	public String getD_domainfix() {
		return d_domainfix;
	}
	public void setD_domainfix(String d_domainfix) {
		this.d_domainfix = d_domainfix;
	}
	public String getD_domain() {
		return d_domain;
	}
	public void setD_domain(String d_domain) {
		this.d_domain = d_domain;
	}
	public float getD_defaultprice() {
		return d_defaultprice;
	}
	public void setD_defaultprice(float d_defaultprice) {
		this.d_defaultprice = d_defaultprice;
	}
	public float getD_highprice() {
		return d_highprice;
	}
	public void setD_highprice(float d_highprice) {
		this.d_highprice = d_highprice;
	}
	public float getD_lowprice() {
		return d_lowprice;
	}
	public void setD_lowprice(float d_lowprice) {
		this.d_lowprice = d_lowprice;
	}
	public float getD_closeprice() {
		return d_closeprice;
	}
	public void setD_closeprice(float d_closeprice) {
		this.d_closeprice = d_closeprice;
	}
	public float getD_openprice() {
		return d_openprice;
	}
	public void setD_openprice(float d_openprice) {
		this.d_openprice = d_openprice;
	}
	public float getD_currentprice() {
		return d_currentprice;
	}
	public void setD_currentprice(float d_currentprice) {
		this.d_currentprice = d_currentprice;
	}
	public String getD_othername() {
		return d_othername;
	}
	public void setD_othername(String d_othername) {
		this.d_othername = d_othername;
	}


	/**
	 * Sets only code, name and suffix, leaving every price and count at 0 and the other strings
	 * null; the arguments come as code, name, suffix, unlike the field order.
	 */
	public DoMainModel(String d_code, String d_domain, String d_domainfix) {
		super();
		this.d_code = d_code;
		this.d_domainfix = d_domainfix;
		this.d_domain = d_domain;
	}
	public DoMainModel(){
		
	}
	/**
	 * The argument order puts type before suffix and name, so positional calls must follow this
	 * signature exactly.
	 */
	public DoMainModel(String d_code, String d_domaintype,
			String d_domainfix, String d_domain, float d_defaultprice,
			float d_highprice, float d_lowprice, float d_closeprice,
			float d_openprice, float d_currentprice, String d_othername,
			int d_totalcount, String d_uptime, float d_todayhigh,
			float d_todaylow, int num, float pj_price) {
		super();
		this.d_code = d_code;
		this.d_domaintype = d_domaintype;
		this.d_domainfix = d_domainfix;
		this.d_domain = d_domain;
		this.d_defaultprice = d_defaultprice;
		this.d_highprice = d_highprice;
		this.d_lowprice = d_lowprice;
		this.d_closeprice = d_closeprice;
		this.d_openprice = d_openprice;
		this.d_currentprice = d_currentprice;
		this.d_othername = d_othername;
		this.d_totalcount = d_totalcount;
		this.d_uptime = d_uptime;
		this.d_todayhigh = d_todayhigh;
		this.d_todaylow = d_todaylow;
		this.num = num;
		this.pj_price = pj_price;
	}

	//按涨跌幅比较
	@Override
	public int compareTo(DoMainModel doMainModel) {
		// Each side's rate is (current - close) / close; both are scaled by 100000 and the
		// difference is truncated to int. Example: close 10 and current 11 give 0.1, close 20 and
		// current 21 give 0.05, so the result is about 10000 - 5000 = 5000, positive, and this
		// instance sorts after the other in ascending order. Rates closer than 0.00001 truncate to
		// 0 and count as equal.
		float closePrice = getD_closeprice();
		float change = getD_currentprice()-closePrice;
		// With a close price of 0, float division gives Infinity or NaN instead of throwing; a NaN
		// difference casts to 0 and an infinite one to Integer.MAX_VALUE or MIN_VALUE.
		float rate = change/closePrice;
		float otherClosePrice = doMainModel.getD_closeprice();
		float otherChange = doMainModel.getD_currentprice()-otherClosePrice;
		float otherRate = otherChange/otherClosePrice;
		return (int)(rate*100000-otherRate*100000);
	}
	


}
