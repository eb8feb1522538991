/*
 * Stand-in for the channel SDK's support server (GameAgent's order-number and user-id
 * services). It answers each request from its own parameters:
 *   /support/game/create_order_no?channelid&userid&callbackinfo -> a new order number
 *   /loginproxy/game/support/userid_gen?channelid&userid         -> {"err":0,"newuserid":...},
 *     or {"err":1} when the channel or the user id is empty.
 * A request that lacks a parameter gets HTTP 400.
 * Run: AgentServer.start(port), or main with the port (default 18201, the manifest's setting).
 */
package loong.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AgentServer {

	private static final AtomicInteger orders = new AtomicInteger();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/support/game/create_order_no", ex -> {
			Map<String, String> q = query(ex);
			if (!q.containsKey("channelid") || !q.containsKey("userid") || !q.containsKey("callbackinfo")) {
				reply(ex, 400, "missing parameter");
				return;
			}
			reply(ex, 200, String.format("%s%d%06d", q.get("channelid"), System.currentTimeMillis(),
					orders.incrementAndGet()));
		});
		server.createContext("/loginproxy/game/support/userid_gen", ex -> {
			Map<String, String> q = query(ex);
			String channel = q.get("channelid"), user = q.get("userid");
			if (channel == null || user == null) {
				reply(ex, 400, "missing parameter");
			} else if (channel.isEmpty() || user.isEmpty()) {
				reply(ex, 200, "{\"err\":1}");
			} else {
				reply(ex, 200, "{\"err\":0,\"newuserid\":\"" + channel + "_" + user + "\"}");
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18201);
	}
}
