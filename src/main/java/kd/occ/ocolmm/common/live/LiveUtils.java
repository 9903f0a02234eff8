/*
 * Calls the WeChat mini program live API. getAccessTokenResult fetches a token with the app
 * secret, and requestMiniProgramLiveList asks for a page of live rooms with that token. Both go
 * through request, which reads the host from wechat.api.url each time and never throws. Tokens are
 * kept per appId with their expiry, so getCaheWechatAccessToken can serve a stored token until
 * setCaheWechatAccessToken replaces it.
 */
package kd.occ.ocolmm.common.live;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 小程序直播工具类。地址默认为微信接口的地址，系统属性 wechat.api.url 可指向别处。
 */
public class LiveUtils {

	private static final Log logger = LogFactory.getLog(LiveUtils.class);

	/** appId -> {accessToken, 过期时间(毫秒)} */
	private static final Map<String, Object[]> ACCESS_TOKENS = new ConcurrentHashMap<>();

	/**
	 * 缓存中未过期的 accessToken，没有时为 null
	 */
	public static String getCaheWechatAccessToken(String appId) {
		Object[] cached = ACCESS_TOKENS.get(appId);
		// The expiry must be strictly later than now, so a token at its exact expiry millisecond
		// counts as expired.
		return cached != null && (Long) cached[1] > System.currentTimeMillis() ? (String) cached[0] : null;
	}

	public static void setCaheWechatAccessToken(String appId, String accessToken, int expiresIn) {
		// expiresIn is in seconds; multiplying by 1000L widens to long before the product, e.g.
		// 7200 becomes 7,200,000 ms, so large values do not overflow int.
		ACCESS_TOKENS.put(appId, new Object[] {accessToken, System.currentTimeMillis() + expiresIn * 1000L});
	}

	public static JSONObject getAccessTokenResult(String appId, String secret) {
		return request("/cgi-bin/token?grant_type=client_credential&appid=" + appId
				+ "&secret=" + secret, null);
	}

	public static JSONObject requestMiniProgramLiveList(String accessToken, int start, int limit) {
		JSONObject body = new JSONObject();
		body.put("start", start);
		body.put("limit", limit);
		// Posts a body such as {"start":0,"limit":10}, with the token in the query string.
		return request("/wxa/business/getliveinfo?access_token=" + accessToken, body.toJSONString());
	}

	/**
	 * GET，有 body 时 POST；没有应答时返回 errcode -1
	 */
	private static JSONObject request(String path, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					System.getProperty("wechat.api.url", "https://api.weixin.qq.com") + path).openConnection();
			// Without a body the connection keeps its default GET.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
				// The \A delimiter makes the whole reply one token; an empty reply makes next()
				// throw, which lands in the catch below.
				return JSONObject.parseObject(scanner.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			logger.error("微信接口请求失败：" + e);
			// The fixed errcode -1 lets callers handle a failed call the same way as an error
			// reply from WeChat, instead of catching exceptions.
			JSONObject result = new JSONObject();
			result.put("errcode", -1);
			result.put("errmsg", String.valueOf(e));
			return result;
		}
	}
}
