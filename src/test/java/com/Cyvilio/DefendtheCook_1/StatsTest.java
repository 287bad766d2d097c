/*
 * Checks the daily login report and the charge report the app posts at launch to a StatsServer.
 * Before each test, fixed device and subscriber ids are set so the sent forms can be compared.
 * launch clears the server's record of received requests before each start, so each check sees
 * only that launch. The charge counts live in charge.properties, and the last report date in the
 * "date" key of the "settings" preferences.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.upgrade.util.Config;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsServer;

/**
 * 每日登录上报与计费上报
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private Application app = RuntimeEnvironment.getApplication();
	private File chargeFile = new File(app.getFilesDir(), "charge.properties");
	private StatsServer server;

	@Before
	public void startServer() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Sets fixed ids on the shadow TelephonyManager so the values posted in the forms are
		// known.
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000001");
		server = new StatsServer(1, null);
	}

	@After
	public void stopServer() {
		// refusedReportKeepsTheCounts stops the server itself and sets the field to null, so it is
		// not stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	private void launch() throws Exception {
		// Clearing first means a path missing after this launch was not posted by it.
		server.received.clear();
		Launch.launch();
		Launch.waitForBackground();
	}

	private void writeCounts(String counts) throws Exception {
		// Overwrites the whole file, so earlier counts do not carry over.
		try (FileWriter out = new FileWriter(chargeFile)) {
			out.write(counts);
		}
	}

	private String reportDate() {
		// Empty string when no report date has been stored.
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("date", "");
	}

	@Test
	public void loginIsPostedOnceADay() throws Exception {
		launch();
		Map<String, String> form = StatsServer.parseForm(server.received.get(StatsServer.PATH_RECEIVER));
		assertEquals("460000000000001", form.get("imsi"));
		assertEquals("860000000000001", form.get("imei"));
		assertEquals(Config.GPID, form.get("gpid"));
		assertEquals("1.0", form.get("version"));
		assertEquals(Build.MODEL, form.get("phoneType"));

		launch();
		// A second launch on the same day posts no login form.
		assertFalse(server.received.containsKey(StatsServer.PATH_RECEIVER));
	}

	@Test
	public void chargeReportIsPostedOnceADayAndClearsTheCounts() throws Exception {
		writeCounts("002=3\n");
		launch();
		// The charge report is JSON, unlike the login form, with one props entry per counted item.
		JSONObject report = JSON.parseObject(server.received.get(StatsServer.PATH_RECEIVER_PROPS));
		assertEquals("860000000000001", report.getString("imei"));
		assertEquals("460000000000001", report.getString("imsi"));
		assertEquals(Config.GPID, report.getString("gpid"));
		assertEquals(1, report.getJSONArray("props").size());
		assertEquals("002", report.getJSONArray("props").getJSONObject(0).getString("name"));
		assertEquals(3, report.getJSONArray("props").getJSONObject(0).getIntValue("count"));
		// Successful reporting empties the counts and records today's date in yyyy-MM-dd form.
		assertTrue(Launch.chargeCounts().isEmpty());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), reportDate());

		writeCounts("001=1\n");
		launch();
		// The date is already today, so the new count is neither reported nor cleared.
		assertNull(server.received.get(StatsServer.PATH_RECEIVER_PROPS));
		assertEquals("1", Launch.chargeCounts().getProperty("001"));
	}

	@Test
	public void withNoCountsNothingIsReported() throws Exception {
		launch();
		// Version detection still runs, proving the launch reached the server even though no props
		// report was sent.
		assertTrue(server.received.containsKey(StatsServer.PATH_VERSION_DETECT));
		assertFalse(server.received.containsKey(StatsServer.PATH_RECEIVER_PROPS));
	}

	@Test
	public void refusedReportKeepsTheCounts() throws Exception {
		server.stop();
		server = null;
		// Answers every path with a JSON fail result, so the app reaches the server but the report
		// is refused.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		refusing.createContext("/", exchange -> {
			byte[] body = "{\"result\":\"fail\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		refusing.start();
		try {
			writeCounts("002=3\n");
			Launch.launch();
			Launch.waitForBackground();
			assertEquals("3", Launch.chargeCounts().getProperty("002"));
			// A refused report leaves the counts in place and stores no date, so a later launch
			// will try again.
			assertEquals("", reportDate());
		} finally {
			refusing.stop(0);
		}
	}
}
