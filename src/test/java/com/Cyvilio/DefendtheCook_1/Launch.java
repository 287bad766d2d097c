/*
 * Shared test helpers: open the app through its launcher intent, wait for background work, read
 * stored charge counts, poll the main looper until a condition holds, and catch System.exit. The
 * waits are bounded at 30 seconds, and every wait idles the main looper so results posted back by
 * background threads get handled.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 测试与启动共用：经清单的启动Intent打开游戏，等待后台工作
 */
public class Launch {

	@SuppressWarnings("unchecked")
	public static ActivityController<UnityPlayerNativeActivity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The activity class is read from the manifest's launch intent instead of being named, so
		// the test starts whatever activity the app declares as its entry point.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Class<UnityPlayerNativeActivity> activity = (Class<UnityPlayerNativeActivity>) Class
				.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible in one call.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/**
	 * 等AsyncTask都执行完，再处理它们交回主线程的结果
	 */
	public static void waitForBackground() throws Exception {
		// An empty task on the serial executor runs only after every AsyncTask queued before it,
		// so waiting on it waits for them.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		// Throws a TimeoutException if earlier tasks take more than 30 seconds.
		last.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * charge.properties中记下的计费次数
	 */
	public static Properties chargeCounts() throws IOException {
		// Throws if charge.properties does not exist; callers read it only after a launch has
		// created it.
		Properties p = new Properties();
		try (FileReader in = new FileReader(new File(RuntimeEnvironment.getApplication()
				.getFilesDir(), "charge.properties"))) {
			p.load(in);
		}
		return p;
	}

	/**
	 * 处理主线程消息，直到条件成立
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The main looper is drained before each check, so conditions that depend on handler
			// messages can become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so the loop cannot spin past the 30-second limit.
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * 执行action，断言它调用了System.exit，并让测试的JVM继续运行
	 */
	@SuppressWarnings("removal")
	public static void assertExits(Runnable action) {
		// Allows every permission except exit, which becomes a SecurityException that unwinds out
		// of the action instead of ending the JVM.
		SecurityManager keepAlive = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(keepAlive);
		try {
			action.run();
			// Runs posted main-thread work too, since the exit may happen in a message handled
			// after the click.
			shadowOf(Looper.getMainLooper()).idle();
			// fail throws an AssertionError, not a SecurityException, so the catch below does not
			// swallow it.
			fail("no System.exit");
		} catch (SecurityException expected) {
		} finally {
			// Removing the manager in finally restores normal exit handling for later tests,
			// whether or not exit happened.
			System.setSecurityManager(null);
		}
	}
}
