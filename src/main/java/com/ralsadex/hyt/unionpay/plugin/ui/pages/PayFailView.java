/*
 * Failure page: createView inflates the layout and keeps its two text views, and onShow fills them
 * from the payment response, so createView must run first.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.data.response.CommonPayRsp;

/**
 * 支付失败页面：订单和失败原因。onShow 的数据：CommonPayRsp（支付应答）。
 */
public final class PayFailView extends BaseTabView {
	private TextView info;
	private TextView reason;

	public PayFailView(Context ctx, ViewFlipper flipper) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		viewFlipper = flipper;
	}

	@Override
	public View createView() {
		contentView = inflater.inflate(R.layout.tcl_upay_pay_failed, null);
		info = (TextView) contentView.findViewById(R.id.tcl_pay_failed_inf);
		reason = (TextView) contentView.findViewById(R.id.tcl_pay_failed_reasontv);
		return contentView;
	}

	@Override
	public void onShow(Bundle data) {
		// The Bundle must hold a CommonPayRsp under the key "CommonPayRsp"; without it rsp is
		// null.
		CommonPayRsp rsp = (CommonPayRsp) data.getSerializable("CommonPayRsp");
		// The amount is shown as the response's string, unformatted; a PayRequest failure default
		// carries the request's own orderNo and payAmt here.
		info.setText("订单编号：" + rsp.getOrderNo() + "　金额：" + rsp.getPayAmt() + " 元");
		reason.setText("失败原因：" + rsp.getRespMsg());
	}
}
