/*
 * Plain holder for one news item, with a getter and setter per field. Every field is a String,
 * price and the change rate lv included, and the adapters do any formatting themselves.
 */
package com.eldera.android.mdd.model;

/**
 * 新闻：标题、图片、地址、摘要、时间，自选新闻另有域名、价格、涨跌幅
 */
public class NewModel {
	private String name;
	/**
	 * An address that News1Adapter hands to Fresco as the image URI.
	 */
	private String image;
	private String url;
	private String content;
	private String time;
	private String ym_name;
	private String price;
	/**
	 * A signed rate as text, such as "-1.2"; News2Adapter colours it by its sign and adds the %
	 * itself.
	 */
	private String lv;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getYm_name() {
		return ym_name;
	}
	public void setYm_name(String ym_name) {
		this.ym_name = ym_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLv() {
		return lv;
	}
	public void setLv(String lv) {
		this.lv = lv;
	}
}
