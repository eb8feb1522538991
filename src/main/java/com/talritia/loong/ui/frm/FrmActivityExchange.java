package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.galvoria.loong.common.Utilities;

/**
 * 兑换活动：the exchanges of the exchange activity (sole 21). Each tier takes its costs and gives its
 * items; its need is how many more times it can be made, its state 0 while the player lacks the
 * costs, 1 when it can be made, 2 when no more times are left. An exchange is confirmed first and
 * sent as a claim (124/4) of the activity CommonProcessor last saw with sole 21
 * (activityExchangeID).
 */
public class FrmActivityExchange extends FrmActivityPrize {

	public static FrmActivityExchange instance;

	/**
	 * Static, so the value outlives any window; getActivityId reads it when a claim is sent.
	 */
	public static int activityExchangeID;

	public FrmActivityExchange() {
		// The progress string is 0 because getProgressText is overridden to show a fixed text.
		super(ActivityJoinData.getExchangeData(), R.array.FrmActivityExchange_state, 0, R.string.FrmActivityExchange_need);
		instance = this;
	}

	protected String getProgressText(int progress) {
		// The progress number is not shown.
		return Utilities.getLocalizeString(R.string.FrmActivityExchange_progress);
	}

	/** A row: the costs, what they turn into, then the times left. */
	protected String getTierText(Tier tier) {
		return getItemsText(tier.costs) + " " + Utilities.getLocalizeString(R.string.FrmActivityExchange_to) + " "
				+ getItemsText(tier.items) + "  <cffff00>" + getNeedText(tier) + "</c>";
	}

	protected int getActivityId() {
		return activityExchangeID;
	}

	/**
	 * Nothing is sent unless the player confirms.
	 */
	protected void claim(final Tier tier) {
		confirm(Utilities.getLocalizeString(R.string.FrmActivityExchange_confirm, getItemsText(tier.costs), getItemsText(tier.items)),
				new Runnable() {
					public void run() {
						// The note is opened before sendClaim is called.
						MessageDialogue.openSystemMsg("", Utilities.getLocalizeString(R.string.FrmActivityExchange_go), null);
						sendClaim(tier);
					}
				});
	}

	protected String getResultText(boolean done) {
		return Utilities.getLocalizeString(done ? R.string.FrmActivityExchange_ok : R.string.FrmActivityExchange_fail);
	}

	protected void closed() {
		super.closed();
		// If a newer window has replaced instance, it is left as it is.
		if (instance == this)
			instance = null;
	}
}
