// Stand-in for the merchant's server behind ConstantValue.PAY_RESULT (billing, not rebuilt): real HTTP on
// 127.0.0.1. It reads the POSTed orderId and answers a JSON array with one object holding msg: unpaid, unless
// a test's own call marked that order paid; no orderId gets an empty array. start() points the JVM's HTTP
// proxy at it, so the code's URL stays as it is.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MerchantServer {

	private static final Set<String> paid = ConcurrentHashMap.newKeySet();

	/** The orderIds asked for, in order; "" for a request without one. */
	public static final List<String> asked = new CopyOnWriteArrayList<>();

	private static HttpServer server;

	public static void start() throws IOException {
		paid.clear();
		asked.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pay/getWeiXinOrder", exchange -> {
			String orderId = "";
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				if (pair.startsWith("orderId=")) {
					orderId = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
				}
			}
			asked.add(orderId);
			String reply = orderId.isEmpty() ? "[]"
					: "[{\"msg\":\"" + orderId + (paid.contains(orderId) ? " paid" : " unpaid") + "\"}]";
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** Marks an order paid: for a test's own call only. */
	public static void markPaid(String orderId) {
		paid.add(orderId);
	}

	public static void stop() {
		server.stop(0);
	}
}
