/*
 * Connects the game to the GameAgent SDK for setup, payment, login, relogin and activity results,
 * using one shared instance. After either kind of SDK login succeeds, it shows a system message
 * and sends the SDK user id, channel id and token to the account center in one request segment.
 * When the SDK reports that no third-party login exists, it falls back to the game's own register
 * or login screens instead.
 */
package com.galvoria.loong.gateway;

import android.content.Context;
import android.content.Intent;

import com.talritia.loong.gamefunction.GameFunction;
import com.talritia.loong.meng.cmge.R;
import com.talritia.loong.ui.MessageDialogue;
import com.talritia.loong.ui.UIContainer;
import com.galvoria.loong.LoongActivity;
import com.galvoria.loong.common.CommonComponent;
import com.galvoria.loong.common.CommonData;
import com.galvoria.loong.common.Utilities;
import com.galvoria.loong.net.UWAPSegment;
import com.elberel.game.agent.GameAgent;
import com.elberel.game.agent.ILoginCallBack;
import com.elberel.game.agent.IPayCallBack;
import com.elberel.game.agent.YWUser;

import java.io.IOException;
import java.util.Map;

import javax.microedition.media.MediaManager;

public class GatewayHelper {
	private static GatewayHelper helper = null;
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static GatewayHelper getHelper()
	{
		if(helper == null)
		{
			helper = new GatewayHelper();
		}
		return helper;
	}

	/**
	 * Hands the Android context to the SDK's init.
	 */
	public void onCreate(Context context)
	{
		GameAgent.inst().init(context);
	}


	/**
	 * realMoney is passed straight to the pay call. The last string joins talritiaId and serverId
	 * with a comma. Both callbacks are empty, so a pay result has no effect here.
	 */
	public void requestPay(int realMoney)
	{
		GameAgent.inst().pay(LoongActivity.instance, String.valueOf(CommonData.account.serverId), realMoney, "天币", "天币", "购买天币", "购买天币", CommonData.account.talritiaId + "," + CommonData.account.serverId, new IPayCallBack() {
			@Override
			public void onSuccess(String suc_info) {

			}

			@Override
			public void onFail(String fail_info) {

			}
		});
	}


	public void requestLogin()
	{
		// onFail is empty, so a failed SDK login leaves the screen unchanged.
		GameAgent.inst().login(LoongActivity.instance, new ILoginCallBack() {
			@Override
			public void onFail(String failDesc) {

			}

			@Override
			public void onSuccess(YWUser user) {
				
				// The default destination is set to the account center before the segment is built
				// and sent.
				UWAPSegment.defaultDstId = CommonData.accountCenterId;
				String strSysMsg = Utilities.getLocalizeString(R.string.LogoFunction_sysMsg);
				MessageDialogue.openSystemMsg("",strSysMsg,null);
				// The three strings go in the order user id, channel id, token. An IOException
				// here ends the attempt with no request sent and no message shown.
				try {
					UWAPSegment segment = new UWAPSegment((byte) 0x10,(byte) 0x42);
					segment.writeString(user.getUserId());
					segment.writeString(user.getChannelId());
					segment.writeString(user.getToken());
					Utilities.sendRequest(segment);
				} catch (IOException e) {
				}
			}

			@Override
			public void onNo3rdLoginProvided() {
				Map<String, String> loginData = CommonData.getLoginData();
				// With no saved login name, the register form is pushed; otherwise the saved name
				// and password are used to log in at once.
				if(loginData.get("loginname") == null) {
					UIContainer ui = CommonComponent.getUIPanel().createFromFile("frmRegisterNew", "ui_registerNew");
					CommonComponent.getUIPanel().pushUI(ui);
				}
				else{
					GameFunction.getLogo().requestLogin(loginData.get("loginname"),
							loginData.get("password"));
				}
				// The sound plays on both branches.
				MediaManager.getInstance().playSound(0, 0);
			}
		});
	}


	public void requestRelogin()
	{
		// Success handling matches requestLogin.
		GameAgent.inst().relogin(LoongActivity.instance, new ILoginCallBack() {
			@Override
			public void onFail(String failDesc) {

			}

			@Override
			public void onSuccess(YWUser user) {

				UWAPSegment.defaultDstId = CommonData.accountCenterId;
				String strSysMsg = Utilities.getLocalizeString(R.string.LogoFunction_sysMsg);
				MessageDialogue.openSystemMsg("",strSysMsg,null);
				try {
					UWAPSegment segment = new UWAPSegment((byte) 0x10,(byte) 0x42);
					segment.writeString(user.getUserId());
					segment.writeString(user.getChannelId());
					segment.writeString(user.getToken());
					Utilities.sendRequest(segment);
				} catch (IOException e) {
				}
			}

			@Override
			public void onNo3rdLoginProvided() {
				// Unlike requestLogin, this always opens the plain login form, even when saved
				// credentials exist.
				UIContainer ui = CommonComponent.getUIPanel().createFromFile("frmLogin", "ui_login");
				CommonComponent.getUIPanel().pushUI(ui);
				MediaManager.getInstance().playSound(0, 0);

			}
		});
	}

	/**
	 * Forwards results to the SDK together with the running activity, so SDK screens can finish
	 * their flows.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GameAgent.inst().onActivityResult(LoongActivity.instance, requestCode, resultCode, data);
	}
}
