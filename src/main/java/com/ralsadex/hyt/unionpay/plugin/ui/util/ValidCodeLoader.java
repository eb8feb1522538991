/*
 * Runs off the UI thread: fetches the image at url, then sends it to the owner's handler as
 * msg.obj with what 0, even when the fetch gives null.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.graphics.drawable.Drawable;

/**
 * 在加载线程里取验证码图片，结果经 ValidCodeHandler 交回界面线程。
 */
final class ValidCodeLoader implements Runnable {
	private final ValidCodePic owner;
	private final String url;

	ValidCodeLoader(ValidCodePic owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	public void run() {
		Drawable pic = ValidCodePic.getValidateBitmapFromWeb(url);
		owner.mHandler.obtainMessage(0, pic).sendToTarget();
	}
}
