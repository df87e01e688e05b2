package com.welrizo.tool;

import android.util.Log;

import java.util.Map;

/**
 * 打印请求地址 (logs a request as the address with its parameters' names: their values, passports, tokens and
 * device ids among them, stay out of the system log)
 */
public class LogURL {

	public static void v(String tag, String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Only names are added, in the map's own order: {passport=x, t=y} logs as
			// url&passport&t.
			sb.append('&').append(entry.getKey());
		}
		Log.v(tag, sb.toString());
	}
}
