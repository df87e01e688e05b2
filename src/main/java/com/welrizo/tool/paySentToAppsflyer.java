/*
 * Sends events to AppsFlyer. A button tap is named after the button and carries page and button
 * values. A login is named after its type and carries the passport as the customer user id. A
 * purchase is sent as af_purchase.
 */
package com.welrizo.tool;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welrizo.base.RenvoTroMSG;

import java.util.HashMap;
import java.util.Map;

/**
 * 向 AppsFlyer 发送统计事件 (button, login and purchase events)
 */
public class paySentToAppsflyer {

	public static void sendAppfly_Button(Context context, String page, String button) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("page", page);
		values.put("button", button);
		AppsFlyerLib.getInstance().trackEvent(context, button, values);
	}

	public static void sendAppfly_Login(Context context, String loginType, String passport) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("af_customer_user_id", passport);
		AppsFlyerLib.getInstance().trackEvent(context, loginType, values);
	}

	/**
	 * 支付成功: the points the pay answer spent, as a purchase of the game item
	 */
	public static void dealObjAndsentBack(Context context, String response) {
		Map<String, Object> values = new HashMap<String, Object>();
		// The revenue is the lpoint field of the pay response, sent with the currency LP and
		// RenvoTroMSG.itemCode as the content id.
		values.put("af_revenue", JSONUtils.getString(response, "lpoint"));
		values.put("af_content_id", RenvoTroMSG.itemCode);
		values.put("af_currency", "LP");
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", values);
	}
}
