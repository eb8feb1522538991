package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;

/**
 * 累计充值：the prizes for the charges added up during the activity (activity sole 14). A tier's need
 * and the progress are 天币 charged in all.
 */
public class FrmActivityAddUpPay extends FrmActivityPrize {

	public static FrmActivityAddUpPay instance;

	public FrmActivityAddUpPay() {
		super(ActivityJoinData.getAccumulativeTopUpData(), R.array.FrmActivityPrize_state, R.string.FrmActivityAddUpPay_progress,
				R.string.FrmActivityAddUpPay_need);
		// Holds the last window opened. closed clears it only while it is still this window.
		instance = this;
	}

	protected void closed() {
		super.closed();
		// If a newer window has replaced instance, it is left as it is.
		if (instance == this)
			instance = null;
	}
}
