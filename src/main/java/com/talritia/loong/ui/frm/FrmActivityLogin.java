package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.galvoria.loong.common.Utilities;

/**
 * 连续登录：the prizes for days of logging in one after another (activity sole 11). A tier's need and
 * the progress are days.
 */
public class FrmActivityLogin extends FrmActivityPrize {

	public static FrmActivityLogin instance;

	public FrmActivityLogin() {
		super(ActivityJoinData.getPrizeContinuationData(), R.array.FrmActivityPrize_state);
		instance = this;
	}

	protected String getProgressText(int progress) {
		return Utilities.getLocalizeString(R.string.FrmActivityLogin_progress, String.valueOf(progress));
	}

	protected String getNeedText(Tier tier) {
		return Utilities.getLocalizeString(R.string.FrmActivityLogin_need, String.valueOf(tier.need));
	}

	protected void closed() {
		super.closed();
		if (instance == this)
			instance = null;
	}
}
