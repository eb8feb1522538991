/*
 * Holds a game callback record and converts it to one separator-joined string and back. encode
 * writes version, game name, channel id, SDK callback and callback info in that order, and decode
 * reads the same positions. The separator is copied from CallBackDataFactory.sepchar when this
 * class loads, so both sides use the same character.
 */
package com.elberel._3rdsdk.common;

public class CallBackData implements ICallBackData {

	public int ver;
	public static char sepchar = CallBackDataFactory.sepchar;
	public String channelId = "";
	public String gameName = "";
	public String callBackInfo = "";
	public String sdkCallBack = "";
	
	/**
	 * @return the version
	 */
	public int getVer() {
		return ver;
	}
	@Override
	public String getChannelId() {
		return channelId;
	}
	@Override
	public String getGameName() {
		return gameName;
	}
	@Override
	public String getCallBackInfo() {
		return callBackInfo;
	}
	
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append(":ver:");
		sb.append(ver);
		sb.append(":gamename:");
		sb.append(gameName);
		sb.append(":callBackInfo:");
		sb.append(callBackInfo);
		
		return sb.toString();
	}
	@Override
	public String encode() {
		StringBuffer sb = new StringBuffer();
		sb.append(ver);
		sb.append(sepchar);
		sb.append(gameName);
		sb.append(sepchar);
		sb.append(channelId);
		sb.append(sepchar);
		sb.append(sdkCallBack);
		sb.append(sepchar);
		sb.append(callBackInfo);

		return sb.toString();
	}
	public static ICallBackData decode(String extraInfo) {
		// The -1 limit keeps trailing empty fields, so empty values survive the round trip; fewer
		// than five fields makes the array reads below throw.
		String[] sa = extraInfo.split(sepchar+"", -1);
		CallBackData cd = new CallBackData();
		cd.ver = Integer.parseInt(sa[0]);
		cd.gameName = sa[1];
		cd.channelId = sa[2];
		cd.sdkCallBack = sa[3];
		cd.callBackInfo = sa[4];
		
		// callBackInfo is the last field, so it may itself contain the separator: every piece
		// after the fifth is joined back on, e.g. "1,g,c,s,a,b" gives callBackInfo "a,b".
		for(int i=5; i<sa.length; i++) {
			cd.callBackInfo += sepchar;
			cd.callBackInfo += sa[i];
		}		
		return cd;
	}
	
}
