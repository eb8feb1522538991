/*
 * Stand-in for the channel SDK's game agent (sign-in and billing service). No third-party
 * SDK is bundled here: login and relogin report that no third-party login is provided, and
 * every payment fails as unpaid. The other calls are AbstractGameAgentImpl's.
 */
package com.elberel.game.agent.impl;

import android.content.Context;

import com.elberel.game.agent.AbstractGameAgentImpl;
import com.elberel.game.agent.ILoginCallBack;
import com.elberel.game.agent.IPayCallBack;

public class YWGameAgent extends AbstractGameAgentImpl {

	@Override
	public void login(Context context, final ILoginCallBack callBack) {
		callBack.onNo3rdLoginProvided();
	}

	@Override
	public void relogin(Context context, final ILoginCallBack callBack) {
		callBack.onNo3rdLoginProvided();
	}

	@Override
	public void pay(Context context, String orderNo, int price, String callBackInfo, String roleName, String roleId,
			String productName, String productDesc, final IPayCallBack callBack) {
		callBack.onFail("unpaid");
	}
}
