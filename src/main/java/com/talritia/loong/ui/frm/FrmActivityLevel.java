package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;

/**
 * 冲级奖励：the prizes for the levels reached (activity sole 12). A tier's need and the progress are
 * levels.
 */
public class FrmActivityLevel extends FrmActivityPrize {

	public static FrmActivityLevel instance;

	public FrmActivityLevel() {
		super(ActivityJoinData.getPrizeUpLevelData(), R.array.FrmActivityPrize_state, R.string.FrmActivityLevel_progress,
				R.string.FrmActivityLevel_need);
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
