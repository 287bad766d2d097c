/*
 * Background service that downloads files and shows each download's state in its own status-bar
 * notification. A download intent registers a DownloadTask in taskMap under the Downloadable's
 * hashCode and posts a start message; the handler, which is also passed to the task, redraws the
 * notification for progress, completion or failure messages keyed by that same hashCode. A stop
 * intent halts the task and cancels its notification. The service stops itself once the map
 * empties after a finish, failure or stop, and onDestroy halts any task left.
 */
package com.android.upgrade.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.Cyvilio.DefendtheCook_1.R;
import com.android.upgrade.download.DownloadTask;
import com.android.upgrade.download.Downloadable;
import com.android.upgrade.util.Config;
import com.android.upgrade.util.FileUtil;
import com.android.upgrade.util.LogUtil;
import com.android.upgrade.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tasks, notification ids and PendingIntent request codes all share one key, the Downloadable's
 * hashCode, while one Notification object and one RemoteViews are reused for every download.
 */
public class DownloadService extends Service {
	
	/**
	 * 开始下载消息
	 */
	public static final int MESSAGE_START_DOWNLOAD = 0;
	/**
	 * 刷新下载比例消息
	 */
	public static final int MESSAGE_REFRESH_RATIO = 1;
	/**
	 * 下载完毕提示安装消息
	 */
	public static final int MESSAGE_NOTIFY_COMPLETE = 2;
	/**
	 * 下载失败消息
	 */
	public static final int MESSAGE_NOTIFY_FAIL = 3;


	/**
	 * Notice操作类
	 */
	private NotificationManager notificationManager;

	
	/**
	 * 下载的任务列表
	 */
	private Map<Integer, DownloadTask> taskMap;
	
	/**
	 * 下载通知
	 */
	private Notification notification;
	/**
	 * 用来展示notification的view
	 */
	private RemoteViews view;
	
