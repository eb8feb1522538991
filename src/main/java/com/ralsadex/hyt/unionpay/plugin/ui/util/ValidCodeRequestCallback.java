/*
 * Moves the result of a code request from the request thread onto the UI thread. There it hides
 * the progress view and then updates the owner.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * 图片验证码请求的回调：请求线程调用，回到界面线程后隐藏进度视图（可为 null）；
 * 成功时让验证码图片加载新地址，失败时显示错误图片。
 */
public final class ValidCodeRequestCallback {
	private final ValidCodePic owner;
	private final Handler handler;
	private final View progressView;

	public ValidCodeRequestCallback(ValidCodePic owner, Context context, View progressView) {
		this.owner = owner;
		// Posts go to the context's main looper, so views are touched only on the UI thread.
		this.handler = new Handler(context.getMainLooper());
		this.progressView = progressView;
	}

	public void onSuccess(final String picUrl) {
		handler.post(new Runnable() {
			public void run() {
				hideProgress();
				// Loading the new address replaces the current picture.
				owner.init(picUrl);
			}
		});
	}

	public void onFail() {
		handler.post(new Runnable() {
			public void run() {
				hideProgress();
				owner.setPic(null);
			}
		});
	}

	private void hideProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}
}
