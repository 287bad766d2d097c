/*
 * Small string helpers: a fallback for null, reading a whole stream as UTF-8 text, and taking the
 * last path segment of a URL.
 */
package com.android.upgrade.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 值为null时返回默认值
	 */
	public static String null2default(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * 以UTF-8读出整个输入流
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The input stream is closed even when a read fails; the in-memory buffer needs no
			// closing.
			in.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * URL末尾的文件名
	 */
	public static String getFileFromUrl(String url) {
		// Takes everything after the last slash: "/dcp/apk/game.apk" gives "game.apk". With no
		// slash lastIndexOf is -1, so the whole string is returned, and a trailing slash gives an
		// empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
