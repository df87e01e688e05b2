/*
 * Shows short toasts of the gift centre's texts. The parse-error and communication-failure tips
 * look up their string ids by name and go through showRes.
 */
package com.jalneza.service;

import android.content.Context;

import com.welrizo.view.ShowUI;
import com.welrizo.view.WelrizoGetView;

/**
 * 礼包中心的提示 (the gift centre's toasts)
 */
public class ToastEx {

	public static void showRes(Context context, int resId) {
		ShowUI.Toast(context, context.getString(resId));
	}

	public static void showParseError(Context context) {
		showRes(context, WelrizoGetView.findStringIdByName(context, "gift_tip_parse_error"));
	}

	public static void showCommFailure(Context context) {
		showRes(context, WelrizoGetView.findStringIdByName(context, "gift_tip_comm_failure"));
	}
}
