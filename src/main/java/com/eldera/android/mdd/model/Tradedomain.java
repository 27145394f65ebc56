/*
 * Plain holder for one trade record: the name, the price as a float, and the date and source as
 * strings, each with a getter and setter.
 */
package com.eldera.android.mdd.model;

/**
 * 域名成交记录
 */
public class Tradedomain {
	private String name;
	private float price;
	private String date;
	private String from;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
}
