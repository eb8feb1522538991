package com.talritia.loong.ui.frm;

import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.frm.data.ActivityJoinData;

/**
 * 连续登录：the prizes for days of logging in one after another (activity sole 11). A tier's need and
 * the progress are days.
 */
public class FrmActivityLogin extends FrmActivityPrize {

	public static FrmActivityLogin instance;

	public FrmActivityLogin() {
		super(ActivityJoinData.getPrizeContinuationData(), R.array.FrmActivityPrize_state, R.string.FrmActivityLogin_progress,
				R.string.FrmActivityLogin_need);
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
