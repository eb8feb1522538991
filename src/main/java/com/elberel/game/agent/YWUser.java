/*
 * Holds a user id, channel id and token, all set by the constructor; only the user id can be
 * changed afterwards, through its setter.
 */
package com.elberel.game.agent;

/**
 * 渠道登录后的用户信息
 */
public class YWUser {

	private String userId;
	private String channelId;
	private String token;

	public YWUser(String userId, String channelId, String token) {
		this.userId = userId;
		this.channelId = channelId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getToken() {
		return token;
	}
}
