package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;
import com.talritia.loong.ui.frm.data.ActivityJoinData.Tier;
import com.galvoria.loong.common.Utilities;

/**
 * 冲级奖励：the prizes for the levels reached (activity sole 12). A tier's need and the progress are
 * levels.
 */
public class FrmActivityLevel extends FrmActivityPrize {

	public static FrmActivityLevel instance;

	public FrmActivityLevel() {
		super(ActivityJoinData.getPrizeUpLevelData(), R.array.FrmActivityPrize_state);
		instance = this;
	}

	protected String getProgressText(int progress) {
		return Utilities.getLocalizeString(R.string.FrmActivityLevel_progress, String.valueOf(progress));
	}

	protected String getNeedText(Tier tier) {
		return Utilities.getLocalizeString(R.string.FrmActivityLevel_need, String.valueOf(tier.need));
	}

	protected void closed() {
		super.closed();
		if (instance == this)
			instance = null;
	}
}
