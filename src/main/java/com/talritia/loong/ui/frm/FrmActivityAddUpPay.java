package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.galvoria.loong.common.Utilities;

/**
 * 累计充值：the prizes for the charges added up during the activity (activity sole 14). A tier's need
 * and the progress are 天币 charged in all.
 */
public class FrmActivityAddUpPay extends FrmActivityPrize {

	public static FrmActivityAddUpPay instance;

	public FrmActivityAddUpPay() {
		super(ActivityJoinData.getAccumulativeTopUpData(), R.array.FrmActivityPrize_state);
		instance = this;
	}

	protected String getProgressText(int progress) {
		return Utilities.getLocalizeString(R.string.FrmActivityAddUpPay_progress, String.valueOf(progress));
	}

	protected String getNeedText(Tier tier) {
		return Utilities.getLocalizeString(R.string.FrmActivityAddUpPay_need, String.valueOf(tier.need));
	}

	protected void closed() {
		super.closed();
		if (instance == this)
			instance = null;
	}
}
