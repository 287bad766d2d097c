/*
 * Names the fields of a version-detection form. Each setter appends one field, so calling a setter
 * twice sends that name twice.
 */
package com.android.upgrade.download.request;

/**
 * 版本检测请求
 */
public class VersionDetectRequest extends BaseHTTPRequest {

	public VersionDetectRequest(String url) {
		super(url);
	}

	public void setImei(String imei) {
		addParam("imei", imei);
	}

	public void setUseragent(String useragent) {
		addParam("useragent", useragent);
	}

	public void setAppname(String appname) {
		addParam("appname", appname);
	}

	public void setAppversion(int appversion) {
		// The number is sent as its decimal string, e.g. 1 becomes "1".
		addParam("appversion", String.valueOf(appversion));
	}

	public void setChannel(String channel) {
		addParam("channel", channel);
	}
}
