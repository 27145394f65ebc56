/*
 * Plain holder for a user's id, login name, nickname, icon and phone, all strings. It is filled
 * either through setters after the no-argument constructor or all at once.
 */
package com.eldera.android.mdd.model;

/**
 * 用户
 */
public class UserModel {
	private String u_id;
	private String u_name;
	private String u_nickname;
	private String u_icon;
	private String u_phone;
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public String getU_name() {
		return u_name;
	}
	public void setU_name(String u_name) {
		this.u_name = u_name;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getU_icon() {
		return u_icon;
	}
	public void setU_icon(String u_icon) {
		this.u_icon = u_icon;
	}
	public String getU_phone() {
		return u_phone;
	}
	public void setU_phone(String u_phone) {
		this.u_phone = u_phone;
	}
	public UserModel() {
	}
	/**
	 * Arguments are taken in field order: id, name, nickname, icon, phone. All are strings, so
	 * swapping two of them still compiles.
	 */
	public UserModel(String u_id, String u_name, String u_nickname, String u_icon, String u_phone) {
		this.u_id = u_id;
		this.u_name = u_name;
		this.u_nickname = u_nickname;
		this.u_icon = u_icon;
		this.u_phone = u_phone;
	}
}
