/*
 * Reads device and app facts as strings: the Android id, serial, model, OS release, active network
 * type, and this package's version code and name. The Android id and network type fall back to an
 * empty string when missing. The version lookups fall back to an empty string when the package
 * lookup throws.
 */
package com.welrizo.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息 (what the vendor's servers are told about the device)
 */
public class PhoneMSG {

	/** 设备号: the device id (Android id) */
	public static String getimei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 序列号 */
	public static String getXunlieNum() {
		return Build.SERIAL;
	}

	public static String getProductModel() {
		return Build.MODEL;
	}

	public static String getOperaVesion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** 网络类型: WIFI, MOBILE, ... or "" without network */
	public static String getNetWordType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// getTypeName gives names such as WIFI or MOBILE.
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * Flag 0 asks only for the basic package info; the version callers catch whatever this throws.
	 */
	private static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(getPackageInfo(context).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
