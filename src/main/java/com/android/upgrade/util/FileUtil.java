/*
 * Resolves files in the public Downloads directory of external storage. getTargetFile only builds
 * a path, so createDownloadFolder has to run first whenever the folder may be missing, or opening
 * a stream on the file fails.
 */
package com.android.upgrade.util;

import android.os.Environment;

import java.io.File;

/**
 * 下载目录工具
 */
public class FileUtil {

	/**
	 * 外部存储上的下载目录
	 */
	private static File getDownloadFolder() {
		return Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	public static void createDownloadFolder() {
		getDownloadFolder().mkdirs();
	}

	public static File getTargetFile(String name) {
		return new File(getDownloadFolder(), name);
	}
}