	/**
	 * Binding is not supported; the service is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// The target folder is created before any task can write into it.
		FileUtil.createDownloadFolder();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
		taskMap = new HashMap<Integer, DownloadTask>();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.v("Start download service");
		String action = intent.getAction();
		// The action selects stop or start; any other action does nothing and the service still
		// returns START_NOT_STICKY.
		if (action.equals(Config.TAG_SERVICE_STOP_DOWNLOAD)) {
			// The id is the hashCode a notification's tap intent put there; 0 is used when the
			// extra is missing.
			int id = intent.getIntExtra("id", 0);
			DownloadTask task = taskMap.get(id);
			if (task != null) {
				task.stopDownload();
				taskMap.remove(id);
			}
			// The notification is cancelled even when no task matched, so the entry left behind by
			// a failed download can be cleared this way.
			notificationManager.cancel(Config.TAG_DOWNLOAD_APK, id);
			if (taskMap.isEmpty()) {
				stopSelf();
			}
		} else if (action.equals(Config.TAG_SERVICE_DOWNLOAD)) {
			Downloadable downloadable = (Downloadable) intent.getSerializableExtra(Config.TAG_DOWNLOAD_APK);
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_START_DOWNLOAD;
			msg.obj = downloadable;
			handler.sendMessage(msg);
			// sendMessage only queues the start message, so the handler runs after this method
			// returns, by which time the notification created below exists for the start case to
			// write into.
			startDownload(downloadable, handler);
			
			notification = new Notification(R.drawable.icon, getResources().getString(R.string.downloading), System.currentTimeMillis());
			notification.contentView = view;
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Halts every remaining task so no download keeps running after the service is gone.
		for (DownloadTask task : taskMap.values()) {
			task.stopDownload();
		}
		taskMap.clear();
		super.onDestroy();
	}

	/**
	 * Every message must carry its Downloadable in obj, since the notification id, name and file
	 * come from it; refresh and fail messages also carry the percentage in arg1.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			if (view == null) {
				view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
			}
			Downloadable d = (Downloadable) msg.obj;
			String url = d.getUrl();
			String name = d.getName();

			int ratio = 0;
			PendingIntent pending = null;
			Intent intentDown = null;
			
			switch (msg.what) {
			case MESSAGE_START_DOWNLOAD:
				//通知下载
				LogUtil.v("Notice start download");
				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(R.string.click_to_cancel_download));
				// A new download is drawn at 0 of a fixed maximum of 100.
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");

				// Ongoing and no-clear keep the entry from being swiped away while the download
				// runs.
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
				notification.contentView = view;
				intentDown = new Intent();
				intentDown.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
				intentDown.putExtra("id", d.hashCode());
				// Request code and extra both use the hashCode, and FLAG_UPDATE_CURRENT replaces
				// the extras, so each download's tap targets its own id.
				pending = PendingIntent.getBroadcast(DownloadService.this, d.hashCode(), intentDown, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification.contentIntent = pending;
				notificationManager.notify(Config.TAG_DOWNLOAD_APK, d.hashCode(), notification);
				break;

			case MESSAGE_REFRESH_RATIO:
				ratio = msg.arg1;
				view.setTextViewText(R.id.notification_txt_name, name);
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.downloading));
				view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(R.string.click_to_cancel_download));
				// Because the maximum is 100, ratio is a percentage: arg1 37 draws the bar at 37
				// of 100 and the text 37%.
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
				notification.contentView = view;
				intentDown = new Intent();
				intentDown.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
				intentDown.putExtra("id", d.hashCode());
				pending = PendingIntent.getService(DownloadService.this, d.hashCode(), intentDown, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification.contentIntent = pending;
				notificationManager.notify(Config.TAG_DOWNLOAD_APK, d.hashCode(), notification);
				break;
			case MESSAGE_NOTIFY_COMPLETE:
				ratio = 100;
				// The view is taken back from the shared notification so the completed state is
				// drawn over the last progress layout.
				view = notification.contentView;
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.click_to_install));
				view.setViewVisibility(R.id.notification_txt_cancel, View.GONE);
				
				notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
				
				//设置点击事件
				intentDown = new Intent();
				intentDown.setAction(Intent.ACTION_VIEW);
				intentDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The tap opens the package installer on the local file whose name is derived from
				// the download URL.
				intentDown.setDataAndType(Uri.fromFile(FileUtil.getTargetFile(StringUtil.getFileFromUrl(url))), "application/vnd.android.package-archive");
				pending = PendingIntent.getActivity(DownloadService.this, 0, intentDown, 0);
				notification.contentIntent = pending;
				
				notificationManager.notify(Config.TAG_DOWNLOAD_APK, d.hashCode(), notification);
				
				//下载任务完毕，参数集合中清除
				taskMap.remove(d.hashCode());
				//判断全部下载是否完毕
				if (taskMap.isEmpty()) {
					stopSelf();
				}
				break;

			case MESSAGE_NOTIFY_FAIL:
				LogUtil.v("Notice download fail");
				ratio = msg.arg1;
				view = notification.contentView;
				view.setTextViewText(R.id.notification_txt_hint, getResources().getString(R.string.download_fail));
				view.setProgressBar(R.id.notification_pb_download, 100, ratio, false);
				view.setTextViewText(R.id.notification_txt_ratio, ratio + "%");
				
				//设置点击事件
				intentDown = new Intent();
				intentDown.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
				intentDown.putExtra("id", d.hashCode());
				pending = PendingIntent.getService(DownloadService.this, d.hashCode(), intentDown, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification.contentIntent = pending;
				notificationManager.notify(Config.TAG_DOWNLOAD_APK, d.hashCode(), notification);
				
				// A failed task is dropped just like a finished one; its notification stays, and
				// tapping it sends a stop request that cancels it.
				taskMap.remove(d.hashCode());
				if (taskMap.isEmpty()) {
					stopSelf();
				}
				break;
			default:
			}
		}
	};
	
	/**
	 * 开始一个下载任务
	 */
	private void startDownload(Downloadable downloadable, Handler handler) {
		DownloadTask downloadTask = new DownloadTask(downloadable, handler);
		//加入参数集合
		taskMap.put(downloadable.hashCode(), downloadTask);
		downloadTask.start();
	}
	
}
