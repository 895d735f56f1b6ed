/*
 * Stand-in for the app's HTTP backend, which can't be had here. Used by the tests and by the
 * README's run command: a small server on this machine that keeps its state in memory, loaded
 * afresh from seed.json at each start, and computes every answer from that state and the request
 * (the requests themselves are in Api). Images are made in code and served under img/.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final String base;
	final JSONObject state;
	/** Image name → bytes, served at baseUrl() + "img/" + name. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Api api;

	/** Starts on an ephemeral port of 127.0.0.1. */
	public static Backend start() throws IOException {
		return start(0);
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		state = JSON.parseObject(seed(), Feature.OrderedField);
		JSONObject colours = state.getJSONObject("images");
		for (String name : colours.keySet()) {
			images.put(name, png(colours.getString(name)));
		}
		api = new Api(this);
		server.createContext("/", this::serve);
		server.start();
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The live state of a shop, or null. */
	public JSONObject shop(String shopId) {
		return state.getJSONObject("shops").getJSONObject(shopId);
	}

	public JSONArray orders(String shopId) {
		return shop(shopId).getJSONArray("orders");
	}

	public JSONObject order(String shopId, String orderId) {
		return Api.find(orders(shopId), "userOrderId", orderId);
	}

	public JSONArray prices(String shopId) {
		return shop(shopId).getJSONArray("prices");
	}

	public JSONArray withdrawals(String shopId) {
		return shop(shopId).getJSONArray("withdrawals");
	}

	public JSONArray feedback(String shopId) {
		return shop(shopId).getJSONArray("feedback");
	}

	public JSONArray pictures(String shopId) {
		return shop(shopId).getJSONArray("pictures");
	}

	/** Main categories, each with its sub-categories under "subs". */
	public JSONArray categories() {
		return state.getJSONArray("categories");
	}

	/** Alipay-paid amounts of paid orders less all withdrawals. */
	public BigDecimal balance(String shopId) {
		return api.balance(shop(shopId));
	}

	/** The bytes served at an image URL this server gave out, or null. */
	public byte[] image(String url) {
		return url == null || !url.startsWith(base + "img/") ? null : images.get(url.substring(base.length() + 4));
	}

	String url(String name) {
		return base + "img/" + name;
	}

	private static String seed() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
			if (in != null) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
	}

	/** An 8x8 PNG of one colour ("#rrggbb"). */
	static byte[] png(String colour) throws IOException {
		BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(colour.substring(1), 16);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return "image/png";
		}
		return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// The app sends "//" in some paths; a leading "//x" is read as an authority x.
			URI u = ex.getRequestURI();
			String path = (u.getScheme() == null && u.getRawAuthority() != null ? u.getRawAuthority() : "") + "/" + u.getRawPath();
			path = path.replaceAll("/+", "/").replaceFirst("^/", "");
			if (path.startsWith("img/")) {
				byte[] b = images.get(path.substring(4));
				send(ex, b == null ? 404 : 200, b == null ? "text/plain" : type(b), b == null ? new byte[0] : b);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (m.find()) {
					multipart(body, m.group(1), p, files);
				}
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			Object out;
			synchronized (this) {
				out = api.call(path, p, files);
			}
			if (out == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (out instanceof String) {
				send(ex, 200, "text/plain;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** Reads "a=1&b=2" (URL-encoded, UTF-8) into p. */
	static void form(String s, Map<String, String> p) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				b.write(c);
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** Reads multipart/form-data: text parts into p, parts with a filename into files. */
	static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, dash, 0);
		while (i >= 0 && i + dash.length + 1 < b.length && b[i + dash.length] != '-') {
			int head = i + dash.length;
			int h = indexOf(b, blank, head);
			int e = h < 0 ? -1 : indexOf(b, end, h + 4);
			if (e < 0) {
				return;
			}
			String headers = new String(b, head, h - head, StandardCharsets.UTF_8);
			String name = attr(headers, "name");
			byte[] value = Arrays.copyOfRange(b, h + 4, e);
			if (name != null && attr(headers, "filename") != null) {
				files.put(name, value);
			} else if (name != null) {
				p.put(name, new String(value, StandardCharsets.UTF_8));
			}
			i = e + 2;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer: for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static String stamp(LocalDate day, String time) {
		return day + " " + (time == null ? "10:00:00" : time);
	}
}
