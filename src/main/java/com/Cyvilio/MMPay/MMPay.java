/*
 * Wraps the SMS purchase SDK singleton: the constructor builds an IAPListener bound to the
 * caller's Handler, sets app info from PayData and initializes the SDK once; order then requests a
 * paycode chosen by index and shows a spinner that the listener dismisses when billing finishes.
 */
package com.Cyvilio.MMPay;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.android.upgrade.util.Config;

import mm.sms.purchasesdk.SMSPurchase;

public class MMPay {
	
	private Context act;
	/**
	 * Static, so every MMPay instance shares and re-initializes the same SDK object.
	 */
	public static SMSPurchase purchase;
	private IAPListener mListener;
	private Handler mHand;
	private ProgressDialog mProgressDialog;
	
	public MMPay(Context mContext,Handler hander) {
		this.act = mContext;
		this.mHand=hander;
		initMMPay();
	}

	private void initMMPay() {
		mListener = new IAPListener(this,mHand);
		// 调用purchase前需要初始化
		purchase = SMSPurchase.getInstance();
		try {
			purchase.setAppInfo(PayData.getAppID(), PayData.getAppKEY());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 初始化purchase,这里只要调用一次就行了
		try {
			purchase.smsInit(act, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showProgressDialog(){
		if(mProgressDialog==null){
			mProgressDialog=new ProgressDialog(act);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog(){
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	public void order(Context context,int type) {
		try {
			System.out.println(type+"------>leixint-------->_>"+PayData.PAYCODES[type]);
			// type indexes PayData.PAYCODES, so it must be 0 to 3; an out-of-range index throws
			// inside the try, is only printed, and the dialog below is still shown.
			this.purchase.smsOrder(context, PayData.PAYCODES[type], mListener, Config.GPID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog();
	}
}
