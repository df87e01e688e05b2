/*
 * Toasts why a request failed: the network message when there is no connected active network,
 * otherwise the server message. A missing ConnectivityManager counts as no network.
 */
package com.welrizo.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络请求失败提示 (tells the player whether the network or the server failed)
 */
public class VolleyErrorHelper {

	public static void isNetworkConnectedandservice(Context context, String error) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		ShowUI.Toast(context, WelrizoGetView.findStringByName(context, connected ? "volley_error_service" : "volley_error_network"));
	}
}
