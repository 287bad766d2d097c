/*
 * Reports whether external storage is mounted; the read-only mount state is a different string, so
 * it counts as unavailable.
 */
package com.android.upgrade.util;

import android.os.Environment;

/**
 * 系统状态工具
 */
public class SystemUtil {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
