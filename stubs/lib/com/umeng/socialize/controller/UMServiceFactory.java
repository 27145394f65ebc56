package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

/** Stand-in for the Umeng social SDK: hands out the social service for a descriptor. */
public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(descriptor);
	}
}
