/*
 * 替身：短信计费 SDK 的回调接口（见 SMSPurchase）。
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
