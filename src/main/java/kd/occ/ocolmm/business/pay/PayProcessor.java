/*
 * Reads payment-channel parameters and sends refunds through WeChat Pay. getPayConfig flattens the
 * key/value parameter rows configured for one channel of a payment configuration into a map, which
 * tradeRefund receives as payConfig. tradeRefund resolves the payment mode's way-type code through
 * getPayWayType. Only for the WeChat type does it build a RefundRequestParam from payConfig and
 * the refund data and call WechatPayUtil.refund. The reply's return and result codes become a
 * pay_status of SUCCESS or FAILED, and tradeRefund copies it with the refund fields into its own
 * result.
 */
package kd.occ.ocolmm.business.pay;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.JSONUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocbase.common.pay.util.WechatPayUtil;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;
import kd.occ.ocolmm.common.enums.PayModeEnum;

public class PayProcessor {
	
	private static Log logger = LogFactory.getLog(PayProcessor.class);

	/**
	 * 根据支付配置id和支付方式id，获取该支付配置下的某支付方式的详细配置
	 * @param payConfigId 支付配置id
	 * @param payModeId 支付方式id
	 */
	public Map<String, String> getPayConfig(long payConfigId, long payModeId){
		//支付参数
		QFilter filter = new QFilter("id", "=", payConfigId);
        // The second condition keeps only the entry whose channel is payModeId. Selecting
        // sub-entry fields makes the query return one flat row per parameter sub-entry.
        filter.and(new QFilter("entryentity.channel.id", "=", payModeId));

        DynamicObjectCollection payChannelDatas = QueryServiceHelper.query("ocdbd_payconfigs",
                    "id,entryentity.id,entryentity.subentryentity.id,entryentity.subentryentity.paramkey,entryentity.subentryentity.paramvalue,entryentity.channel.id",
                    new QFilter[] {filter});
        // Each row adds paramkey → paramvalue. If a paramkey repeats, the last row's value wins.
        Map<String, String> payConfig = new HashMap<String, String>(8);
        //获取支付参数名value
        if (!CollectionUtils.isEmpty(payChannelDatas)) {
            for (DynamicObject payChannelData : payChannelDatas) {
                payConfig.put(payChannelData.getString("entryentity.subentryentity.paramkey"),
                        payChannelData.getString("entryentity.subentryentity.paramvalue"));
            }
        }else {
            // With no matching rows an empty map is returned, never null.
            logger.info(String.format("getPayConfig方法，没有获得到数据，payConfigId:%s,payModeId:%s", payConfigId, payModeId));
        }
		return payConfig;
	}
	/**
	 * 向渠道发起退款，填充JSONObject对象，执行退款返回执行结果
	 */
	public JSONObject tradeRefund(long payModeId, Map<String, String> payConfig, HashMap<String, String> refundData) {
		// For any way type other than WeChat this stays an empty object with no pay_status key.
		JSONObject refundResult = new JSONObject();
		//支付方式类型
		String payWayType = getPayWayType(payModeId);
		// payWayType is "" when the payment mode is not found, so that case also falls through to
		// the empty result.
		if (payWayType.equals(PayModeEnum.WeChatPayType.toString())) {
			JSONObject refundResponse = WeChatPayRefund(payConfig, refundData);
			logger.info("refundResponse:"+refundResponse.toJSONString());
			// WeChatPayRefund puts pay_status on every return path, including a null reply.
			// getString therefore yields the enum's string form here.
			if (refundResponse.getString("pay_status").equals(TradeStatus.SUCCESS.toString())) {
				refundResult.put("pay_status", TradeStatus.SUCCESS);
				refundResult.put("refund_fee", refundResponse.getString("refund_fee"));
				refundResult.put("transaction_id", refundResponse.getString("transaction_id"));
				refundResult.put("out_refund_no", refundResponse.getString("out_refund_no"));
				refundResult.put("refund_id", refundResponse.getString("refund_id"));
				// opera_time copies the caller's raw string, not the parsed Date.
				refundResult.put("opera_time", refundData.get("operaTime"));
			}else {
				refundResult.put("pay_status", TradeStatus.FAILED);
			}
		}
		return refundResult;
	}
	
