/*
 * Plain record of one trade entry for a user: domain code, buy or sell flag, quantity, price and
 * time, keyed by pl_id. CCYKActivity gets one from the server reply, overwrites flag, quantity and
 * price with what was submitted, and stores it through its DAO.
 */
package com.eldera.android.mdd.model;

public class PropModel {
	private String pl_id;  //主键
	private String pl_uid;
	private String pl_domaincode; //代码
	/**
	 * Holds CCYKActivity's salebuy flag, 1 for buy and 0 for sell.
	 */
	private int pl_salebuy;  //是否出售
	/**
	 * CCYKActivity keeps the entry when this is above 0 and otherwise deletes the stored holding
	 * for the code.
	 */
	private int pl_amount; //数量
	private float pl_price; //价格
	private String pl_dtime;//时间
	public String getPl_id() {
		return pl_id;
	}
	public void setPl_id(String pl_id) {
		this.pl_id = pl_id;
	}
	public PropModel(){
		
	}
	public String getPl_uid() {
		return pl_uid;
	}
	public void setPl_uid(String pl_uid) {
		this.pl_uid = pl_uid;
	}
	public String getPl_domaincode() {
		return pl_domaincode;
	}
	public void setPl_domaincode(String pl_domaincode) {
		this.pl_domaincode = pl_domaincode;
	}
	public int getPl_salebuy() {
		return pl_salebuy;
	}
	public void setPl_salebuy(int pl_salebuy) {
		this.pl_salebuy = pl_salebuy;
	}
	public int getPl_amount() {
		return pl_amount;
	}
	public void setPl_amount(int pl_amount) {
		this.pl_amount = pl_amount;
	}
	public float getPl_price() {
		return pl_price;
	}
	public void setPl_price(float pl_price) {
		this.pl_price = pl_price;
	}
	public String getPl_dtime() {
		return pl_dtime;
	}
	public void setPl_dtime(String pl_dtime) {
		this.pl_dtime = pl_dtime;
	}
	public PropModel(String pl_id, String pl_uid, String pl_domaincode,
			int pl_salebuy, int pl_amount, float pl_price, String pl_dtime) {
		super();
		this.pl_id = pl_id;
		this.pl_uid = pl_uid;
		this.pl_domaincode = pl_domaincode;
		this.pl_salebuy = pl_salebuy;
		this.pl_amount = pl_amount;
		this.pl_price = pl_price;
		this.pl_dtime = pl_dtime;
	}

}
