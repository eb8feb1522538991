/*
 * Base for channel agents. It supplies empty lifecycle hooks and returns false for third-party
 * login and for updates. init reads the channel id and optional server URLs from the app's
 * manifest meta-data. Subclasses still implement login, relogin and pay.
 */
package com.elberel.game.agent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public abstract class AbstractGameAgentImpl implements IGameAgent {
	
	private String channelId;

	@Override
	public String getChannelId() {
		return channelId;
	}

	@Override
	public boolean is3rdLoginSupported() {
		return false;
	}

	@Override
	public boolean init(Context context) {
		//初始化channelId
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager()
			.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				// getChannelId returns null until init has run, and also when CHANNEL_CODE is
				// absent.
				channelId = bundle.getString("CHANNEL_CODE");
				Log.d("YWGA","" + channelId);	
				// These keys overwrite GameAgent's static URLs for every later request; a missing
				// key keeps the built-in default.
				if (bundle.getString("URL_GEN_ORDERNO") != null)
					GameAgent.URL_GEN_ORDERNO = bundle.getString("URL_GEN_ORDERNO");
				if (bundle.getString("URL_GEN_USERID") != null)
					GameAgent.URL_GEN_USERID = bundle.getString("URL_GEN_USERID");
				// true only means the meta-data bundle existed, even without CHANNEL_CODE; a
				// missing bundle or package name returns false.
				return true;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onActivityCreate(Context context) {
	}

	@Override
	public void onActivityResume(Context context) {
	}

	@Override
	public void onActivityPause(Context context) {
	}

	@Override
	public void onActivityDestroy(Context context) {
	}

	@Override
	public void onProgramExit(Context context) {
	}

	@Override
	public boolean checkUpdate(Context context){
		return false;
	}

	@Override
	public void inserver(int srv){
	}

	@Override
	public void setRoleInfo(Bundle roleInfo){
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}
}
