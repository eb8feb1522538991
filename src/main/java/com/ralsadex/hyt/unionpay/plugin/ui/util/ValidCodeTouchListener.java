/*
 * Refreshes the code image when the finger lifts. Returning true for every event consumes the
 * gesture, so the ACTION_UP after an ACTION_DOWN is delivered here.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点一下验证码图片（手指抬起时）换一张。
 */
final class ValidCodeTouchListener implements View.OnTouchListener {
	private final ValidCodePic owner;

	ValidCodeTouchListener(ValidCodePic owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.refresh();
		}
		return true;
	}
}
