/*
 * Sends a WeChat Pay v2 refund request. refund builds the fields from a RefundRequestParam and its
 * pay config. It signs the key-sorted pairs plus the merchant key with MD5 and posts them as XML.
 * It then turns the reply's top-level elements into a JSONObject. The host comes from
 * wechat.pay.url on each call, and any failure is logged and gives null.
 */
package kd.occ.ocbase.common.pay.util;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.occ.ocbase.common.pay.wechat.vo.RefundRequestParam;

/**
 * 微信支付(v2)工具类。地址默认为微信支付的地址，系统属性 wechat.pay.url 可指向别处。
 */
public class WechatPayUtil {

	private static final Log logger = LogFactory.getLog(WechatPayUtil.class);

	/**
	 * 申请退款：参数取支付配置的 appid、mch_id 和签名密钥 key，MD5 签名后以 XML POST 发送；
	 * 返回应答 XML 的各字段，没有应答时返回 null
	 */
	public static JSONObject refund(RefundRequestParam param) {
		Map<String, String> payConfig = param.getPayConfig();
		// A TreeMap keeps the keys in ascending order, which the v2 signature requires, and the
		// XML body is written in that same order; sign is added after the loop, so it is never
		// part of the signed text.
		Map<String, String> params = new TreeMap<>();
		params.put("appid", payConfig.get("appid"));
		params.put("mch_id", payConfig.get("mch_id"));
		// 32 hex characters: a random UUID with its four dashes taken out.
		params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
		params.put("transaction_id", param.getTransactionId());
		params.put("out_refund_no", param.getOutRefundNo());
		// Fees go out as plain integers in fen, unchanged from the param.
		params.put("total_fee", String.valueOf(param.getTotalFee()));
		params.put("refund_fee", String.valueOf(param.getRefundFee()));
		StringBuilder signText = new StringBuilder();
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each pair ends in '&', so with the key appended after the loop the signed text reads
			// appid=wx1&mch_id=m1&…&transaction_id=T1&key=K.
			signText.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			xml.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
		}
		signText.append("key=").append(payConfig.get("key"));
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(signText.toString().getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as a positive number and %032X pads it back to 32
			// upper-case hex digits, so a digest starting with a zero byte still gives "00…"
			// rather than a shorter sign.
			xml.append("<sign>").append(String.format("%032X", new BigInteger(1, digest))).append("</sign></xml>");
			HttpURLConnection connection = (HttpURLConnection) new URL(
					System.getProperty("wechat.pay.url", "https://api.mch.weixin.qq.com") + "/secapi/pay/refund").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Closing the stream completes the request body before the reply is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
			}
			JSONObject response = new JSONObject();
			Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream())
					.getDocumentElement().getFirstChild();
			// Only the root's direct child elements are kept, each as its whole text; whitespace
			// text between them is skipped, and a repeated name keeps its last value.
			for (; node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					response.put(node.getNodeName(), node.getTextContent());
				}
			}
			return response;
		} catch (Exception e) {
			logger.error("微信退款请求失败：" + e);
			return null;
		}
	}
}
