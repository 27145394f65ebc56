package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (a remote service that cannot be had here). It only
 * counts the sessions it is told about; nothing is sent anywhere.
 */
public class MobclickAgent {
	private static int resumed;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		resumed--;
	}
}
