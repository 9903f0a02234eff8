/*
 * Carries one refund request for WechatPayUtil.refund. The pay config and the bill details are
 * fixed at construction. The WeChat transaction id, the refund number and the two fees are set
 * afterwards and must be set before refund reads them. refund reads only the pay config, the ids
 * and the fees; the bill number, operator and time appear only in toString.
 */
package kd.occ.ocbase.common.pay.wechat.vo;

import java.util.Date;
import java.util.Map;

/**
 * 微信退款请求参数
 */
public class RefundRequestParam {

	private final Map<String, String> payConfig;
	private final String billNo;
	private final long operatorId;
	private final Date operaTime;
	private String transactionId;
	private String outRefundNo;
	/**
	 * Amounts in fen, sent unchanged as refund_fee and total_fee; both stay 0 until set.
	 */
	private int refundFee;
	private int totalFee;

	public RefundRequestParam(Map<String, String> payConfig, String billNo, long operatorId, Date operaTime) {
		this.payConfig = payConfig;
		this.billNo = billNo;
		this.operatorId = operatorId;
		this.operaTime = operaTime;
	}

	public Map<String, String> getPayConfig() {
		return payConfig;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getOutRefundNo() {
		return outRefundNo;
	}

	public void setOutRefundNo(String outRefundNo) {
		this.outRefundNo = outRefundNo;
	}

	public int getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(int refundFee) {
		this.refundFee = refundFee;
	}

	public int getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	@Override
	public String toString() {
		// payConfig, which holds the signing key, is left out of the text.
		return "RefundRequestParam[billNo=" + billNo + ", operatorId=" + operatorId + ", operaTime=" + operaTime
				+ ", transactionId=" + transactionId + ", outRefundNo=" + outRefundNo + ", refundFee=" + refundFee
				+ ", totalFee=" + totalFee + "]";
	}
}
