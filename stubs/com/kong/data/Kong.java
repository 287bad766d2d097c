/*
 * 替身：统计与推送 SDK，无法获得；只把收到的设置写进日志。
 */
package com.kong.data;

import android.content.Context;
import android.util.Log;

/**
 * Every method only logs its name and arguments.
 */
public class Kong {

	private static final String TAG = "Kong";

	public static void setHost(Context context, int host) {
		Log.d(TAG, "setHost " + host);
	}

	public static void setConfigData(Context context, String cpid, String gpid) {
		Log.d(TAG, "setConfigData " + cpid + " " + gpid);
	}

	public static void startServer(Context context) {
		Log.d(TAG, "startServer");
	}

	public static void startNotifi(Context context) {
		Log.d(TAG, "startNotifi");
	}

	public static void setAction(Context context, int action) {
		Log.d(TAG, "setAction " + action);
	}
}
