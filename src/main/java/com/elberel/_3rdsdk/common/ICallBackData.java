/*
 * Read access to a callback record, plus encode to its string form.
 */
package com.elberel._3rdsdk.common;

public interface ICallBackData {

	String getChannelId();
	String getGameName();
	String getCallBackInfo();
	String encode();
}
