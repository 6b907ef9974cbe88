/*
 * Stand-in for the two ad servers that this SDK talks to: AirAD's (ad request, shown and closed
 * reports, the ad page and its pending pages) and the exchange layout's (configuration, exchanges,
 * click counts). It is not those servers: it serves the ads of a small JSON file (ads.json beside
 * it, or another one named as the second argument), with "$BASE" in it standing for its own
 * address, draws plain placeholder PNGs (/img/RRGGBB/WxH.png) and serves a small file for a
 * download. It keeps what it was sent in `received`, and logs each request.
 *
 * Run alone: java stubs/adserver/AdServer.java PORT [ads.json]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class AdServer implements HttpHandler {
	public static final String DEFAULT_ADS = "stubs/adserver/ads.json";
	private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})/(\\d+)x(\\d+)\\.png");

	/** What the server was sent: "PATH DATA" for AirAD posts, "PATH?QUERY" for the rest. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final String base;
	private final HttpServer server;
	private final Map<String, Object> ads;

	private AdServer(int port, String adsFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(Paths.get(adsFile)), StandardCharsets.UTF_8);
		ads = asMap(new Json(text.replace("$BASE", base)).value());
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server on the port (0: a free one) with the ads of the file. */
	public static AdServer start(int port, String adsFile) throws IOException {
		return new AdServer(port, adsFile);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AdServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_ADS);
		System.out.println("[AdServer] serving on " + server.base);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = form(query);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("[AdServer] " + ex.getRequestMethod() + " " + ex.getRequestURI());
		try {
			if (path.startsWith("/airad/") && "POST".equals(ex.getRequestMethod())) {
				// AirAD posts its JSON encoded in the form field "data" and reads an encoded reply.
				String data = decode(form(body).get("data"));
				received.add(path + " " + data);
				Object reply = Collections.singletonMap("ok", Boolean.TRUE);
				if (path.equals("/airad/request")) {
					reply = asMap(ads.get("airad")).get(asMap(new Json(data).value()).get("key"));
					reply = reply != null ? reply : Collections.singletonMap("enabled", Boolean.FALSE);
				}
				send(ex, 200, "text/plain", encode(Json.write(reply)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/airad/")) {
				received.add(path);
				send(ex, 200, "text/html", ("<html><body>stand-in page " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/exchange/")) {
				received.add(path + "?" + query);
				Object reply = Collections.singletonMap("ok", Boolean.TRUE);
				if (path.equals("/exchange/config")) {
					reply = asMap(ads.get("exchange")).get(params.get("key"));
				} else if (path.equals("/exchange/exchange")) {
					reply = asMap(ads.get("exchanges")).get(params.get("id"));
				}
				send(ex, reply == null ? 404 : 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/")) {
				received.add(path);
				send(ex, 200, "application/octet-stream", ("stand-in download " + path + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (IMAGE.matcher(path).matches()) {
				send(ex, 200, "image/png", png(path));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			// Bad data or an unreadable request: answered as a server error, not swallowed.
			System.out.println("[AdServer] error: " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] png(String path) throws IOException {
		Matcher m = IMAGE.matcher(path);
		m.matches();
		BufferedImage image = new BufferedImage(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			map.put(URLDecoder.decode(pair.substring(0, eq < 0 ? pair.length() : eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The protocol's encoding: URL-safe Base64 of UTF-8 text. */
	public static String encode(String text) {
		return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String data) {
		return new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
	}

	/** A small JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				i++;
				while (skip() != '}') {
					String key = (String) value();
					skip();
					i++; // ':'
					map.put(key, value());
					if (skip() == ',') {
						i++;
					}
				}
				i++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				while (skip() != ']') {
					list.add(value());
					if (skip() == ',') {
						i++;
					}
				}
				i++;
				return list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
						}
					}
					b.append(ch);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			return word.equals("null") ? null : Double.valueOf(word);
		}

		private char skip() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}

		static String write(Object v) {
			if (v instanceof Map) {
				StringBuilder b = new StringBuilder("{");
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
				}
				return b.append('}').toString();
			}
			if (v instanceof List) {
				StringBuilder b = new StringBuilder("[");
				for (Object o : (List<?>) v) {
					b.append(b.length() > 1 ? "," : "").append(write(o));
				}
				return b.append(']').toString();
			}
			if (v instanceof String) {
				StringBuilder b = new StringBuilder("\"");
				for (char c : ((String) v).toCharArray()) {
					b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				return b.append('"').toString();
			}
			if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
				return String.valueOf(((Double) v).longValue());
			}
			return String.valueOf(v);
		}
	}
}
