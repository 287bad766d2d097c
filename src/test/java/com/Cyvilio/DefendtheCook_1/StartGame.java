/*
 * Runs the game once against a StatsServer with no apk, sending Robolectric logs to standard
 * output. It waits for the startup background work, and stops the server in finally even if launch
 * throws.
 */
package com.Cyvilio.DefendtheCook_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stats.StatsServer;

/**
 * 启动游戏（README）：替身服务器应答stats.example，经启动Intent打开游戏，
 * 等启动时的后台工作结束，日志打印到终端
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// Must be set before launch so the startup log lines are printed as they happen.
		ShadowLog.stream = System.out;
		StatsServer server = new StatsServer(1, null);
		try {
			Launch.launch();
			Launch.waitForBackground();
		} finally {
			server.stop();
		}
	}
}
