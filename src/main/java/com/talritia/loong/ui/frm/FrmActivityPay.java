package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;

/**
 * 单笔充值：the prizes for one charge of a size (activity sole 13). A tier's need and the progress are
 * 天币 charged at once (the largest single charge).
 */
public class FrmActivityPay extends FrmActivityPrize {

	public static FrmActivityPay instance;

	public FrmActivityPay() {
		super(ActivityJoinData.getPrizeOnceData(), R.array.FrmActivityPrize_state, R.string.FrmActivityPay_progress,
				R.string.FrmActivityPay_need);
		instance = this;
	}

	protected void closed() {
		super.closed();
		// Another window may have taken instance since; it is cleared only while it still points
		// here, so that newer window stays reachable.
		if (instance == this)
			instance = null;
	}
}
