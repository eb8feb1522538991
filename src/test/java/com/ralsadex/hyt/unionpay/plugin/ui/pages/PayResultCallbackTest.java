/*
 * Shows an order through the pay page and checks both results. Confirming, which the PayServer
 * answers as unpaid, lands on the fail page with its reason and order number, clears the page's
 * loader and hides tcl_bar. A PayResultCallback given the code "00" then brings up the success
 * page, detaches the fail page and hides both status views.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvoria.loong.GameTestRunner;
import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.response.CommonPayRsp;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ViewFactory;

import java.net.BindException;

import loong.stub.PayServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(GameTestRunner.class)
public class PayResultCallbackTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		// As in the other classes that use port 18202, a BindException leaves the running server
		// in use.
		try {
			PayServer.start(18202);
		} catch (BindException alreadyRunning) {
		}
	}

	@Test
	public void unpaidOrderEndsOnTheFailPageAndSuccessOnTheSuccessPage() throws Exception {
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewFlipper flipper = activity.findViewById(R.id.tcl_flipper);
		PayPageView pay = (PayPageView) ViewFactory.getView(activity, flipper, "PayPageView");
		Bundle order = new Bundle();
		order.putString("merchantName", "示例商户");
		order.putString("payAmt", "6.00");
		order.putString("orderNo", "T0001");
		pay.onShow(order);
		BaseTabView.open(pay, null, false);

		// Right after the click, tcl_bar shows while the answer is still to come.
		activity.findViewById(R.id.tcl_authpay_step2_confirm).performClick();
		View bar = activity.findViewById(R.id.tcl_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		View fail = ViewFactory.getView(activity, flipper, "PayFailView").getContentView();
		// Polls until the fail page is attached, at most 1000 rounds of idling the looper and
		// sleeping 10 ms.
		for (int i = 0; i < 1000 && fail.getParent() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("失败原因：订单未支付", ((TextView) fail.findViewById(R.id.tcl_pay_failed_reasontv)).getText().toString());
		assertTrue(((TextView) fail.findViewById(R.id.tcl_pay_failed_inf)).getText().toString().contains("T0001"));
		assertTrue(fail.isShown());
		assertNull(pay.loader);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.VISIBLE, pay.statusTop.getVisibility());

		// The callback is called directly with a "00" response for the same order, and the idle
		// lets any work posted to the main looper run before the checks.
		new PayResultCallback(pay, activity, bar).onResult(new CommonPayRsp("00", "", "示例商户", "6.00", "T0001"));
		shadowOf(Looper.getMainLooper()).idle();
		View success = ViewFactory.getView(activity, flipper, "PaySuccessView").getContentView();
		assertTrue(success.isShown());
		assertNull(fail.getParent());
		assertEquals("订单编号：T0001", ((TextView) success.findViewById(R.id.tcl_pay_succ_order_no_text)).getText().toString());
		assertEquals(View.GONE, pay.statusTop.getVisibility());
		assertEquals(View.GONE, pay.statusBottom.getVisibility());
	}
}
