package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.galvoria.loong.common.Utilities;

/**
 * 单笔充值：the prizes for one charge of a size (activity sole 13). A tier's need and the progress are
 * 天币 charged at once (the largest single charge).
 */
public class FrmActivityPay extends FrmActivityPrize {

	public static FrmActivityPay instance;

	public FrmActivityPay() {
		super(ActivityJoinData.getPrizeOnceData(), R.array.FrmActivityPrize_state);
		instance = this;
	}

	protected String getProgressText(int progress) {
		return Utilities.getLocalizeString(R.string.FrmActivityPay_progress, String.valueOf(progress));
	}

	protected String getNeedText(Tier tier) {
		return Utilities.getLocalizeString(R.string.FrmActivityPay_need, String.valueOf(tier.need));
	}

	protected void closed() {
		super.closed();
		if (instance == this)
			instance = null;
	}
}
