/*
 * Drives DownloadService through Robolectric and checks its notification and the downloaded file.
 * Before each test, 300000 seeded random bytes are written as game.apk and given to a StatsServer.
 * download starts the service with a Downloadable extra. The helpers then read the notification by
 * tag and hashCode, render its RemoteViews and read its texts. The tests cover a finished
 * download, a failed one, and a stop sent mid-transfer.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.upgrade.download.Downloadable;
import com.android.upgrade.service.DownloadService;
import com.android.upgrade.util.Config;
import com.android.upgrade.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stats.StatsServer;

/**
 * 下载更新包
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app = RuntimeEnvironment.getApplication();
	private byte[] apkBytes = new byte[300000];
	private StatsServer server;
	private Downloadable downloadable;
	private ServiceController<DownloadService> controller;

	@Before
	public void startServer() throws Exception {
		// A fixed seed keeps the bytes the same on every run, so a byte-for-byte compare is
		// meaningful.
		new Random(1).nextBytes(apkBytes);
		File apk = folder.newFile("game.apk");
		Files.write(apk.toPath(), apkBytes);
		server = new StatsServer(2, apk);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Stores the Downloadable in a field because the notification id is its hashCode, and later
	 * lookups and the stop intent must use this same instance.
	 */
	private void download(String url) {
		downloadable = new Downloadable(url, app.getString(R.string.app_name));
		Intent intent = new Intent(Config.TAG_SERVICE_DOWNLOAD).setPackage(app.getPackageName());
		intent.putExtra(Config.TAG_DOWNLOAD_APK, downloadable);
		// Creates the service and delivers the intent with start id 1; the stop test later uses
		// start id 2 on the same controller.
		controller = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null until the service has posted a notification under this tag and id, which
		// the waitFor conditions rely on.
		return shadowOf(manager).getNotification(Config.TAG_DOWNLOAD_APK, downloadable.hashCode());
	}

	/**
	 * 通知的视图
	 */
	private View view() {
		// Inflates the notification's RemoteViews into a throwaway parent so the rendered widgets
		// can be inspected.
		return notification().contentView.apply(app, new FrameLayout(app));
	}

	/**
	 * 通知视图上某个TextView显示的文字
	 */
	private String text(int id) {
		TextView textView = view().findViewById(id);
		// A hidden view reads as null, so assertNull on a text means that view is not visible.
		return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
	}

	private boolean stopped() {
		return shadowOf(controller.get()).isStoppedBySelf();
	}

	@Test
	public void downloadsTheApkAndOffersToInstallIt() throws Exception {
		download("http://stats.example/dcp/apk/game.apk");
		// The first notification appears before the transfer ends, so the in-progress texts can be
		// checked here.
		Launch.waitFor(() -> notification() != null);
		assertEquals(app.getString(R.string.app_name), text(R.id.notification_txt_name));
		assertEquals(app.getString(R.string.downloading), text(R.id.notification_txt_hint));
		assertEquals(app.getString(R.string.click_to_cancel_download), text(R.id.notification_txt_cancel));

		// The service stopping itself marks the end of the download, after which the file and the
		// final notification are checked.
		Launch.waitFor(this::stopped);
		File target = FileUtil.getTargetFile("game.apk");
		// The file must match the served bytes exactly, proving every chunk was written in order.
		assertArrayEquals(apkBytes, Files.readAllBytes(target.toPath()));
		assertEquals(app.getString(R.string.click_to_install), text(R.id.notification_txt_hint));
		assertEquals("100%", text(R.id.notification_txt_ratio));
		assertEquals(100, ((ProgressBar) view().findViewById(R.id.notification_pb_download)).getProgress());
		assertNull(text(R.id.notification_txt_cancel));
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void missingApkEndsInDownloadFail() throws Exception {
		download("http://stats.example/dcp/apk/missing.apk");
		Launch.waitFor(this::stopped);
		assertEquals(app.getString(R.string.download_fail), text(R.id.notification_txt_hint));
		// The server answers non-200 for the missing file, so the fail report carries the initial
		// ratio of 0.
		assertEquals("0%", text(R.id.notification_txt_ratio));

		// 点击失败的通知，通知消失
		Intent click = shadowOf(notification().contentIntent).getSavedIntent();
		// Replays the failed notification's click intent into a new service instance; afterwards
		// no notification remains under the tag and id.
		Robolectric.buildService(DownloadService.class, click).create().startCommand(0, 1);
		assertNull(notification());
	}

	@Test
	public void stopActionEndsARunningDownload() throws Exception {
		// 发出一部分后停住的服务器
		final CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back through getAddress for the URL.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/slow.apk", exchange -> {
			// Announces the full length so the client can compute a percentage, but sends only
			// half and then blocks on the latch for up to 30 seconds.
			exchange.sendResponseHeaders(200, apkBytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(apkBytes, 0, apkBytes.length / 2);
			out.flush();
			try {
				release.await(30, TimeUnit.SECONDS);
				out.write(apkBytes, apkBytes.length / 2, apkBytes.length / 2);
			} catch (Exception e) {
			}
			exchange.close();
		});
		slow.start();
		try {
			download("http://localhost:" + slow.getAddress().getPort() + "/slow.apk");
			// 150000 of 300000 bytes gives 50%, so this waits until the client has reached the
			// point where the server holds back.
			Launch.waitFor(() -> notification() != null && "50%".equals(text(R.id.notification_txt_ratio)));

			Intent stop = new Intent(Config.TAG_SERVICE_STOP_DOWNLOAD).putExtra("id", downloadable.hashCode());
			// Start id 2 marks this as a second command to the already running service.
			controller.withIntent(stop).startCommand(0, 2);
			assertTrue(stopped());
			// Lets the server finish its handler so the connection closes and the download thread
			// can end.
			release.countDown();
			// Gives the download thread time to run out before draining the main looper; any
			// report it tried to send would show up after the idle.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			// No notification may come back after the stop, since the stopped task sends no more
			// messages.
			assertNull(notification());
		} finally {
			slow.stop(0);
		}
	}
}
