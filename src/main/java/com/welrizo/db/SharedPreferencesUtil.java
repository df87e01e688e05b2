package com.welrizo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrizo.tool.JSONUtils;

import org.json.JSONObject;

/**
 * 本地保存账号信息 (keeps the remembered account and the guest login on the device)
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "welrizo_user";
	private static final String PLAY_LOGIN = "play_login";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, String value) {
		getSP(context).edit().putString(key, value).commit();
	}

	public static String get(Context context, String key) {
		return getSP(context).getString(key, "");
	}

	/**
	 * 保存游客登录信息: the id, siteCode, t and ps of a guest-login answer
	 */
	public static void savePlayLoginMSG(Context context, String response) throws Exception {
		JSONObject json = new JSONObject(response);
		if (JSONUtils.isEmpty(json.optString("id", null))) {
			return;
		}
		put(context, PLAY_LOGIN, json.getString("id") + "," + json.getString("siteCode") + ","
				+ json.getString("t") + "," + json.getString("ps"));
	}

	/**
	 * @return id,siteCode,t,ps of the kept guest, or null
	 */
	public static String getPlayLoginMSG(Context context) {
		return getSP(context).getString(PLAY_LOGIN, null);
	}
}
