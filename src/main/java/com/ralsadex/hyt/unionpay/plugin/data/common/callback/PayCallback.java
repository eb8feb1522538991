/*
 * Bridges a request thread to the UI: the constructor shows the progress view at once, and
 * onResult posts to the main looper, which hides the view and calls the success or failure hook.
 */
package com.ralsadex.hyt.unionpay.plugin.data.common.callback;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.ralsadex.hyt.unionpay.plugin.data.response.CommonPayRsp;

/**
 * 支付请求的回调：建立时显示进度视图；请求线程交来应答（onResult）后，回到界面线程隐藏进度视图，
 * 成功的应答交给 onPaySuccess，其余交给 onPayFail。
 */
public abstract class PayCallback {
	private final Handler handler;
	private final View progressView;

	public PayCallback(Context context, View progressView) {
		// Bound to the main looper, so posted work runs on the UI thread whichever thread builds
		// the callback.
		handler = new Handler(context.getMainLooper());
		this.progressView = progressView;
		progressView.setVisibility(View.VISIBLE);
	}

	/** Called by the request's thread with the response. */
	public final void onResult(final CommonPayRsp rsp) {
		handler.post(new Runnable() {
			public void run() {
				progressView.setVisibility(View.GONE);
				if (rsp.isSuccess()) {
					onPaySuccess(rsp);
				} else {
					onPayFail(rsp);
				}
			}
		});
	}

	public abstract void onPaySuccess(CommonPayRsp commonPayRsp);

	public abstract void onPayFail(CommonPayRsp commonPayRsp);
}
