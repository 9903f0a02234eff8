// Replacement for WeChat's API (token, live rooms) and WeChat Pay's v2 refund, on loopback.
package wechat;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WeChatServer {

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    /** Serves the app with this id and secret, the merchant signing with mchKey, and these live rooms. */
    public WeChatServer(String appId, String secret, String mchKey, JSONArray rooms) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cgi-bin/token", exchange -> {
            JSONObject reply = new JSONObject();
            String query = exchange.getRequestURI().getQuery();
            // Only appid and secret are checked here, unlike WeChat, which also rejects a request
            // without grant_type=client_credential.
            if (query.contains("appid=" + appId + "&") && query.endsWith("secret=" + secret)) {
                String token = UUID.randomUUID().toString();
                // Tokens stay valid while this server runs, whereas WeChat lets one lapse after
                // expires_in seconds.
                tokens.add(token);
                reply.put("access_token", token);
                reply.put("expires_in", 7200);
            } else {
                reply.put("errcode", 40125);
                reply.put("errmsg", "invalid appid or secret");
            }
            send(exchange, reply.toJSONString());
        });
        server.createContext("/wxa/business/getliveinfo", exchange -> {
            JSONObject reply = new JSONObject();
            if (tokens.contains(exchange.getRequestURI().getQuery().replace("access_token=", ""))) {
                JSONObject page = JSONObject.parseObject(body(exchange));
                int start = Math.min(page.getIntValue("start"), rooms.size());
                reply.put("errcode", 0);
                // Any limit is served here, whereas WeChat caps a page at 100 rooms.
                reply.put("room_info", rooms.subList(start, Math.min(start + page.getIntValue("limit"), rooms.size())));
                reply.put("total", rooms.size());
            } else {
                reply.put("errcode", 40001);
                reply.put("errmsg", "invalid access_token");
            }
            send(exchange, reply.toJSONString());
        });
        // Plain HTTP without a client certificate is accepted here, unlike WeChat Pay, which
        // requires the merchant certificate for this path.
        server.createContext("/secapi/pay/refund", exchange -> {
            Map<String, String> request = new TreeMap<>();
            Matcher field = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body(exchange));
            while (field.find()) {
                request.put(field.group(1), field.group(2));
            }
            String sign = request.remove("sign");
            StringBuilder signText = new StringBuilder();
            // Empty values join the signed text here, while WeChat Pay leaves empty parameters out
            // of the signature.
            request.forEach((key, value) -> signText.append(key).append('=').append(value).append('&'));
            Map<String, Object> reply = new TreeMap<>();
            if (!md5(signText + "key=" + mchKey).equals(sign)) {
                reply.put("return_code", "FAIL");
                reply.put("return_msg", "sign error");
            } else {
                int refundFee = Integer.parseInt(request.get("refund_fee"));
                int totalFee = Integer.parseInt(request.get("total_fee"));
                reply.put("return_code", "SUCCESS");
                if (refundFee <= 0 || refundFee > totalFee) {
                    reply.put("result_code", "FAIL");
                    reply.put("err_code_des", "invalid refund_fee");
                } else {
                    reply.put("result_code", "SUCCESS");
                    reply.put("refund_id", UUID.randomUUID().toString().replace("-", ""));
                    for (String key : new String[] {"transaction_id", "out_refund_no", "refund_fee", "total_fee"}) {
                        reply.put(key, request.get(key));
                    }
                }
            }
            StringBuilder xml = new StringBuilder("<xml>");
            reply.forEach((key, value) -> xml.append('<').append(key).append('>').append(value).append("</").append(key).append('>'));
            send(exchange, xml.append("</xml>").toString());
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String md5(String text) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String body(HttpExchange exchange) {
        return new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
