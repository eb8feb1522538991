/*
 * Empties the dialog's password field on a long press.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.view.View;

/**
 * 长按安全键盘的删除键：清空已输入的密码。
 */
final class DeleteLongClickListener implements View.OnLongClickListener {
	private final SecureKeyboardDialog dialog;

	DeleteLongClickListener(SecureKeyboardDialog dialog) {
		this.dialog = dialog;
	}

	public boolean onLongClick(View v) {
		dialog.passwordField.setText("");
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
