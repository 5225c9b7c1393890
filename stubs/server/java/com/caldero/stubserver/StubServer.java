// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One HTTP server on 127.0.0.1 for every path of the web API domains and the satellite; state lives in the Store. */
public final class StubServer {
	interface Route {
		void handle(Req r) throws Exception;
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private PushServer push;

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		AccountApi.register(this);
		SatelliteApi.register(this);
		ContentApi.register(this);
		GiftApi.register(this);
		AudioApi.register(this);
		ChatApi.register(this);
		PushServer.register(this);
		AddrBookApi.register(this);
		TabsApi.register(this);
		KangChunApi.register(this);
		JJanApi.register(this);
		MediaApi.register(this);
		ChatActionsApi.register(this);
	}

	/** The web API and satellite on port (0: a free one), the push broker on the port after it. */
	public static StubServer start(int port) throws IOException, java.security.GeneralSecurityException {
		StubServer s = new StubServer(port == 0 ? freePortPair() : port, Store.load());
		s.http.start();
		s.push = PushServer.start(s.store, s.port() + 1, 1000);
		return s;
	}

	private static int freePortPair() throws IOException {
		for (;;) {
			try (java.net.ServerSocket a = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
					java.net.ServerSocket b = new java.net.ServerSocket(a.getLocalPort() + 1, 1, java.net.InetAddress.getLoopbackAddress())) {
				return a.getLocalPort();
			} catch (java.net.BindException e) {
				// the next port is taken: try another pair
			}
		}
	}

	public PushServer push() {
		return push;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		push.stop();
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in servers on " + s.baseUrl());
	}

	/** Paths are matched without regard to case, as the app spells some of them differently. */
	void route(String path, Route r) {
		routes.put(path.toLowerCase(Locale.ROOT), r);
	}

	private void serve(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		try {
			Route route = routes.get(r.path.toLowerCase(Locale.ROOT));
			synchronized (store) {
				if (route != null) route.handle(r);
				else if (store.files.containsKey(r.path)) r.bytes(store.files.get(r.path), URLConnection.guessContentTypeFromName(r.path));
				else r.status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			r.status = 500;
			r.body = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	/** Decodes a value the app URL-encoded itself before sending it; a value that is not encoded comes back as it is. */
	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A JSON object from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : Store.GSON.toJsonTree(v));
		}
		return o;
	}

	/** A request: query and form or multipart fields in p, uploaded files by field name; the reply is set on it. */
	static final class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		int status = 200;
		byte[] body = new byte[0];
		String type = "text/plain; charset=utf-8";

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery());
			byte[] in = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(in, ct);
			else form(new String(in, StandardCharsets.UTF_8));
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) p.put(dec(pair), "");
				else p.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
			}
		}

		private void multipart(byte[] in, String ct) {
			String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
			byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(in, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < in.length && in[start] == '-' && in[start + 1] == '-') break;
				int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(in, delim, headEnd < 0 ? start : headEnd);
				if (headEnd < 0 || next < 0) break;
				String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2 >= headEnd + 4 && in[next - 2] == '\r' ? next - 2 : next;
				byte[] data = java.util.Arrays.copyOfRange(in, headEnd + 4, end);
				String name = attr(head, "name"), fileName = attr(head, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name, data);
						fileNames.put(name, fileName);
					} else {
						p.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
				return i;
			}
			return -1;
		}

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		long num(String key) {
			try {
				return Long.parseLong(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The first uploaded file, whatever its field name (null if none); its original name is in fileName(). */
		byte[] file() {
			return files.isEmpty() ? null : files.values().iterator().next();
		}

		String fileName() {
			return fileNames.isEmpty() ? "" : fileNames.values().iterator().next();
		}

		void json(JsonElement j) {
			type = "application/json; charset=utf-8";
			body = j.toString().getBytes(StandardCharsets.UTF_8);
		}

		void text(String s) {
			type = "text/plain; charset=utf-8";
			body = s.getBytes(StandardCharsets.UTF_8);
		}

		void bytes(byte[] b, String contentType) {
			type = contentType == null ? "application/octet-stream" : contentType;
			body = b;
		}
	}
}
