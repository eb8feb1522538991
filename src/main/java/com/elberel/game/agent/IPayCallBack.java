/*
 * Result listener for IGameAgent.pay, given a message on success or failure.
 */
package com.elberel.game.agent;

/**
 * 支付回调函数
 */
public interface IPayCallBack {
	
	void onSuccess(String message);
	
	void onFail(String message);
}
