/*
 * 替身：短信计费 SDK。计费服务不在此重建：每次订购都回答未付款，
 * 回调在调用返回之后于主线程送达，如同发短信的 SDK。
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Init always reports 100 and each order 1201 with an empty map, posted to the main looper after
 * the call returns.
 */
public class SMSPurchase {

	private static final String TAG = "SMSPurchase";
	/**
	 * 初始化完成
	 */
	private static final int INIT_OK = 100;
	/**
	 * 未付款（既不是1001也不是1214）
	 */
	private static final int BILL_UNPAID = 1201;

	private static SMSPurchase instance;

	protected SMSPurchase() {
	}

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		Log.d(TAG, "setAppInfo " + appId);
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void smsOrder(Context context, String paycode,
			final OnSMSPurchaseListener listener, String userData) {
		Log.d(TAG, "smsOrder " + paycode + " " + userData);
		answer(new Runnable() {
			public void run() {
				listener.onBillingFinish(BILL_UNPAID, new HashMap<String, String>());
			}
		});
	}

	private void answer(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
