/*
 * Builds HTTP clients with ten-second connect and read timeouts and posts form requests through
 * them. Each getHttpClient call makes a fresh DefaultHttpClient, so requests share no connection
 * state.
 */
package com.android.upgrade.download;

import com.android.upgrade.download.request.BaseHTTPRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP工具
 */
public class HttpClientUtils {

	/**
	 * 连接与读取超时（毫秒）
	 */
	private static final int TIMEOUT = 10000;

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		// The socket timeout bounds each wait for data, not the whole transfer, so a long download
		// that keeps receiving bytes does not time out.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	/**
	 * 以UTF-8表单提交请求的参数
	 */
	public static HttpResponse post(BaseHTTPRequest request) throws IOException {
		HttpPost hpost = new HttpPost(request.getUrl());
		// Sends the request's name-value list as a URL-encoded form body in UTF-8.
		hpost.setEntity(new UrlEncodedFormEntity(request.getParams(), "UTF-8"));
		return getHttpClient().execute(hpost);
	}
}
