/*
 * Reports whether the active network is connected; when there is no active network,
 * getActiveNetworkInfo returns null and the answer is false.
 */
package com.jalneza.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统工具 (whether the device is on a network)
 */
public class SystemTool {

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
