/*
 * Launches the app with no stats server and checks the first screen. It expects a full-screen,
 * keep-screen-on window, the player view as the content's first child, and a waiting dialog for
 * version detection. It also expects charge.properties to be created. After background work ends,
 * it walks the activity through pause, resume, stop and destroy to check the lifecycle completes.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsThePlayerFullScreenAndDetectsVersion() throws Exception {
		ActivityController<UnityPlayerNativeActivity> controller = Launch.launch();
		UnityPlayerNativeActivity activity = controller.get();

		int flags = activity.getWindow().getAttributes().flags;
		// Masks out one bit at a time, so the other window flags do not affect the compare.
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// assertSame checks the player view instance itself is the content's first child, not just
		// a view of the same kind.
		assertSame(activity.mUnityPlayer.getView(), content.getChildAt(0));

		// 最后显示的对话框；无人应答时它可能已经关闭
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.waiting), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.version_detecting),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The charge counts file must exist right after launch, before any purchase has written to
		// it.
		assertTrue(new File(activity.getFilesDir(), "charge.properties").exists());

		// Background work must finish before tearing down, so no task delivers a result to a
		// destroyed activity during the test.
		Launch.waitForBackground();
		controller.pause().resume().pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}
}
