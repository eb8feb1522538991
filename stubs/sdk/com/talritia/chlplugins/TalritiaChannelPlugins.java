/*
 * Stand-in for the channel plugin (sign-in service). login signs in the user named by the
 * system property chlplugins.user (default "player"), with the token in chlplugins.token
 * (default "123456"), and reports it through onSuccess; relogin hands the choice of account
 * back to the game (onSelfLogin). The lifecycle calls do nothing.
 */
package com.talritia.chlplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talritia.chlplugins.common.UserInfo;

public class TalritiaChannelPlugins {

	private static TalritiaChannelPlugins inst;

	private UserInfo user;

	public static TalritiaChannelPlugins inst() {
		if (inst == null) {
			inst = new TalritiaChannelPlugins();
		}
		return inst;
	}

	public boolean isLogin() {
		return user != null;
	}

	public void login(Context context, IPluginsCallback callback) {
		user = new UserInfo(System.getProperty("chlplugins.user", "player"),
				System.getProperty("chlplugins.token", "123456"));
		callback.onSuccess(user);
	}

	public void relogin(Context context, IPluginsCallback callback) {
		callback.onSelfLogin();
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestory(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
