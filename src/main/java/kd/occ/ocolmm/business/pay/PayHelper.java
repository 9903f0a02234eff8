/*
 * Static facade that forwards payment-configuration lookup and channel refund requests to one
 * shared PayProcessor.
 */
package kd.occ.ocolmm.business.pay;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayHelper {
	
	/**
	 * One instance serves every caller; PayProcessor's only field is a static logger, so no
	 * per-call state is shared.
	 */
	private static final PayProcessor processor = new PayProcessor();

	/**
	 * 获取支付配置
	 * @param payConfigId 支付配置id
	 * @param payModeId 支付方式id
	 */
	public static Map<String, String> getPayConfig(long payConfigId, long payModeId){
		return processor.getPayConfig(payConfigId, payModeId);
	}
	
	/**
	 * 向渠道发起退款
	 */
	public static JSONObject tradeRefund(long payModeId, Map<String, String> payConfig, HashMap<String, String> refundData) {
		return processor.tradeRefund(payModeId, payConfig, refundData);
	}
}
