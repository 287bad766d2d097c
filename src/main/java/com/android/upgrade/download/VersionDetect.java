/*
 * Holds the download URL from a version-detection answer behind a plain getter and setter.
 */
package com.android.upgrade.download;

/**
 * 版本检测返回的版本信息
 */
public class VersionDetect {

	private String downUrl;

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
