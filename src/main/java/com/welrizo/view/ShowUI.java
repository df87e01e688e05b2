package com.welrizo.view;

import android.content.Context;

/**
 * 提示信息 (shows a message to the player)
 */
public class ShowUI {

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
}
