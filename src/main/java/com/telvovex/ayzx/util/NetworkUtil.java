/*
 * Reports whether the active network is connected. When it is not, it shows the disconnectnet
 * toast and returns false.
 */
package com.telvovex.ayzx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvovex.ayzx.R;
import com.telvovex.ayzx.custom.MyToast;

public class NetworkUtil {

	/**
	 * 没有连接的网络时提示用户
	 */
	public boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network, and that counts as
		// disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// The toast is shown through MyApplication's context; the passed context only supplies
			// the text.
			MyToast.makeText(context.getString(R.string.disconnectnet));
			return false;
		}
		return true;
	}
}
