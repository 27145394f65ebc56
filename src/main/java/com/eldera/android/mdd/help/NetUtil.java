package com.eldera.android.mdd.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: 网络状态
 */
public class NetUtil {
	/** -1 without a connected network, else the connection's type. */
	public static int getAPNType(Context context) {
		// Sums up the active network as one int.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as none, the same as null.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}
}
