/*
 * Hosts the Unity player in a full-screen native activity and passes lifecycle, focus,
 * configuration and multi-character key events to it. onCreate also starts a background version
 * check, sets up the Kong SDK with the Config ids, and creates PayClass, which uploads pending
 * charge counts. The version check shows a blocking progress dialog, posts the request, and always
 * sends a once-per-day login report from its finally block. If the server reports an update, it
 * shows a dialog that starts the APK download service and ends the process.
 */
package com.Cyvilio.DefendtheCook_1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.upgrade.download.Downloadable;
import com.android.upgrade.download.HttpClientUtils;
import com.android.upgrade.download.VersionDetect;
import com.android.upgrade.download.request.BaseHTTPRequest;
import com.android.upgrade.download.request.VersionDetectRequest;
import com.android.upgrade.util.Config;
import com.android.upgrade.util.LogUtil;
import com.android.upgrade.util.StringUtil;
import com.android.upgrade.util.SystemUtil;
import com.kong.data.Kong;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class UnityPlayerNativeActivity extends NativeActivity {
    protected UnityPlayer mUnityPlayer;
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before the window is created and content is set, so
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mUnityPlayer = new UnityPlayer(this);
        // Both settings default to a full-screen window and gles_mode 1 when the Unity settings do
        // not hold them.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);

		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();
        
        // Starts the asynchronous version check; its dialog shows over the player view set just
        // above.
        executeVersionDetectTask("");
        
		// 初始化SDK
		Kong.setHost(getApplicationContext(), 2);
		Kong.setConfigData(getApplicationContext(), Config.CPID, Config.GPID);
		Kong.startServer(getApplicationContext());
		Kong.startNotifi(getApplicationContext());
		Kong.setAction(getApplicationContext(), 1);
		
		// 初始化支付类，同时上报计费信息
		new PayClass(this);
    }

    @Override protected void onDestroy ()
    {
        mUnityPlayer.quit();
        super.onDestroy();
    }


    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }
    
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events, which can carry several characters at once, go to Unity's
        // handler; all other keys take the default path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
        return super.dispatchKeyEvent(event);
    }
    
	/**
	 * Does network I/O on the calling thread, so it must be called off the UI thread; here that is
	 * VersionDetectTask's worker. The day is marked sent before the post, so a failed post is not
	 * retried that day. One key per day, such as "yyyyMMdd", is added to login_log.
	 */
	public void loginRequetLog(String gpid) {
		SharedPreferences spf = getSharedPreferences("login_log",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor se = spf.edit();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String sToday = sdf.format(new Date());
		int iToday = Integer.parseInt(sToday);
		int savedDay = spf.getInt(sToday, -1);
		if (savedDay == -1) {
			se.putInt(sToday, iToday).commit();

			String url = "http://stats.example/dcp/userInfoLog/receiver";
			try {
				HttpClient client = HttpClientUtils.getHttpClient();
				HttpPost hpost = new HttpPost(url);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("imsi", Config
						.getImsi(UnityPlayerNativeActivity.this)));
				list.add(new BasicNameValuePair("imei", Config
						.getImei(UnityPlayerNativeActivity.this)));
				list.add(new BasicNameValuePair("gpid", gpid));
				list.add(new BasicNameValuePair("version", Config
						.getVersionName(UnityPlayerNativeActivity.this)));
				list.add(new BasicNameValuePair("phoneType", Config
						.getPhoneInfo()));
				hpost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				client.execute(hpost);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * 构建请求并执行任务
	 */
	private void executeVersionDetectTask(String file) {
		VersionDetectRequest request = new VersionDetectRequest(
				Config.URL_VERSION_DETECT);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// "unKnown" is passed as the fallback for a missing device id.
		request.setImei(StringUtil.null2default(tm.getDeviceId(), "unKnown"));
		request.setUseragent(Build.DEVICE);
		// If the package lookup fails, version 1 is reported.
		int versionCode = 1;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e.toString());
		}
		request.setAppname(Config.APP_NAME);
		request.setAppversion(versionCode);
		// The channel sent is the two Config values joined as text.
		request.setChannel(Config.CHANNEL + Config.GID);

		Object[] objects = { request, file };
		new VersionDetectTask().execute(objects);
	}

	/**
	 * 版本检测，异步执行
	 * 
	 */
	private class VersionDetectTask extends AsyncTask<Object, Integer, Object[]> {
		/**
		 * The dialog is not cancelable, so it blocks the player until onPostExecute dismisses it.
		 */
		ProgressDialog dialog = new ProgressDialog(UnityPlayerNativeActivity.this);

		public VersionDetectTask() {
			super();
			dialog.setTitle(R.string.waiting);
			dialog.setMessage(getResources().getString(R.string.version_detecting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected Object[] doInBackground(Object... object) {
			BaseHTTPRequest request = (BaseHTTPRequest) object[0]; 
			String file = (String) object[1];
			// Result layout: [0] is the file argument, [1] is the update flag (false until a 200
			// reply says otherwise) and [2] is the "data" object, set only when an update is
			// needed.
			Object[] result = new Object[3];
			result[0] = file;
			result[1] = false;
			try {
				LogUtil.d("Version detect started");
				HttpResponse response = HttpClientUtils.post(request);
				// 执行得到的回应
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					LogUtil.d("Version detect successed");
					// 获取返回结果，并解析成json对象
					String responseStr = StringUtil
							.inputStreamToString(response.getEntity()
									.getContent());
					LogUtil.d(responseStr);
					JSONObject responseJson = JSON.parseObject(responseStr);
					boolean isupdate = responseJson.getBooleanValue("isupdate");
					result[1] = isupdate; // 是否需要更新
					if (isupdate) {
						JSONObject data = responseJson
								.getJSONObject("data");
						result[2] = data; // 版本信息
					}
				}
			} catch (Exception e) {
				LogUtil.e(e.toString(), e);
				result[1] = false;
			}finally {
				// Runs whether the check succeeds, fails or throws, so the daily login report
				// still goes out on every launch.
				loginRequetLog(Config.GPID);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Unboxing is always defined here because doInBackground sets result[1] on every path.
			boolean isupdate = (Boolean) result[1];
			if (isupdate) {
				JSONObject json = (JSONObject) result[2];
				VersionDetect versionDetect = JSON.toJavaObject(json,
						VersionDetect.class);
				doForceUpdate(versionDetect);
			}
		}
		
		/**
		 * 强制更新版本
		 */
		private void doForceUpdate(VersionDetect versionDetect) {
			LogUtil.d("Do force update");
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UnityPlayerNativeActivity.this);
				final String downloadUrl = versionDetect.getDownUrl();
				builder.setTitle(R.string.start_update);
				builder.setPositiveButton(
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (SystemUtil.isSDCardAvailable()) {
									LogUtil.d("Start download" + downloadUrl);
									Downloadable downloadable = new Downloadable(
											downloadUrl, getResources()
													.getString(R.string.app_name));
									Intent intent = new Intent();
									intent.setAction(Config.TAG_SERVICE_DOWNLOAD);
									// Setting the package keeps the service action from resolving
									// to another app.
									intent.setPackage(getPackageName());
									intent.putExtra(Config.TAG_DOWNLOAD_APK,
											downloadable);
									startService(intent);
									System.exit(0);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											UnityPlayerNativeActivity.this);
									builder.setTitle(R.string.alert_no_sdcard);
									builder.setPositiveButton(
											getResources().getString(
													R.string.confirm),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													System.exit(0);
												}
											});
									builder.show();
								}
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						LogUtil.d("On dialog cancel");
						System.exit(0);
					}
				});
				builder.show();
			} catch (Exception e) {
				LogUtil.e(e.toString(), e);
			}
		}
	}
}
