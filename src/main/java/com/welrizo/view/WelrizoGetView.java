/*
 * Looks up layouts, view ids and strings by name and type in the app's own package through
 * getIdentifier. getIdentifier returns 0 for an unknown name, and findStringByName then throws
 * Resources.NotFoundException.
 */
package com.welrizo.view;

import android.content.Context;

/**
 * 按名称查找资源 (looks resources up by name in the app's package)
 */
public class WelrizoGetView {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int findStringIdByName(Context context, String name) {
		return getId(context, name, "string");
	}

	public static String findStringByName(Context context, String name) {
		return context.getString(findStringIdByName(context, name));
	}
}
