/*
 * Keeps string pairs in one private SharedPreferences file named NAME, and both methods look it up
 * the same way.
 */
package com.eldera.android.mdd.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description: 本地存储（登录信息、启动图信息）
 */
public class Storage {
	private static final String NAME = "mdd_storage";

	/** "" when the key was never saved. */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a read right after this call sees the new value.
		sp.edit().putString(key, value).commit();
	}
}
