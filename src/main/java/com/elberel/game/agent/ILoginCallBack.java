package com.elberel.game.agent;

/**
 * Receives the outcome of IGameAgent.login and relogin.
 */
public interface ILoginCallBack {
	/**
	 * 登录成功
	 * 
	 * @param user
	 */
	void onSuccess(YWUser user);

	/**
	 * 登录失败
	 * 
	 * @param failmessage
	 */
	void onFail(String failmessage);
	
	void onNo3rdLoginProvided();
}
