package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (a remote service that cannot be had here). Nothing is
 * recorded or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
