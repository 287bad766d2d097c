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
	private String fileName;
	/**
	 * 显示的名称
	 */
	private String name;

	public Downloadable(String fileName, String name) {
		this.fileName = fileName;
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getName() {
		return name;
	}
}
