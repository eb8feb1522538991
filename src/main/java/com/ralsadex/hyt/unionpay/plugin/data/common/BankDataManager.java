/*
 * Process-wide store for the two bank lists: whoever fetches a list stores it through a setter,
 * and readers get null until then.
 */
package com.ralsadex.hyt.unionpay.plugin.data.common;

import com.ralsadex.hyt.unionpay.plugin.data.BankInfo;

import java.util.List;

/**
 * 银行列表：可支付的银行和可绑定的银行。取得之前为 null；取得后由取得的一方通知正在显示列表的页面
 * （SubBankPanel.getHandler()，what 0 支付银行，1 绑定银行）。
 */
public final class BankDataManager {
	private static BankDataManager instance;

	private List<BankInfo> payBanks;
	private List<BankInfo> bindBanks;

	/**
	 * Synchronized so the single instance is built once even when several threads ask at the same
	 * time.
	 */
	public static synchronized BankDataManager getInstance() {
		if (instance == null) {
			instance = new BankDataManager();
		}
		return instance;
	}

	public List<BankInfo> getPayBanks() {
		return payBanks;
	}

	public void setPayBanks(List<BankInfo> banks) {
		payBanks = banks;
	}

	public List<BankInfo> getBindBanks() {
		return bindBanks;
	}

	public void setBindBanks(List<BankInfo> banks) {
		bindBanks = banks;
	}
}
