/*
 * Shows a successful payment: createView inflates the success layout and keeps its three text
 * views, and onShow fills them from the response object stored in the Bundle. createView must run
 * before onShow, which writes to those views.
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
 * 支付成功页面：所付的订单。onShow 的数据：CommonPayRsp（支付应答）。
 */
public final class PaySuccessView extends BaseTabView {
	private TextView merchant;
	private TextView amount;
	private TextView orderNo;

	public PaySuccessView(Context ctx, ViewFlipper flipper) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		viewFlipper = flipper;
	}

	@Override
	public View createView() {
		contentView = inflater.inflate(R.layout.tcl_upay_pay_success, null);
		merchant = (TextView) contentView.findViewById(R.id.tcl_pay_succ_merchant_name_text);
		amount = (TextView) contentView.findViewById(R.id.tcl_pay_succ_pay_amt_text);
		orderNo = (TextView) contentView.findViewById(R.id.tcl_pay_succ_order_no_text);
		return contentView;
	}

	@Override
	public void onShow(Bundle data) {
		// The Bundle must carry this key; getSerializable returns null without it, and the next
		// line would then throw.
		CommonPayRsp rsp = (CommonPayRsp) data.getSerializable("CommonPayRsp");
		merchant.setText("商户名称：" + rsp.getMerchantName());
		amount.setText("支付金额：" + rsp.getPayAmt() + " 元");
		orderNo.setText("订单编号：" + rsp.getOrderNo());
	}
}
