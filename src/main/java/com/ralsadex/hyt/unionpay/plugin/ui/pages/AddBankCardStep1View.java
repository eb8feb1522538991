/*
 * First page of adding a bank card: createView inflates the layout and keeps its captcha view, and
 * onShow asks that view for a new image, so createView must run before onShow.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ValidCodePic;

/**
 * 添加银行卡第一步：图片验证码，每次显示时换一张。onShow 不用数据（可为 null）。
 */
public final class AddBankCardStep1View extends BaseTabView {
	private ValidCodePic validCodePic;

	public AddBankCardStep1View(Context ctx, ViewFlipper flipper) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		viewFlipper = flipper;
	}

	@Override
	public View createView() {
		contentView = inflater.inflate(R.layout.tcl_upay_add_bankcard_step1, null);
		// The cast needs the layout's view with this id to be a ValidCodePic.
		validCodePic = (ValidCodePic) contentView.findViewById(R.id.tcl_add_bnkcard_validCode_img);
		return contentView;
	}

	@Override
	public void onShow(Bundle data) {
		validCodePic.refresh();
	}
}
