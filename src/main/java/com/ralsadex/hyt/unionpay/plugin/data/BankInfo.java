/*
 * Immutable holder for one bank's name and its credit and debit card flags, kept as the strings
 * the bank lists carry.
 */
package com.ralsadex.hyt.unionpay.plugin.data;

/**
 * 一家银行：名称，是否支持信用卡、借记卡（"1" 支持，"0" 不支持）。
 */
public final class BankInfo {
	private String panBank;
	private String creditCard;
	private String debitCard;

	public BankInfo(String panBank, String creditCard, String debitCard) {
		this.panBank = panBank;
		this.creditCard = creditCard;
		this.debitCard = debitCard;
	}

	public String getPanBank() {
		return panBank;
	}

	public String getCreditCard() {
		return creditCard;
	}

	public String getDebitCard() {
		return debitCard;
	}
}
