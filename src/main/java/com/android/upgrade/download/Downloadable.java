/*
 * Carries the download URL and display name of one item and is Serializable so it can travel as an
 * Intent extra. hashCode is not overridden, so each instance keeps its own identity hash.
 */
package com.android.upgrade.download;

import java.io.Serializable;

/**
 * 一个下载项，随Intent传给下载服务
 */
public class Downloadable implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 下载地址
	 */
	private String url;
	/**
	 * 显示的名称
	 */
	private String name;

	public Downloadable(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
