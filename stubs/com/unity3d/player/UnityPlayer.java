/*
 * 替身：Unity 引擎的 UnityPlayer。引擎不在此重建，这里只让 Activity 的代码能运行，
 * 并把收到的调用写进日志（tag "Unity"）。
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {

	private static final String TAG = "Unity";

	/**
	 * 当前承载引擎的Activity，游戏脚本经它回到UI线程
	 */
	public static Activity currentActivity;

	private Bundle settings = new Bundle();
	private View view;

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
		// A blank View stands in for Unity's render view, so nothing is drawn on screen.
		view = new View(activity);
		Log.d(TAG, "UnityPlayer created for " + activity.getClass().getName());
	}

	/**
	 * 空设置，代码中的默认值生效
	 */
	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.d(TAG, "init glesMode=" + glesMode + " trueColor8888=" + trueColor8888);
	}

	public View getView() {
		return view;
	}

	public void quit() {
		Log.d(TAG, "quit");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.d(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		Log.d(TAG, "onKeyMultiple " + keyCode + " x" + repeatCount);
		return false;
	}

	/**
	 * 发给游戏脚本的消息
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		// This stub only logs the message; in Unity it is delivered to the named method on the
		// named GameObject.
		Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
	}
}
