/*
 * Checks version detection at launch and the forced-update dialog. launchAgainst starts a
 * StatsServer that reports the given latest version, launches, and returns the latest dialog only
 * while it is showing. Confirming with storage mounted starts DownloadService and exits the app.
 * Without storage, confirming shows an alert instead, and both that alert and cancelling end the
 * app. Exits are caught by Launch.assertExits.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.android.upgrade.download.Downloadable;
import com.android.upgrade.service.DownloadService;
import com.android.upgrade.util.Config;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stats.StatsServer;

/**
 * 版本检测与强制更新
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	private StatsServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * 以给定的最新版本启动替身服务器并启动游戏，返回强制更新对话框
	 */
	private AlertDialog launchAgainst(int version) throws Exception {
		// Stored in the field so stopServer can stop it after each test.
		server = new StatsServer(version, new File("game.apk"));
		Launch.launch();
		Launch.waitForBackground();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null means no forced-update dialog is left showing, e.g. when the server's version
		// matches the app's.
		return dialog.isShowing() ? dialog : null;
	}

	@Test
	public void newerVersionOpensForcedUpdate() throws Exception {
		AlertDialog dialog = launchAgainst(2);

		Map<String, String> form = StatsServer.parseForm(server.received.get(StatsServer.PATH_VERSION_DETECT));
		// No device id is set in this test, and the form is expected to carry "unKnown" as the
		// imei.
		assertEquals("unKnown", form.get("imei"));
		assertEquals(Build.DEVICE, form.get("useragent"));
		assertEquals(Config.APP_NAME, form.get("appname"));
		assertEquals("1", form.get("appversion"));
		// The channel field is CHANNEL and GID concatenated.
		assertEquals(Config.CHANNEL + Config.GID, form.get("channel"));

		Application app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.start_update), shadowOf(dialog).getTitle());
		assertEquals(app.getString(R.string.confirm),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void sameVersionOrNoAnswerLetsTheGameGoOn() throws Exception {
		// A server answering version 1 raises no update dialog.
		assertNull(launchAgainst(1));
		server.stop();
		server = null;
		// Launching with no server must also let the game go on, with no dialog left showing.
		Launch.launch();
		Launch.waitForBackground();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void confirmStartsTheDownloadServiceAndExits() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AlertDialog dialog = launchAgainst(2);
		// The click ends in System.exit, so it runs inside assertExits to keep the test JVM alive.
		Launch.assertExits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(),
				app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Downloadable downloadable = (Downloadable) intent.getSerializableExtra(Config.TAG_DOWNLOAD_APK);
		// The download URL is the one from the server's version answer, and the name is the app's
		// label.
		assertEquals("http://stats.example/dcp/apk/game.apk", downloadable.getUrl());
		assertEquals(app.getString(R.string.app_name), downloadable.getName());
	}

	@Test
	public void withoutSdCardConfirmAlertsAndCancelExits() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final AlertDialog dialog = launchAgainst(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until a new dialog replaces the update dialog as the latest one.
		Launch.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);

		Application app = RuntimeEnvironment.getApplication();
		final AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_no_sdcard), shadowOf(alert).getTitle());
		// No download service is started when storage is missing.
		assertNull(shadowOf(app).getNextStartedService());
		Launch.assertExits(() -> alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Cancelling the original update dialog also exits, so no path past a forced update leaves
		// the game running.
		Launch.assertExits(() -> dialog.cancel());
	}
}
