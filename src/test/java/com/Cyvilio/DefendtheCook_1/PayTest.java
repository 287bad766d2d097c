/*
 * Tests purchases started by the game script. Each test launches the app and waits for startup
 * work. pay starts an order, checks that a dialog is showing, then drains the main looper so the
 * billing answer is handled. Results are read from charge.properties and from counting one exact
 * log line under the game's log tag.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Cyvilio.MMPay.MMPay;
import com.Cyvilio.MMPay.PayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * 购买
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void launch() throws Exception {
		Launch.launch();
		Launch.waitForBackground();
	}

	/**
	 * 游戏脚本发起购买，返回购买中显示的对话框（已处理计费应答）
	 */
	private Dialog pay(String sid) {
		// The dialog must be showing right after Pay, before the looper is drained, because the
		// billing answer only arrives through posted messages.
		PayClass.Pay(sid);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private long paySucMessages() {
		// Counts exact matches of the success line, so the second order must raise the count to 2,
		// not keep it at 1.
		return ShadowLog.getLogsForTag("Unity").stream()
				.filter(log -> log.msg.equals("UnitySendMessage SDKManager.PaySuc(2)")).count();
	}

	@Test
	public void unpaidOrderGrantsNothing() throws Exception {
		// With the default purchase object, the dialog still closes but no count or success line
		// is recorded.
		assertFalse(pay("2").isShowing());
		assertNull(Launch.chargeCounts().getProperty("002"));
		assertEquals(0, paySucMessages());
	}

	@Test
	public void paidOrderCountsTheItemAndTellsTheGame() throws Exception {
		final List<String> paycodes = new ArrayList<String>();
		// A one-element array lets the anonymous purchase object see answer changes made after it
		// was created.
		final int[] answer = new int[1];
		// Replaces the static purchase object so each order records its paycode and answers with
		// answer[0] through the main looper; pay's idle delivers it.
		MMPay.purchase = new SMSPurchase() {
			@Override
			public void smsOrder(Context context, String paycode, final OnSMSPurchaseListener listener,
					String userData) {
				paycodes.add(paycode);
				new Handler(Looper.getMainLooper()).post(
						() -> listener.onBillingFinish(answer[0], new HashMap<String, String>()));
			}
		};
		answer[0] = 1001;
		assertFalse(pay("2").isShowing());
		assertEquals("1", Launch.chargeCounts().getProperty("002"));
		assertEquals(1, paySucMessages());

		// A second code is also treated as paid: the count for item 002 goes from 1 to 2 and a
		// second success line appears.
		answer[0] = 1214;
		assertFalse(pay("2").isShowing());
		assertEquals("2", Launch.chargeCounts().getProperty("002"));
		assertEquals(2, paySucMessages());
		// The order for id "2" uses the paycode at index 1 of the table.
		assertEquals(PayData.PAYCODES[1], paycodes.get(0));
	}
}
