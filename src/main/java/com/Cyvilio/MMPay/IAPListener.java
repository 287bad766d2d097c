/*
 * Receives purchase SDK callbacks and forwards each billing result to the caller's Handler as an
 * empty message, then closes the progress dialog that MMPay.order opened; the init, download and
 * apply hooks do nothing.
 */
package com.Cyvilio.MMPay;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;

public class IAPListener implements OnSMSPurchaseListener {
	
	private final String TAG="IAPListener";
	private MMPay mmPay;
	private Handler mHander;
	
	public IAPListener(MMPay mmPay,Handler handler){
		this.mmPay = mmPay;
		this.mHander=handler;
	}
	
	public void onAfterApply() {
		
	}

	public void onAfterDownload() {
		
	}

	public void onBeforeApply() {
		
	}

	public void onBeforeDownload() {
		
	}

	@Override
	public void onInitFinish(int code) {
		
	}
	
	@Override
	public void onBillingFinish(int code,HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		// Codes 1001 and 1214 are both sent as message 1001; any other code is sent as 1201.
		switch(code)
		{
			case 1001:
				mHander.sendEmptyMessage(1001);
				break;
			case 1214:
				mHander.sendEmptyMessage(1001);
				break;
			default:
				mHander.sendEmptyMessage(1201);
				break;
		}
		this.mmPay.dismissProgressDialog();
	}
		
}
