package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK: a platform's sign-in handler. addToSocialSDK registers it
 * with the shared config under its request code. Sign-in completes at once in the service
 * stand-in, so no platform app ever returns a result to authorizeCallBack.
 */
public abstract class UMSsoHandler {
	private final String appId;

	protected UMSsoHandler(String appId) {
		this.appId = appId;
	}

	public abstract SHARE_MEDIA getPlatform();

	public int getRequestCode() {
		return 5650 + getPlatform().ordinal();
	}

	public String getAppId() {
		return appId;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
