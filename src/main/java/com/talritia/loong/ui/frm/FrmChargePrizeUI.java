package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.frm.data.ChargePrize;
import com.talritia.loong.ui.widget.ListPanel;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.IMessageHandler;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;

/**
 * 充值奖励：the charge rebates (CommonData.getChargePrizes, pushed by 48/67), one row per tier with
 * the total charge it needs, what it gives and its state: not reached while the player's total
 * charge is below it, to collect, collected; the same rule as CommonData.getCanGetPrizeCount, the
 * badge on FrmVIPUI's button that opens this window. Tapping a tier to collect sends it.
 * <pre>
 * 48/68 int chargeAmt                                 collect the tier
 * 48/69 int chargeAmt, byte result (0 done), String msg
 * </pre>
 * The server sends the list again (48/67, which CommonProcessor stores) before 48/69, so the rows
 * are redrawn from it. Form frmChargePrize. Event 255 (any way the window closes) unregisters it.
 */
public class FrmChargePrizeUI extends FrmWindow implements IMessageHandler {

	private ListPanel prizeList;
	/**
	 * A field initializer runs before the constructor body, so the names are ready before initList
	 * draws any row.
	 */
	private String[] stateNames = LoongActivity.instance.getResources().getStringArray(R.array.FrmActivityPrize_state);

	public FrmChargePrizeUI() {
		loadForm("frmChargePrize", "charge_prize_title");
		prizeList = (ListPanel) con.findWidget("prizeList");

		initList();
		refresh();

		show();
	}

	/** 0 not reached, 1 to collect, 2 collected. */
	private int getState(ChargePrize cp) {
		// Any nonzero state from the server counts as collected, whatever the player's total
		// charge.
		if (cp.getState() != 0)
			return 2;
		// A tier is reached once the total is at least its amount. With a total of 100, tiers of
		// 100 and below can be collected.
		return cp.getChargeAmt() <= CommonData.player.totalCharge ? 1 : 0;
	}

	private void initList() {
		new ListProvider() {
			protected void tapped(int row) {
				ChargePrize cp = CommonData.getChargePrizes().get(row);
				if (getState(cp) == 1) {
					MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmChargePrizeUI_get), null);
					Utilities.sendRequest((byte) 48, (byte) 68, cp.getChargeAmt());
				}
			}

			public int getColumnCount() {
				return CommonData.getChargePrizes().size();
			}

			public String getTitle(int column) {
				ChargePrize cp = CommonData.getChargePrizes().get(column);
				int state = getState(cp);
				return "<cffff00>" + Utilities.getLocalizeString(R.string.FrmChargePrizeUI_need, String.valueOf(cp.getChargeAmt()))
						+ "</c>  " + cp.getPrize() + "  <c" + (state == 1 ? "00ff00>" : "9d9d9d>") + stateNames[state] + "</c>";
			}

			public Object getDataObject(int column) {
				return CommonData.getChargePrizes().get(column);
			}
		}.attach(prizeList);
	}

	private void refresh() {
		con.findWidget("cTextCharge").setTitle(
				Utilities.getLocalizeString(R.string.FrmChargePrizeUI_total, String.valueOf(CommonData.player.totalCharge)));
		prizeList.refresh();
	}

	public boolean handleSegment(UWAPSegment segment) {
		if (segment.mainType == 48 && segment.subType == 69) {
			// The echoed chargeAmt is read only to get past it. The rows come from the list 48/67
			// already stored.
			segment.readInt();
			byte result = segment.readByte();
			String msg = segment.readString();
			// The total charge label is redrawn along with the rows.
			refresh();
			CommonComponent.getUIPanel().clearMessageDialogue();
			if (result == 0)
				MessageDialogue.openInfo("", Utilities.getLocalizeString(R.string.FrmActivityLogin_ok), null);
			else
				MessageDialogue.openInfo("", msg, null);
			return true;
		}
		return false;
	}
}
