package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng social service (share panel and QQ/WeChat sign-in), which cannot be had
 * here. Sharing keeps what the app configured for each platform and what was opened, and reports
 * success; sign-in authorises a local account whose openid is made from the platform and the
 * device's id, with a fresh access token, and answers the profile keys each platform gives.
 */
public class UMSocialService {
	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContent = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private final Map<SHARE_MEDIA, String> appWebSites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private String shareContent;
	private UMImage shareImage;
	private int openedShares;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(UMediaObject media) {
		if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContent.put(content.getTargetPlatform(), content);
		} else {
			shareImage = (UMImage) media;
		}
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		appWebSites.put(platform, url);
	}

	public BaseShareContent getShareContent(SHARE_MEDIA platform) {
		return platformContent.get(platform);
	}

	public String getShareContent() {
		return shareContent;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public String getAppWebSite(SHARE_MEDIA platform) {
		return appWebSites.get(platform);
	}

	public int getOpenedShares() {
		return openedShares;
	}

	/** Opens the share panel: the first platform of the configured order is the one chosen. */
	public void openShare(Context context, SocializeListeners.SnsPostListener listener) {
		openedShares++;
		listener.onStart();
		SHARE_MEDIA chosen = getConfig().getPlatformOrder().isEmpty() ? SHARE_MEDIA.WEIXIN : getConfig().getPlatformOrder().get(0);
		listener.onComplete(chosen, 200, new SocializeEntity(descriptor));
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Bundle value = new Bundle();
		value.putString("openid", platform.name().toLowerCase() + "_" + (device == null ? "device" : device));
		value.putString("access_token", UUID.randomUUID().toString());
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		String nickname = (platform == SHARE_MEDIA.QQ ? "QQ" : "WeChat") + " user";
		if (platform == SHARE_MEDIA.QQ) {
			info.put("screen_name", nickname);
			info.put("profile_image_url", "");
		} else {
			info.put("nickname", nickname);
			info.put("headimgurl", "");
		}
		listener.onComplete(200, info);
	}
}
