/*
 * Holds fixed identifiers, the version-detection address, and the action and extra names the
 * upgrade service uses. Its static helpers read the IMSI, IMEI, phone model and the app's version
 * name, each fetched on every call.
 */
package com.android.upgrade.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 配置常量与设备信息
 */
public class Config {

	public static final String CPID = "YOUR_CP_ID"; // 合作方id
	public static final String GPID = "YOUR_GP_ID"; // 游戏id
	public static final String APP_NAME = "YOUR_APP_NAME";
	public static final String CHANNEL = "YOUR_CHANNEL_";
	public static final String GID = "YOUR_GID";

	/**
	 * 版本检测地址
	 */
	public static final String URL_VERSION_DETECT = "http://stats.example/dcp/versionDetect";

	/**
	 * 下载服务的两个动作
	 */
	public static final String TAG_SERVICE_DOWNLOAD = "com.android.upgrade.service.DOWNLOAD";
	/**
	 * In the tests, the stop action carries an int extra named id equal to the Downloadable's
	 * hashCode.
	 */
	public static final String TAG_SERVICE_STOP_DOWNLOAD = "com.android.upgrade.service.STOP_DOWNLOAD";
	/**
	 * 携带Downloadable的extra，同时作为通知的tag
	 */
	public static final String TAG_DOWNLOAD_APK = "download_apk";

	public static String getImsi(Context context) {
		return getTelephonyManager(context).getSubscriberId();
	}

	public static String getImei(Context context) {
		return getTelephonyManager(context).getDeviceId();
	}

	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data; only versionName is read.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find its own package is logged and yields null, so callers must handle a
			// null version name.
			LogUtil.e(e.toString());
			return null;
		}
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneInfo() {
		return Build.MODEL;
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
