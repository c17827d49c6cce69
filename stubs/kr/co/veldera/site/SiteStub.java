/*
 * A stand-in for the site's server, which can't be had here: a JDK HttpServer on 127.0.0.1 that does
 * the server's work for the two calls the app makes itself. The app keeps its URLs; the JVM's
 * http.proxyHost/http.proxyPort point its java.net calls here, so requests carry absolute URLs.
 *  - /layout/mobile/common/notification/notification_set.php records a push registration
 *    (a known registration_id is updated) and answers <response><result node="..."/></response>;
 *  - a multipart/form-data POST (the photo upload) saves the file's bytes under a new unique name
 *    in a temporary folder and answers that name.
 */
package kr.co.veldera.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SiteStub {
	public static final String REGISTRATION_PATH = "/layout/mobile/common/notification/notification_set.php";

	/** registration_id to its last recorded parameters (seq, app_name, app_ver) */
	public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
	/** where uploaded files are stored */
	public final Path folder;
	private final HttpServer server;

	public SiteStub() throws IOException {
		folder = Files.createTempDirectory("site-uploads");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (REGISTRATION_PATH.equals(exchange.getRequestURI().getPath())) {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String id = query.remove("registration_id");
			boolean hasId = id != null && !id.isEmpty();
			if (hasId) registrations.put(id, query);
			answer(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result node=\""
					+ (hasId ? "success" : "fail") + "\"/></response>");
		} else if ("POST".equals(exchange.getRequestMethod()) && contentType != null
				&& contentType.startsWith("multipart/form-data")) {
			byte[] file = filePart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
			if (file == null) {
				answer(exchange, 400, "no file");
				return;
			}
			String name = UUID.randomUUID() + ".jpg";
			Files.write(folder.resolve(name), file);
			answer(exchange, 200, name);
		} else {
			answer(exchange, 404, "not found");
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		if (rawQuery == null) return values;
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	/** the content of the first part that carries a filename, or null */
	private static byte[] filePart(byte[] body, String boundary) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (start >= 0) {
			int contentStart = indexOf(body, headersEnd, start);
			if (contentStart < 0) return null;
			String headers = new String(body, start, contentStart - start, StandardCharsets.ISO_8859_1);
			contentStart += headersEnd.length;
			int end = indexOf(body, delimiter, contentStart);
			if (end < 0) return null;
			if (headers.contains("filename=")) return Arrays.copyOfRange(body, contentStart, end);
			start = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
