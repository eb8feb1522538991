/*
 * Panel listing supported banks with credit and debit card checkmarks, shown inside the shared
 * ViewFlipper. onShow reads "type" from its Bundle and shows the bind-card banks for 1 and the pay
 * banks otherwise. BankListHandler refreshes the list the same way by message code. showBanks
 * turns BankInfo entries into adapter rows and sizes the ListView to fit them, so the enclosing
 * ScrollView does the scrolling. The back button sends the user to the page that matches pageType,
 * and the country header button folds or unfolds the list.
 */
package com.ralsadex.hyt.unionpay.plugin.ui.pages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.ralsadex.hyt.unionpay.plugin.R;
import com.ralsadex.hyt.unionpay.plugin.activity.IndexActivity;
import com.ralsadex.hyt.unionpay.plugin.data.BankInfo;
import com.ralsadex.hyt.unionpay.plugin.data.common.BankDataManager;
import com.ralsadex.hyt.unionpay.plugin.ui.util.SimpleListAdapter;
import com.ralsadex.hyt.unionpay.plugin.ui.util.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SubBankPanel extends BaseTabView implements OnClickListener {
	private ListView bankListView;
	private View emptyView;
	private Handler handler;
	private Button backButton;
	private SimpleListAdapter bankAdapter;

	private ScrollView scrollView;

	/**
	 * Only index 0 of this array and of countryButtons is ever filled, in createView, and onClick
	 * reads only that index.
	 */
	private android.widget.ListView bankListViews[] = new android.widget.ListView[4];
	private Button countryButton;

	private Button countryButtons[] = new Button[4];

	/**
	 * Index of the unfolded country list; -1 means it is folded.
	 */
	private int selectedIndex = 0;
	private int pageType = 0; /* 进入页面的类型，0-支付银行列表，1-绑定银行列表 */

	public SubBankPanel(Context ctx, ViewFlipper flipper) {
		// Created on the thread running the constructor, so messages are handled there.
		handler = new SubBankPanel.BankListHandler(this);
		context = ctx;
		inflater = LayoutInflater.from(context);
		viewFlipper = flipper;
	}

	/**
	 * A null list shows the empty view and leaves data empty, so the ListView gets height 0. A
	 * card flag equal to "1" adds a checkmark for that column; any other value leaves the image
	 * unset.
	 */
	private void showBanks(List banks) {

		List data = new ArrayList();
		if (banks != null) {

			scrollView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			Map map;
			// The update clause adds each finished map to data.
			for (Iterator iterator = banks.iterator(); iterator.hasNext(); data.add(map)) {
				BankInfo bi = (BankInfo) iterator.next();
				map = new HashMap();
				map.put("bank", bi.getPanBank());
				if (bi.getCreditCard().equals("1")) {
					map.put("xykimg", R.drawable.tcl_upay_checked);
				}
				if (bi.getDebitCard().equals("1")) {
					map.put("jjkimg", R.drawable.tcl_upay_checked);
				}

			}

		} else {
			scrollView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		bankAdapter = new SimpleListAdapter(context, data, R.layout.tcl_upay_subank_country_list_layout, new String[] { "bank", "xykimg", "jjkimg" }, new int[] {
				R.id.tcl_subank_country, R.id.tcl_xyk_ischecked, R.id.tcl_jjk_ischecked });

		bankListView.setAdapter(bankAdapter);

		/** 动态设置listView的高度 * */
		ViewGroup.LayoutParams params = bankListView.getLayoutParams();
		// The height is set by hand: 36dp per row converted by toScreenPx, plus a divider between
		// each pair of rows. For example, 3 rows give toScreenPx(108) + 2 * dividerHeight.
		if (bankAdapter.getCount() == 0) {
			params.height = 0;
		} else {
			int totalHeight = toScreenPx(bankAdapter.getCount() * 36);
			int dividerHeight = bankListView.getDividerHeight();

			params.height = totalHeight + (bankAdapter.getCount() - 1) * dividerHeight;
		}
		bankListView.setLayoutParams(params);

	}

	@Override
	public View createView() {

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tcl_upay_child_frame, null);

		View panel = inflater.inflate(R.layout.tcl_upay_support_bank, null);
		panel.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		layout.addView(panel);

		countryButton = (Button) layout.findViewById(R.id.tcl_support_bank_country);
		countryButtons[0] = countryButton;

		// The back button comes from IndexActivity and is shared; this call gives it the "返回"
		// label and routes its clicks to this panel.
		backButton = IndexActivity.backButton;
		backButton.setText("返回");
		backButton.setOnClickListener(this);
		countryButton.setOnClickListener(this);

		bankListView = (ListView) layout.findViewById(R.id.tcl_banks_country_lv);
		bankListViews[0] = bankListView;

		scrollView = (ScrollView) layout.findViewById(R.id.tcl_support_bank_scrollview);
		emptyView = layout.findViewById(R.id.tcl_banks_country_tv);

		scrollView.setScrollContainer(false);
		layout.setId(1314520);

		this.contentView = layout;

		return layout;
	}

	@Override
	public void onShow(Bundle data) {
		scrollView.smoothScrollTo(0, 0);
		// Needs a non-null Bundle; a missing "type" reads as 0 and shows the pay banks.
		pageType = data.getInt("type");
		if (pageType == 1) {
			showBanks(BankDataManager.getInstance().getBindBanks());

		} else {
			showBanks(BankDataManager.getInstance().getPayBanks());
		}
	}

	private static final class BankListHandler extends Handler {
		private SubBankPanel owner;

		BankListHandler(SubBankPanel panel) {
			super();
			this.owner = panel;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 1 reloads the bind-card banks and any other code reloads the pay banks.
			if (msg.what == 1) {
				owner.showBanks(BankDataManager.getInstance().getBindBanks());

			} else {
				owner.showBanks(BankDataManager.getInstance().getPayBanks());

			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tcl_exitpay1) {

			// Detaches the adapter when leaving so the old rows are not kept.
			bankListView.setAdapter(null);
			 bankAdapter = null;

			// 返回支付页面
			if (pageType == 0) {
				AuthpayStep1View _page = (AuthpayStep1View) ViewFactory.getView(context, viewFlipper, "AuthpayStep1View");
				_page.onShow(null);
				AuthpayStep1View.open(_page, "退出支付", true);
			} else {
				AddBankCardStep1View _page = (AddBankCardStep1View) ViewFactory.getView(context, viewFlipper, "AddBankCardStep1View");
				_page.onShow(null);
				AddBankCardStep1View.open(_page, "返回支付", true);
			}

			showPanel(getContentView());

		} else {

			// 国家
			if (v.getId() == R.id.tcl_support_bank_country) {
				if (selectedIndex == 0) {
					countryButtons[selectedIndex].setBackgroundResource(R.drawable.tcl_upay_subank_btn_off);
					bankListViews[selectedIndex].setVisibility(View.GONE);
					selectedIndex = -1;
					return;
				}
				selectedIndex = 0;
			}

			/** 国家列表 */
			if (countryButtons[0].equals(v)) {
				if (bankListViews[0].getVisibility() == View.VISIBLE) {
					bankListViews[0].setVisibility(View.GONE);
					countryButtons[0].setBackgroundResource(R.drawable.tcl_upay_subank_btn_off);
				} else {
					bankListViews[0].setVisibility(View.VISIBLE);
					countryButtons[0].setBackgroundResource(R.drawable.tcl_upay_subank_btn_on);
				}
			}
		}
	}

}
