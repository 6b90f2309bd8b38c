/*
 * Replacement for the SMS gateway that Constants.host names and for the promo-code registration
 * server that Constants.adminHost names, neither of which can be reached from here. Run it on its
 * own with: java -cp target/classes smsserver.SmsServer [port]   (port 8551 by default)
 *
 *   POST /api/send_message            form fields username, password, api_key, numbers (comma
 *                                     separated), message and, optionally, time (UTC; absent
 *                                     means now). Answers {"status":"success",...} or
 *                                     {"status":"error","code":N,"message":reason}.
 *   GET  /api/messages                every accepted message as a JSON array.
 *   POST /application/odf_admin.php   multipart part "userfile", an XML file with ser_no and
 *                                     promo_code. Answers {"results":...}.
 */
package smsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsServer {
	/** Each accepted message as {number, message, time}, in the order they came. */
	public final List<String[]> accepted = new ArrayList<String[]>();
	private final Set<String> registeredIds = new HashSet<String>();
	private final HttpServer server;

	public SmsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/send_message", exchange -> answer(exchange, sendMessage(exchange)));
		server.createContext("/api/messages", exchange -> answer(exchange, listMessages()));
		server.createContext("/application/odf_admin.php", exchange -> answer(exchange, register(exchange)));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SmsServer server = new SmsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8551);
		System.out.println("SMS server listening on http://127.0.0.1:" + server.port());
	}

	private synchronized String sendMessage(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body(exchange).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		for (String credential : new String[]{"username", "password", "api_key"}) {
			if (form.getOrDefault(credential, "").isEmpty()) {
				return error(401, "Missing " + credential);
			}
		}
		String[] numbers = form.getOrDefault("numbers", "").split(",");
		for (String number : numbers) {
			if (!number.matches("[0-9]+")) {
				return error(400, "Invalid number: " + number);
			}
		}
		String message = form.getOrDefault("message", "");
		if (message.isEmpty()) {
			return error(400, "Missing message");
		}
		String time = form.getOrDefault("time", "now");
		for (String number : numbers) {
			accepted.add(new String[]{number, message, time});
		}
		return "{\"status\":\"success\",\"accepted\":" + numbers.length + ",\"time\":" + quote(time) + "}";
	}

	private synchronized String listMessages() {
		StringBuilder json = new StringBuilder("[");
		for (String[] m : accepted) {
			json.append(json.length() > 1 ? "," : "").append("{\"number\":").append(quote(m[0]))
					.append(",\"message\":").append(quote(m[1])).append(",\"time\":").append(quote(m[2])).append("}");
		}
		return json.append("]").toString();
	}

	private synchronized String register(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		String xml = "";
		if (boundary.find()) {
			for (String part : body(exchange).split("--" + Pattern.quote(boundary.group(1)))) {
				int headersEnd = part.indexOf("\r\n\r\n");
				if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"userfile\"")) {
					xml = part.substring(headersEnd + 4);
				}
			}
		}
		String id = tag(xml, "ser_no");
		if (id.isEmpty() || tag(xml, "promo_code").isEmpty()) {
			return "{\"results\":\"Missing ser_no or promo_code\"}";
		}
		if (!registeredIds.add(id)) {
			return "{\"results\":\"Id is already avialable\"}";
		}
		return "{\"results\":\"Inserted successfully\"}";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String error(int code, String message) {
		return "{\"status\":\"error\",\"code\":" + code + ",\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
