/*
 * Plain holder for version-check data: the current and latest version strings, a download URL and
 * a description of the latest release, plus a start-screen image URL with its own integer version
 * and a status string. The no-argument constructor leaves every field null or 0 for setters to
 * fill; the full constructor sets all seven at once.
 */
package com.eldera.android.mdd.model;

public class VersionInfo {
	private String version;   //版本号
	private String url;//下载路径
	private String description;//最新版本描述
	private String lastver; //最新版本号
	private int state_image_ver; //启动界面版本
	private String state_image;//启动界面url
	private String state;   //状态
	public VersionInfo(){
		
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLastver() {
		return lastver;
	}
	public void setLastver(String lastver) {
		this.lastver = lastver;
	}
	public int getState_image_ver() {
		return state_image_ver;
	}
	public void setState_image_ver(int state_image_ver) {
		this.state_image_ver = state_image_ver;
	}
	public String getState_image() {
		return state_image;
	}
	public void setState_image(String state_image) {
		this.state_image = state_image;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Arguments follow the field order one to one.
	 */
	public VersionInfo(String version, String url, String description,
			String lastver, int state_image_ver, String state_image, String state) {
		super();
		this.version = version;
		this.url = url;
		this.description = description;
		this.lastver = lastver;
		this.state_image_ver = state_image_ver;
		this.state_image = state_image;
		this.state = state;
	}
	

}
