/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that the
 * app reaches through its HTTP proxy setting. It answers by path, whatever the host, with the
 * envelope {"success","resultCode","message","datas"}, computing every answer from the data it
 * holds in memory (Store) and what was sent. Each area of the app registers its endpoints in an
 * Area class. Files uploaded to it are served back under /files/.
 */
package com.welnovo.cw.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** An endpoint: answers one request, usually with {@link Request#ok} or {@link Request#fail}. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** An endpoint that needs the session of the request's token. */
	public interface SessionHandler {
		Object handle(Request request, Store.Session session) throws Exception;
	}

	/** The handler, answering "not logged in" when the request's token names no session. */
	public static Handler withSession(SessionHandler handler) {
		return r -> {
			Store.Session s = r.session();
			return s == null ? r.notLoggedIn() : handler.handle(r, s);
		};
	}

	/** The areas of the app, each registering its endpoints. */
	private static final Area[] AREAS = { new AccountArea(), new HomeArea(), new CompanyArea(), new CustomerArea(),
			new StaffArea(), new BusinessArea(), new VoucherArea(), new ManageArea(), new SubjectArea(), new BookArea(),
			new ReasonArea(), new BillArea(), new ContactArea() };

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static StubServer running;

	/** Requests being answered, and when the last one came in or went out (for tests that wait). */
	private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

	private static volatile long lastActivity;

	/** Path endings and prefixes (ending in "/" or "-") mapped to their handlers. */
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

	private Store store = new Store();

	private HttpServer server;

	/** Starts the server once per JVM on the port the stub.port property names (default 18080). */
	public static synchronized StubServer start() {
		if (running == null) {
			int port = Integer.parseInt(System.getProperty("stub.port", "18080"));
			StubServer s = new StubServer();
			try {
				s.listen(port);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + port, e);
			}
			running = s;
		}
		return running;
	}

	public static Store store() {
		return start().store;
	}

	/** Starts again from the seed, keeping the server listening. */
	public static synchronized void reset() {
		start().store = new Store();
	}

	private StubServer() {
		for (Area area : AREAS) {
			area.register(this);
		}
		route("/files/", new Handler() {
			@Override
			public Object handle(Request r) {
				return r.file(store.files.get(r.rest()));
			}
		});
	}

	public Store getStore() {
		return store;
	}

	/**
	 * Registers a handler. A key ending in "/" or "-" matches every path that goes on after it (the
	 * rest is {@link Request#rest()}); any other key matches a path ending in it.
	 */
	public void route(String key, Handler handler) {
		routes.put(key, handler);
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void serve(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		lastActivity = System.currentTimeMillis();
		try {
			answer(exchange);
		} finally {
			lastActivity = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	/** Whether no request has been in progress for the given time. */
	public static boolean quietFor(long millis) {
		return inFlight.get() == 0 && System.currentTimeMillis() - lastActivity >= millis;
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath();
			Request request = new Request(this, exchange.getRequestURI().getHost(), path, readAll(exchange.getRequestBody()),
					exchange.getRequestHeaders().getFirst("Content-Type"), uri.getRawQuery());
			Handler handler = find(request, path);
			Object answer;
			if (handler == null) {
				status = 404;
				answer = Request.envelope(false, 404, "no such endpoint: " + path, null);
			} else {
				synchronized (store) {
					store.log.add(request);
					answer = handler.handle(request);
				}
			}
			if (answer instanceof Request.Raw) {
				Request.Raw raw = (Request.Raw) answer;
				status = raw.status;
				type = raw.type;
				out = raw.body;
			} else {
				out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(Request.envelope(false, 500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private Handler find(Request request, String path) {
		Handler found = null;
		int best = -1;
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String key = e.getKey();
			boolean prefix = key.endsWith("/") || key.endsWith("-");
			int at = prefix ? path.indexOf(key) : (path.endsWith(key) ? path.length() - key.length() : -1);
			if (at >= 0 && key.length() > best) {
				best = key.length();
				found = e.getValue();
				request.rest = prefix ? decode(path.substring(at + key.length())) : "";
			}
		}
		return found;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** The requests received so far whose path ends with the given text, oldest first. */
	public static List<Request> requests(String pathEnd) {
		List<Request> found = new ArrayList<Request>();
		Store s = store();
		synchronized (s) {
			for (Request r : s.log) {
				if (r.path.endsWith(pathEnd) || r.path.contains(pathEnd)) {
					found.add(r);
				}
			}
		}
		return found;
	}
}
