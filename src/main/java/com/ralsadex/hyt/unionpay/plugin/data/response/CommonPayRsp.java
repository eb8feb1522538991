/*
 * Immutable payment response passed from PayRequest through PayCallback to the pages; it is
 * Serializable so it can travel in a Bundle, as PayFailView reads it.
 */
package com.ralsadex.hyt.unionpay.plugin.data.response;

import java.io.Serializable;

/**
 * 支付应答：应答码（"00" 成功，其它为失败）、应答信息，以及所付订单的商户名、金额（元）、订单号。
 */
public final class CommonPayRsp implements Serializable {
	private static final long serialVersionUID = 1L;

	private String respCode;
	private String respMsg;
	private String merchantName;
	private String payAmt;
	private String orderNo;

	public CommonPayRsp(String respCode, String respMsg, String merchantName, String payAmt, String orderNo) {
		this.respCode = respCode;
		this.respMsg = respMsg;
		this.merchantName = merchantName;
		this.payAmt = payAmt;
		this.orderNo = orderNo;
	}

	public boolean isSuccess() {
		// Calling equals on the literal makes a null respCode count as failure instead of
		// throwing.
		return "00".equals(respCode);
	}

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public String getOrderNo() {
		return orderNo;
	}
}
