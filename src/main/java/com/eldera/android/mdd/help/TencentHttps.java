/*
 * Tencent open platform credentials; ShareUtil passes APP_ID and APP_KEY to its QQ and QZone
 * handlers.
 */
package com.eldera.android.mdd.help;

public class TencentHttps {
	// 腾讯开放平台申请到的app的唯一标识
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	// 腾讯开放平台申请到的app的密钥
	public static final String APP_KEY = "YOUR_QQ_APP_KEY";
	
	//安全密钥
	public static final String KEY = "YOUR_SECURITY_KEY";
}