	/**
	 * 根据支付方式id获取支付方式类型,即code
	 * @param payModeId 支付方式id
	 */
	public String getPayWayType(long payModeId) {
		// Starts as an empty string so an unknown payment mode returns "" rather than null.
		String payWayType = "";

        QFilter filter = new QFilter("id", "=", payModeId);

        // Only paywaytype.number is loaded. paywaytype is read as a collection whose elements hold
        // the referenced record under fbasedataid.
        DynamicObject payModePayWayType = BusinessDataServiceHelper.loadSingle("ocdbd_paymode", "paywaytype.number",
                    new QFilter[] {filter});
        if (payModePayWayType != null) {
        	// Only the first element's number is used, even if several way types are set.
        	DynamicObject paywayType = payModePayWayType.getDynamicObjectCollection("paywaytype").get(0);
        	if (paywayType != null) {
        		payWayType = paywayType.getDynamicObject("fbasedataid").getString("number");
			}
		 }else {
               logger.info("getPayWayType方法，没有获得到数据，参数1{0}",payModeId);
         }
		return payWayType;
	}
	
	/**
	 * 执行微信支付退款，并返回微信退款结果
	 * @param payConfig 退款依赖参数
	 * @param refundData 退款对象
	 */
	private  JSONObject WeChatPayRefund(Map<String, String> payConfig, HashMap<String, String> refundData) {
		// refundData must supply billNo, operatorId, operaTime, transaction_id, out_refund_no,
		// refund_fee and total_fee. A missing or non-numeric operatorId, refund_fee or total_fee
		// throws NumberFormatException.
		String billNo = refundData.get("billNo");
		long operatorId = Long.parseLong(refundData.get("operatorId"));
		Date operaTime = new Date();
		try {
			// operaTime is expected as a 14-digit yyyyMMddHHmmss string. If parsing fails, the
			// error is logged and the current time is kept.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			operaTime = sdf.parse(refundData.get("operaTime"));
		} catch (ParseException e) {
			logger.error("转换时间格发生异常，要转换的时间:"+refundData.get("operaTime"));
		}
		final RefundRequestParam refundRequestParam = new RefundRequestParam(payConfig, billNo, operatorId, operaTime);
		refundRequestParam.setTransactionId(refundData.get("transaction_id"));
		refundRequestParam.setOutRefundNo(refundData.get("out_refund_no"));
		// Both fees are parsed as whole ints, so a value such as "12.50" throws
		// NumberFormatException.
		refundRequestParam.setRefundFee(Integer.parseInt(refundData.get("refund_fee")));
		refundRequestParam.setTotalFee(Integer.parseInt(refundData.get("total_fee")));
		logger.info("refundRequestParam:"+refundRequestParam.toString());
		JSONObject refundResponse = WechatPayUtil.refund(refundRequestParam);
		// A null reply from WechatPayUtil is turned into a FAILED response carrying only
		// pay_status.
		if (refundResponse == null) {
			refundResponse = new JSONObject();
	        refundResponse.put("pay_status", TradeStatus.FAILED);
	        return refundResponse;
		}
		try {
			logger.info("refundResponse:"+ JSONUtils.toString(refundResponse));
		} catch (IOException e) {
			logger.error("refundResponse方法序列化报错"+e.getMessage());
		}
		// trade_no mirrors refund_id so callers can read the channel's refund number under a
		// common key.
		refundResponse.put("trade_no", refundResponse.getString("refund_id"));
		// Either return_code or result_code equal to "FAIL" marks the refund FAILED. Any other
		// reply, including one lacking both codes, is treated as SUCCESS.
		if ("FAIL".equals(refundResponse.getString("return_code"))) {
			refundResponse.put("pay_status", TradeStatus.FAILED);
		}else if ("FAIL".equals(refundResponse.getString("result_code"))) {
			refundResponse.put("pay_status", TradeStatus.FAILED);
		}else {
			refundResponse.put("pay_status", TradeStatus.SUCCESS);
		}
		return refundResponse;
	}
}
