/*
 * Holds one process-wide instance. Handlers are keyed by request code, so a second handler with
 * the same code replaces the first.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK: the one configuration the handlers register with and the
 * share panel reads (its platforms and their order).
 */
public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(media));
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
		platformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public List<SHARE_MEDIA> getPlatformOrder() {
		return platformOrder;
	}
}
