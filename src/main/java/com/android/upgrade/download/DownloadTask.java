/*
 * Streams one Downloadable's URL over HTTP GET into a file in the download folder, on its own
 * thread, and reports progress to a Handler. The file is named after the URL's last path segment.
 * Reports use DownloadService's message codes: a refresh each time the whole percentage changes,
 * then either complete or fail. Each report carries the percentage in arg1 and the Downloadable as
 * obj. stopDownload sets a flag that silences every later report and aborts the request, so a
 * blocked read fails and the thread ends without a message.
 */
package com.android.upgrade.download;

import android.os.Handler;
import android.os.Message;

import com.android.upgrade.service.DownloadService;
import com.android.upgrade.util.FileUtil;
import com.android.upgrade.util.LogUtil;
import com.android.upgrade.util.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * 下载线程，进度通过handler通知下载服务
 */
public class DownloadTask extends Thread {

	private Downloadable downloadable;
	private Handler handler;
	private HttpGet request;
	/**
	 * Written by the caller's thread in stopDownload and read by this thread in sendMessage, so it
	 * is volatile for the change to be seen here.
	 */
	private volatile boolean stopped = false;

	public DownloadTask(Downloadable downloadable, Handler handler) {
		this.downloadable = downloadable;
		this.handler = handler;
		this.request = new HttpGet(downloadable.getUrl());
	}

	@Override
	public void run() {
		// Last reported whole percentage; it also goes out with the complete or fail report, so a
		// failure before any progress report shows 0.
		int ratio = 0;
		try {
			HttpResponse response = HttpClientUtils.getHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Any non-200 status becomes an IOException so it takes the same fail path as a
				// network error, e.g. a missing file on the server.
				throw new IOException(response.getStatusLine().toString());
			}
			HttpEntity entity = response.getEntity();
			// This can be -1 when the length is unknown; then the total > 0 guard skips every
			// progress report and complete is sent with ratio 0.
			long total = entity.getContentLength();
			long done = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(FileUtil.getTargetFile(StringUtil
					.getFileFromUrl(downloadable.getUrl())));
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// 比例变化时刷新通知
					if (total > 0 && done * 100 / total != ratio) {
						// Reports only when the integer percentage moves, in long arithmetic so
						// large files cannot overflow: with total 300000, once done reaches 150000
						// this gives 150000*100/300000 = 50, and 51 is not sent until done reaches
						// 153000.
						ratio = (int) (done * 100 / total);
						sendMessage(DownloadService.MESSAGE_REFRESH_RATIO, ratio);
					}
				}
			} finally {
				// Closing in finally releases the file even when a read or write throws; the
				// exception still reaches the outer catch and becomes a fail report.
				out.close();
			}
			sendMessage(DownloadService.MESSAGE_NOTIFY_COMPLETE, ratio);
		} catch (Exception e) {
			LogUtil.e(e.toString(), e);
			sendMessage(DownloadService.MESSAGE_NOTIFY_FAIL, ratio);
		}
	}

	/**
	 * 中止下载，之后不再发送消息
	 */
	public void stopDownload() {
		stopped = true;
		request.abort();
	}

	private void sendMessage(int what, int ratio) {
		// Once stopDownload has run nothing more reaches the handler, so the fail report caused by
		// the abort, or a late complete, is dropped.
		if (stopped) {
			return;
		}
		Message msg = handler.obtainMessage(what, ratio, 0, downloadable);
		handler.sendMessage(msg);
	}
}
