package com.ralsadex.hyt.unionpay.plugin.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralsadex.hyt.unionpay.plugin.R;

/**
 * 插件的提示对话框。
 */
public final class DialogUtil {

	/**
	 * Builds the alert of tcl_upay_mydialog1 (type 1, the only type the pages use): the message and
	 * one or two buttons; a button whose text is empty is not shown. Either button closes the
	 * dialog and then passes the button to listener (may be null).
	 */
	public static Dialog createDialog(Context context, int type, String btn1, String btn2, String msg,
			final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tcl_upay_mydialog1);
		((TextView) dialog.findViewById(R.id.tcl_alert_text)).setText(msg);

		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before listener runs, so either button always closes it
				// even when listener is null.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
		int[] ids = { R.id.tcl_alert_back, R.id.tcl_alert_btn2 };
		String[] texts = { btn1, btn2 };
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) dialog.findViewById(ids[i]);
			b.setText(texts[i]);
			// Pass "" to hide a button. A null text throws here.
			b.setVisibility(texts[i].equals("") ? View.GONE : View.VISIBLE);
			b.setOnClickListener(close);
		}
		return dialog;
	}
}
