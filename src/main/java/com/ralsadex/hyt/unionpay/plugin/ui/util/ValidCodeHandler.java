/*
 * Hands the result of a code image load to ValidCodePic. Bound to the main looper, it runs setPic
 * on the UI thread whatever thread sent the message.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把加载线程取得的验证码图片（msg.obj，Drawable；null 表示失败）交给界面线程上的验证码视图。
 */
final class ValidCodeHandler extends Handler {
	private final ValidCodePic owner;

	ValidCodeHandler(ValidCodePic owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.setPic(msg.obj);
	}
}
