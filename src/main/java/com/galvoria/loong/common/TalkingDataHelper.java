package com.galvoria.loong.common;

import android.app.Activity;

import com.tendcloud.tenddata.TDGAAccount;

/**
 * Sends the game's analytics events to TalkingData. The account (the talritia id and login
 * name) and the game server are handed to TDGAAccount; the SDK here records nothing, so the
 * other events, the charge and consume records and the session calls send nothing.
 */
public class TalkingDataHelper
{

	/**
	 * Created when the class loads. getHelper always returns this one instance.
	 */
	private static TalkingDataHelper helper = new TalkingDataHelper();

	public static TalkingDataHelper getHelper()
	{
		return helper;
	}

	public void refreshTDAccount(long talritiaId, String name)
	{
		// refreshGameServer writes to the account stored here, so this call has to come first.
		CommonData.tdAccount = TDGAAccount.setAccount(String.valueOf(talritiaId));
		CommonData.tdAccount.setAccountName(name);
	}

	public void refreshGameServer(int serverId, String name)
	{
		// Only the name reaches the SDK. serverId is not used.
		CommonData.tdAccount.setGameServer(name);
	}

	public void onPause(Activity activity)
	{
	}

	public void onResume(Activity activity)
	{
	}

	public void event_inotgame_pressScreen()
	{
	}

	public void event_inotgame_preLogin()
	{
	}

	public void event_inotgame_loginpressed()
	{
	}

	public void event_inotgame_loginok()
	{
	}

	public void event_inotgame_enterhome()
	{
	}

	public void action_charge(String orderId, String channel, int currency, int virtual)
	{
	}

	public void consume(String item, int amount)
	{
	}

	public void consume_farm_money_clearcd(int cost)
	{
	}

	public void consume_refining_smelting(int lockCount)
	{
	}

	public void consume_refining_active(int index)
	{
	}
}
