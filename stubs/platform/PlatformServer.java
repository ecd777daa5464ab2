package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform server, which relays orders to the GPS terminals and can't be had here.
 * Serves order/getlist, sendorder/post and sendorder/postspec on 127.0.0.1:8090 (the app's server_url)
 * from the account, terminal and orders in stubs/platform.json, and keeps each sent value as the order's OrderValue.
 */
public class PlatformServer {

	public final JSONObject data;
	private final HttpServer mServer;

	public PlatformServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/platform.json")), StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		mServer.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) {
				try {
					String path = exchange.getRequestURI().getPath();
					JSONObject request = new JSONObject();
					if ("POST".equals(exchange.getRequestMethod())) {
						request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
					} else if (exchange.getRequestURI().getRawQuery() != null) {
						for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
							String[] kv = pair.split("=", 2);
							request.put(kv[0].equals("terid") ? "terId" : kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
						}
					}
					String answer = answer(path, request);
					byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
					OutputStream os = exchange.getResponseBody();
					os.write(body);
					os.close();
				} catch (Exception e) {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The stored order with this code, or null. */
	public synchronized JSONObject order(String code) throws Exception {
		JSONArray orders = data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("OrderCode").equals(code)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	private synchronized String answer(String path, JSONObject request) throws Exception {
		String why = null;
		String password = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(data.getString("password").getBytes(StandardCharsets.UTF_8))));
		if (!data.getString("account").equals(request.optString("account")) || !password.equals(request.optString("password"))) {
			why = "账号或密码错误";
		} else if (!data.getString("terId").equals(request.optString("terId"))) {
			why = "终端不存在";
		}
		if (path.equals("/order/getlist")) {
			return why == null ? data.getJSONArray("orders").toString() : result(false, why);
		}
		if (!path.equals("/sendorder/post") && !path.equals("/sendorder/postspec")) {
			return null;
		}
		JSONObject order = order(request.optString("orderCode"));
		if (why == null && order == null) {
			why = "指令不存在";
		}
		if (why != null) {
			return result(false, why);
		}
		if (request.has("orderValue")) {
			order.put("OrderValue", request.get("orderValue"));
		}
		return result(true, order.getString("Description") + "：指令已发送");
	}

	private static String result(boolean success, String msg) throws Exception {
		return new JSONObject().put("IsSuccess", success).put("Msg", msg).toString();
	}
}
