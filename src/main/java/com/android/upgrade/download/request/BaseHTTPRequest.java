/*
 * Pairs a target URL with an ordered list of form parameters; subclasses fill it through addParam
 * and HttpClientUtils.post sends it.
 */
package com.android.upgrade.download.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求：地址与表单参数
 */
public class BaseHTTPRequest {

	private String url;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public BaseHTTPRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the field itself, so changes made through it show up in the next post.
	 */
	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * Appends without checking for an existing name, so a repeated name is sent twice.
	 */
	protected void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}
}
