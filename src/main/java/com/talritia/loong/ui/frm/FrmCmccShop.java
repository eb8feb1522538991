package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.MsgButtonHandler;
import com.talritia.loong.ui.UIContainer;
import com.talritia.loong.ui.widget.ContentProvider;
import com.talritia.loong.ui.widget.Event;
import com.talritia.loong.ui.widget.EventHandler;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.image.ImageSet;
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
public class FrmCmccShop {

	private static final int[] PRICES = { 30, 20, 10, 5, 2, 1 };

	private UIContainer con;

	public FrmCmccShop() {
		byte[] framData = CommonComponent.getUIPanel().loadForm("frmCmccShop");
		con = CommonComponent.getUIPanel().createFromFile(framData, null, null);
		con.findWidget("btnTitleText").setbackgroudImage("vip_charge_title");

		initClose();
		initList();

		CommonComponent.getUIPanel().pushUI(con);
	}

	private void initClose() {
		con.findWidget("btnClose").setbackgroudImage("cha");
		con.findWidget("btnClose").addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				switch (e.event) {
				case 3:
					con.close();
					break;
				case 32768:
					con.findWidget("btnClose").setbackgroudImage("cha_anxia");
					break;
				case 32769:
					con.findWidget("btnClose").setbackgroudImage("cha");
					break;
				}
				return false;
			}
		});
	}

	private void initList() {
		ListPanel lstShop = (ListPanel) con.findWidget("lstShop");
		lstShop.addEventHandler(new EventHandler() {
			public boolean handleEvent(Event e) {
				if (e.event == 8) {
					// eventX is one-based in a ListPanel.
					confirm(PRICES[e.param.eventX - 1]);
					return true;
				}
				return false;
			}
		});
		lstShop.setContentProvider(new ContentProvider() {
			public int getColumnCount() {
				return PRICES.length;
			}

			public String getTitle(int column) {
				return Utilities.getLocalizeString(R.string.FrmCmccShop_item, String.valueOf(PRICES[column]),
						"<cffff00>" + PRICES[column] * 10 + "</c>");
			}

			public int getTitleColor(int column) {
				return 0xffffff;
			}

			public String getSubTitle1(int column) {
				return null;
			}

			public String getSubTitle2(int column) {
				return null;
			}

			public String getValue(int column) {
				return null;
			}

			public Object getDataObject(int column) {
				return null;
			}

			public ImageSet getImage(int column) {
				return null;
			}

			public int getImageColumnWidth() {
				return 40;
			}

			public Object[] getFrontImage(int column) {
				return null;
			}

			public Object[] getRankImage(int column) {
				return null;
			}

			public String getPlayerName(int column) {
				return null;
			}

			public String getPlayerLevel(int column) {
				return null;
			}
		});
		lstShop.refresh();
	}

	private void confirm(final int price) {
		MessageDialogue md = new MessageDialogue("", Utilities.getLocalizeString(R.string.FrmCmccShop_confirm,
				String.valueOf(price), String.valueOf(price * 10)), true,
				MessageDialogue.MSG_BUTTON_OK | MessageDialogue.MSG_BUTTON_CANCEL, null);
		md.adjustPosition();
		md.setButtonHandler(new MsgButtonHandler() {
			public void buttonPressed(int button) {
				if (button == MessageDialogue.MSG_BUTTON_OK)
					pay(price);
			}
		});
		CommonComponent.getUIPanel().pushMessageDialog(md);
	}

	/**
	 * The order number is left to the billing service (""); the product is named by the 天币 it
	 * gives.
	 */
	private void pay(int price) {
		String product = Utilities.getLocalizeString(R.string.FrmCmccShop_product, String.valueOf(price * 10));
		GameAgent.inst().pay(LoongActivity.instance, "", price,
				CommonData.account.talritiaId + "," + CommonData.account.serverId, CommonData.player.name,
				String.valueOf(CommonData.player.id), product, product, new IPayCallBack() {
					public void onSuccess(String suc_info) {
						MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmCmccShop_ok), null);
					}

					public void onFail(String fail_info) {
						MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmCmccShop_fail, fail_info), null);
					}
				});
	}
}
