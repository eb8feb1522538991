/*
 * Stand-in for the TalkingData game analytics account: it records nothing.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {

	public static TDGAAccount setAccount(String accountId) {
		return new TDGAAccount();
	}

	public void setAccountName(String name) {
	}

	public void setGameServer(String server) {
	}
}
