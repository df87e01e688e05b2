package com.welrizo.tool;

import android.app.Activity;
import android.content.Intent;

import com.jalneza.service.FxService;
import com.welrizo.base.RenvoTroMSG;

/**
 * SDK 入口 (what the game calls: init with its Facebook app id, stop the floating button)
 */
public class Welrizo_SDK {

	public static void initSDK(Activity activity, String appId) {
		RenvoTroMSG.fb_appid = appId;
	}

	public static void stopFloat(Activity activity) {
		activity.stopService(new Intent(activity, FxService.class));
	}
}
