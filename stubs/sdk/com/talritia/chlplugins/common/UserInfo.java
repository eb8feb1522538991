/*
 * Stand-in for the channel plugin's (sign-in service) user: the signed-in user id and its token.
 */
package com.talritia.chlplugins.common;

public class UserInfo {

	private final String userId;
	private final String token;

	public UserInfo(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
