/*
 * Plain data holder for one player's login identity: user, platform, server and session ids, plus
 * login name and password.
 */
package com.galvoria.loong.common.data;

public class AccountInfo {
	/**
	 * 玩家账号
	 */
	public long userID;

	/**
	 * 平台账号ID
	 */
	public long talritiaId;

	/**
	 * 服务器ID
	 */
	public int serverId;

	/**
	 * sessionID
	 */
	public int sessionId;

	/**
	 * 用户登录用的用户名
	 */
	public String name;

	/**
	 * 用户登录用的密码
	 */
	public String password;

}
