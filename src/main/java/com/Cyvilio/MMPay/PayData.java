/*
 * Holds the app id, app key and paycode list that MMPay passes to the purchase SDK; the type
 * argument of order is an index into PAYCODES.
 */
package com.Cyvilio.MMPay;

public class PayData {
	
	public static final int PAY_FAIL = -999; // 失败
	private static final String APPKEY = "YOUR_APP_KEY"; // appkey
	private static final String APPID = "YOUR_APP_ID"; // 应用id
	/**
	 * 计费点编号
	 */
	public static final String[] PAYCODES = {"YOUR_PAYCODE_01","YOUR_PAYCODE_02",
		"YOUR_PAYCODE_03","YOUR_PAYCODE_04"};

	/**
	 * 得到APPID
	 */
	public static String getAppID() {
		return APPID;
	}
	/**
	 * 得到APPKEY
	 */
	public static String getAppKEY() {
		return APPKEY;
	}
}
