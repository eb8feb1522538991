/*
 * Stand-in for the UnionPay plugin's payment backend (the manifest's UPAY_SERVER). No payment is
 * ever made; it answers each request from its own parameters:
 *   GET  /validcode        -> (text) the address of a new picture code on this server
 *   GET  /captcha?id=N     -> picture code N as a PNG: its four random digits drawn over noise, drawn
 *                             anew on each request; HTTP 404 for an unknown id
 *   POST /pay  (form: merchantName, payAmt, orderNo, pin)
 *                          -> (form-encoded) respCode=01 (unpaid), respMsg, and the request's
 *                             merchantName, payAmt, orderNo; HTTP 400 without an orderNo
 * Run: PayServer.start(port), or main with the port (default 18202, the manifest's setting).
 */
package loong.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayServer {

	/** Background colour of a picture code */
	public static final int CAPTCHA_BG = 0xf4f0d8;

	private static final AtomicInteger ids = new AtomicInteger();
	private static final Map<Integer, String> codes = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	public static HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/validcode", ex -> {
			int id = ids.incrementAndGet();
			codes.put(id, String.format("%04d", random.nextInt(10000)));
			reply(ex, 200, "text/plain", ("http://" + ex.getRequestHeaders().getFirst("Host") + "/captcha?id=" + id)
					.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/captcha", ex -> {
			String id = query(ex.getRequestURI().getRawQuery()).get("id");
			String code = id == null || !id.matches("\\d+") ? null : codes.get(Integer.parseInt(id));
			if (code == null) {
				reply(ex, 404, "text/plain", "no such picture code".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, "image/png", draw(code));
			}
		});
		server.createContext("/pay", ex -> {
			Map<String, String> q = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!"POST".equals(ex.getRequestMethod()) || q.get("orderNo") == null) {
				reply(ex, 400, "text/plain", "POST an orderNo".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringBuilder rsp = new StringBuilder("respCode=01&respMsg=").append(enc("订单未支付"));
			for (String key : new String[] { "merchantName", "payAmt", "orderNo" }) {
				rsp.append('&').append(key).append('=').append(enc(q.getOrDefault(key, "")));
			}
			reply(ex, 200, "application/x-www-form-urlencoded; charset=UTF-8",
					rsp.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	/** The digits in dark blue, each a little turned and shifted, over grey noise lines */
	private static byte[] draw(String code) throws IOException {
		BufferedImage img = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(CAPTCHA_BG));
		g.fillRect(0, 0, 80, 32);
		g.setColor(new Color(0xa0a0a0));
		g.setStroke(new BasicStroke(1.2f));
		for (int i = 0; i < 5; i++) {
			g.drawLine(4 + random.nextInt(72), 4 + random.nextInt(24), 4 + random.nextInt(72), 4 + random.nextInt(24));
		}
		g.setColor(new Color(0x1a3a8a));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		for (int i = 0; i < code.length(); i++) {
			Graphics2D d = (Graphics2D) g.create();
			d.translate(6 + i * 18 + random.nextInt(3), 25 - random.nextInt(4));
			d.rotate((random.nextInt(31) - 15) * Math.PI / 180);
			d.drawString(code.substring(i, i + 1), 0, 0);
			d.dispose();
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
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

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18202);
	}
}
