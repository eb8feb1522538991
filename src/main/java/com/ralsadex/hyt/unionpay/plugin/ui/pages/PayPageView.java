/*
 * Builds the payment page once in createView and refills it on each onShow. The order Bundle fills
 * the header, the PIN field is cleared, and the pay form goes into the body. A tap on the PIN
 * field opens a SecureKeyboardDialog bound to that field. A tap on confirm copies the three order
 * values and the PIN into a map and starts a PayRequest. createView must run before onShow or
 * onClick because both use the views it inflates, and onShow must run before confirm because
 * confirm reads the stored order.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.request.PayRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面：上方是订单（statusTop），中间是页面主体，下方是服务说明（statusBottom）。主体先是付款表单：
 * 点密码框用安全键盘输入银行卡密码，点“确认支付”把订单和密码交给支付请求（loader），
 * PayResultCallback 再把主体换成成功或失败页面（showView）。
 * onShow 的数据是订单：merchantName 商户名、payAmt 金额（元）、orderNo 订单号。
 */
public final class PayPageView extends BaseTabView implements View.OnClickListener {
	/**
	 * The latest request; each confirm tap replaces it with a new one that holds a
	 * PayResultCallback for this page.
	 */
	PayRequest loader;
	View statusTop;
	View statusBottom;

	private LinearLayout body;
	private View payForm;
	private EditText pinField;
	private Bundle order;

	public PayPageView(Context ctx, ViewFlipper flipper) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		viewFlipper = flipper;
	}

	@Override
	public View createView() {
		contentView = inflater.inflate(R.layout.tcl_upay_index, null);
		statusTop = inflater.inflate(R.layout.tcl_upay_order_info_top, null);
		((LinearLayout) contentView).addView(statusTop, 0);
		statusBottom = contentView.findViewById(R.id.tcl_banquan);
		body = (LinearLayout) contentView.findViewById(R.id.tcl_indexview);

		// Inflated without a parent, so the form is not on screen until showView adds it to body.
		payForm = inflater.inflate(R.layout.tcl_upay_auth_pay_step2, null);
		pinField = (EditText) payForm.findViewById(R.id.tcl_auth_step2_debit_card_password);
		pinField.setOnClickListener(this);
		payForm.findViewById(R.id.tcl_authpay_step2_confirm).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onShow(Bundle data) {
		// Kept for onClick, which reads the same three keys from it when confirm is tapped.
		order = data;
		((TextView) statusTop.findViewById(R.id.tcl_merchantNameValue)).setText("商户名称：" + data.getString("merchantName"));
		((TextView) statusTop.findViewById(R.id.tcl_payAmtValue)).setText("支付金额：" + data.getString("payAmt") + " 元");
		((TextView) statusTop.findViewById(R.id.tcl_order_no_val)).setText("订单编号：" + data.getString("orderNo"));
		statusTop.setVisibility(View.VISIBLE);
		statusBottom.setVisibility(View.VISIBLE);
		// Clears any PIN left from an earlier order so it is not sent again.
		pinField.setText("");
		showView(payForm);
	}

	/** Puts view in the page's body in place of what was there. */
	void showView(View view) {
		// body may hold the form or a result page; removing first keeps exactly one child, where
		// adding alone would stack them.
		body.removeAllViews();
		body.addView(view);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.tcl_auth_step2_debit_card_password) {
			new SecureKeyboardDialog(context, pinField, 1).show();
		} else if (v.getId() == R.id.tcl_authpay_step2_confirm) {
			Map<String, String> params = new HashMap<String, String>();
			// A key missing from the order is put as null, since Bundle.getString returns null for
			// it.
			for (String key : new String[] { "merchantName", "payAmt", "orderNo" }) {
				params.put(key, order.getString(key));
			}
			params.put("pin", pinField.getText().toString());
			// context must be an Activity or this cast fails; the progress view is looked up in
			// its window and handed to the callback.
			View progress = ((Activity) context).findViewById(R.id.tcl_bar);
			loader = new PayRequest(context, params, new PayResultCallback(this, context, progress));
			loader.start();
		}
	}
}
