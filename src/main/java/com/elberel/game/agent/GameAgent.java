/*
 * Static entry point for the SDK. inst lazily builds the single agent through GameAgentFactory.
 * The other methods ask a backend over HTTP for an order number or a new user id. genOrderNo
 * blocks its caller, while the InTask variants run on an AsyncTask and report to a listener on the
 * UI thread, with at most one task of each kind tracked in a static field.
 */
package com.elberel.game.agent;

import android.os.AsyncTask;

import com.welvilio.common.http.DirectHttpUtil;
import com.elberel._3rdsdk.common.CallBackData;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GameAgent {

	// 地址可由meta-data URL_GEN_ORDERNO/URL_GEN_USERID改写(AbstractGameAgentImpl.init)
	static String URL_GEN_ORDERNO = "http://203.0.113.10:18201/support/game/create_order_no";
	static String URL_GEN_USERID = "http://203.0.113.10:18001/loginproxy/game/support/userid_gen";
	
	private static IGameAgent _inst;

	/**
	 * 取得SDK的单句柄
	 */
	public static IGameAgent inst() {
		if (_inst == null) {
			_inst = GameAgentFactory.getDefaultAgent();
		}
		return _inst;
	}

	/**
	 * Runs on the calling thread and returns DirectHttpUtil's response; the three values are
	 * URL-encoded with the platform default charset.
	 */
	public static String genOrderNo(String channelid, String userid,
			String callbackinfo) {
		String url = URL_GEN_ORDERNO + "?channelid="
				+ URLEncoder.encode(channelid) + "&userid="
				+ URLEncoder.encode(userid) + "&callbackinfo="
				+ URLEncoder.encode(callbackinfo);
				
		return DirectHttpUtil.getResponse(url);
	}
	
	public interface OnGenOrderNoFinish {
		void onFinish(int code, String orderno);
	}

	public interface OnGenUseridFinish {
		void onFinish(int err, YWUser user);
	}	
	private static TaskGenOrderNo taskGenOrderNo;
	public static void genOrderNoInTask(String channelid, String userid, String callbackinfo, OnGenOrderNoFinish onfinish ) {
		// A call made while the previous task is RUNNING is dropped, and its listener is never
		// called.
		if( taskGenOrderNo==null || !taskGenOrderNo.getStatus().equals(AsyncTask.Status.RUNNING) ) {
			taskGenOrderNo = new TaskGenOrderNo();
			taskGenOrderNo.onfinish = onfinish;
			taskGenOrderNo.execute( new String[]{channelid, userid, callbackinfo} );	
		}
	}
	public static void genUseridInTask(YWUser user, OnGenUseridFinish onfinish) {
		// Same one-at-a-time rule; user is kept on the task so onPostExecute can update that same
		// object.
		if( taskGenUserid==null || !taskGenUserid.getStatus().equals(AsyncTask.Status.RUNNING) ) {
			taskGenUserid = new TaskGenUserid();
			taskGenUserid.onfinish = onfinish;
			taskGenUserid.user = user;
			taskGenUserid.execute( new YWUser[]{user} );
		}
	}
	
	private static TaskGenUserid taskGenUserid;
	
	private static class TaskGenOrderNo extends AsyncTask<String, Integer, String> {

		public OnGenOrderNoFinish onfinish;
		@Override
		protected String doInBackground(String... params) {
			String channelid = params[0];
			String userid = params[1]; 
			String callbackinfo = params[2]; 
			String url = URL_GEN_ORDERNO + "?channelid="
					+ URLEncoder.encode(channelid) + "&userid="
					+ URLEncoder.encode(userid) + "&callbackinfo="
					+ URLEncoder.encode(callbackinfo);
					
			return DirectHttpUtil.getResponse(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// Clearing the slot before the callback lets the listener start a new request. code is
			// 0 for any non-null response and -1 otherwise.
			taskGenOrderNo = null;
			if (onfinish!=null)
				onfinish.onFinish(result != null ? 0 : -1, result);
		}

	}
	private static class TaskGenUserid extends AsyncTask<YWUser, Integer, String> {

		public OnGenUseridFinish onfinish;
		public YWUser user;
		@Override
		protected String doInBackground(YWUser... params) {
			YWUser tuser = params[0];
			
			String url = URL_GEN_USERID + "?channelid="
					+ URLEncoder.encode(tuser.getChannelId()) + "&userid="
					+ URLEncoder.encode(tuser.getUserId());
					
			return DirectHttpUtil.getResponse(url);
		}

		@Override
		protected void onPostExecute(String result) {
			// err stays -1 when the response is null, is not JSON or has no err. Only err 0
			// replaces the user id, and the same user object goes to the listener either way.
			int err = -1;
			try {
				JSONObject jo = new JSONObject(result);
				err = jo.getInt("err");
				if( err==0 ) {
					String newuserid = jo.getString("newuserid");
					this.user.setUserId(newuserid);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			taskGenUserid = null;
			if (onfinish!=null) {
				onfinish.onFinish(err, user);
			}
		}

	}
	
	public static String encodeCallBack(String ver, String gameName, String channelId, String sdkCallBack, String callBackInfo) {
		CallBackData cd = new CallBackData();
		cd.callBackInfo = callBackInfo;
		cd.channelId = channelId;
		cd.gameName = gameName;
		cd.sdkCallBack = sdkCallBack;
		// The record is always written as version 1, the only version CallBackDataFactory decodes.
		cd.ver = 1;
		
		return cd.encode();
	}
	
}
