package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.elberel.game.agent.GameAgent;
import com.elberel.game.agent.IPayCallBack;

/**
 * 天币商店 of the China Mobile builds (ACCMCC here, ACCMM in FrmCmccMMShop), which FrmVIPUI's charge
 * button opens in place of a charge list: one row per pack, its price in yuan and the 天币 it gives
 * (ten a yuan, as FrmVIPUI counts). Buying a pack, once confirmed, goes to the game agent's
 * billing (GameAgent.pay, with talritiaId,serverId for the server to check the payment); the
 * server credits the 天币 when billing tells it, so the window only says how the payment ended.
 * Form frmCmccShop; no server messages.
 */
public class FrmCmccShop extends FrmWindow {

	/**
	 * Prices in yuan, one row each, in this order. A pack gives ten times its price in 天币, so 30
	 * gives 300.
	 */
	private static final int[] PRICES = { 30, 20, 10, 5, 2, 1 };

	public FrmCmccShop() {
		loadForm("frmCmccShop", "vip_charge_title");

		initList();

		show();
	}

	private void initList() {
		ListPanel lstShop = (ListPanel) con.findWidget("lstShop");
		new ListProvider() {
			protected void tapped(int row) {
				// The price is final so that the confirm Runnable can use it.
				final int price = PRICES[row];
				confirm(Utilities.getLocalizeString(R.string.FrmCmccShop_confirm, String.valueOf(price), String.valueOf(price * 10)),
						new Runnable() {
							public void run() {
								pay(price);
							}
						});
			}

			public int getColumnCount() {
				return PRICES.length;
			}

			public String getTitle(int column) {
				return Utilities.getLocalizeString(R.string.FrmCmccShop_item, String.valueOf(PRICES[column]),
						"<cffff00>" + PRICES[column] * 10 + "</c>");
			}

			public int getImageColumnWidth() {
				return 40;
			}
		}.attach(lstShop);
		lstShop.refresh();
	}

	/**
	 * The order number is left to the billing service (""); the product is named by the 天币 it
	 * gives.
	 */
	private void pay(int price) {
		String product = Utilities.getLocalizeString(R.string.FrmCmccShop_product, String.valueOf(price * 10));
		// The price goes to billing in yuan, not in 天币.
		GameAgent.inst().pay(LoongActivity.instance, "", price,
				CommonData.account.talritiaId + "," + CommonData.account.serverId, CommonData.player.name,
				String.valueOf(CommonData.player.id), product, product, new IPayCallBack() {
					public void onSuccess(String suc_info) {
						// A success only tells the player; the 天币 arrive when the server credits
						// them.
						MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmCmccShop_ok), null);
					}

					public void onFail(String fail_info) {
						// The billing service's fail text is shown as given.
						MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmCmccShop_fail, fail_info), null);
					}
				});
	}
}
