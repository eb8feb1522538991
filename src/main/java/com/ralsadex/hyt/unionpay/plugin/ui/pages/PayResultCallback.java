/*
 * Shows the result page once a payment finishes, as the pay flow's callback bound to one
 * PayPageView. On success or failure it first cancels and drops the owner's loader, then wraps the
 * response in a Bundle under the key "CommonPayRsp". It fetches the result view from ViewFactory
 * using the owner's context and flipper, and hands it the Bundle through onShow. It then flips the
 * owner to that view and sets the owner's top and bottom status bars.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.common.callback.PayCallback;
import com.ralsadex.hyt.unionpay.plugin.data.response.CommonPayRsp;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ViewFactory;

/**
 * 支付流程回调
 */
/* package */final class PayResultCallback extends PayCallback {
	/**
	 * Page whose loader, flipper, context and status bars both callbacks read and change; set once
	 * in the constructor.
	 */
	private PayPageView owner = null;

	public PayResultCallback(PayPageView panel, Context context, View progressView) {
		super(context, progressView);
		this.owner = panel;
	}

	@Override
	public final void onPaySuccess(CommonPayRsp commonPayRsp) {
		// The loader is cancelled and nulled before the result view is shown. A second callback
		// then finds it null and skips the cancel.
		if (owner.loader != null) {
			owner.loader.cancel();
			owner.loader = null;
		}

		Bundle result = new Bundle();
		result.putSerializable("CommonPayRsp", commonPayRsp);
		PaySuccessView success = (PaySuccessView) ViewFactory.getView(owner.context, owner.viewFlipper, "PaySuccessView");
		success.onShow(result);
		PaySuccessView.open(null, null, false);
		owner.showView(success.getContentView());
		// The success page is shown without the status bars, while the fail branch below makes
		// them visible again.
		owner.statusTop.setVisibility(View.GONE);
		owner.statusBottom.setVisibility(View.GONE);

	}

	@Override
	public final void onPayFail(CommonPayRsp commonPayRsp) {
		if (owner.loader != null) {
			owner.loader.cancel();
			owner.loader = null;
		}
		Bundle result = new Bundle();
		result.putSerializable("CommonPayRsp", commonPayRsp);
		PayFailView fail = (PayFailView) ViewFactory.getView(owner.context, owner.viewFlipper, "PayFailView");
		fail.onShow(result);
		PayFailView.open(null, null, false);
		owner.showView(fail.getContentView());
		owner.statusTop.setVisibility(View.VISIBLE);
		owner.statusBottom.setVisibility(View.VISIBLE);
		
	}

}
