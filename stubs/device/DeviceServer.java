// Stand-in for the printer device (not the real device): a loopback server for the tests and the start command.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Plays the device that the program talks to: CATS on 18305; the web service on 54080 (http) and
 * 54443 (https, same handler), with its event streams, event subscription lists, UDP receipts, the
 * tracking key register and the plug-in stream. Every request is recorded, together with its effect
 * on the kept state, before it is answered.
 */
public final class DeviceServer {

	public static final int CATS_PORT = 18305;
	public static final int HTTP_PORT = 54080;
	public static final int HTTPS_PORT = 54443;
	public static final String PLUGIN_STREAM = "/dsdk/events";

	private static final String REGISTER = "/rws/system/authEx/register";
	private static final Pattern LISTS = Pattern.compile("/rws/service/(copy|scanner|printer|fax)/events/lists");
	private static final Pattern BOOLEAN = Pattern.compile("\"(\\w+)\"\\s*:\\s*(true|false)");
	private static final Pattern PORT = Pattern.compile("\"port\"\\s*:\\s*(-?\\d+)");
	private static final String UDP = "/rws/udp/receipt";

	/** One recorded request. */
	public static final class Request {
		public final String method;
		public final String path; // path plus "?query" if any
		public final String body;
		public final Map<String, String> headers; // header names compared ignoring case

		Request(String method, String path, String body, Map<String, String> headers) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.headers = headers;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + body;
		}
	}

	private record Answer(int status, String body) {
	}

	private static DeviceServer instance;

	private final List<Request> requests = new ArrayList<>();
	private final Map<String, Answer> answers = new HashMap<>();          // "METHOD path"
	private final Map<String, String> stored = new HashMap<>();           // path -> GET answer; a PUT replaces it
	private final Map<String, List<HttpExchange>> streams = new HashMap<>();
	private final Map<String, Map<String, Boolean>> flags = new HashMap<>();
	private final Map<Integer, String> udp = new TreeMap<>();
	private String apiKey;
	private int keyCount;
	private volatile boolean log;

	private DeviceServer() {
		stored.put("/rws/system/authorization/userPermission/", "{\"allUserPermission\":{\"count\":0,\"userPermissionList\":[]}}");
		stored.put("/rws/system/authorization/unitCountTable", "{}");
		stored.put("/rws/system/authorization/limitValue", "{}");
		stored.put("/service/systeminfo/system/resume_time", "");
		stored.put("/service/systeminfo/system/get_personal_information_protect",
				"{\"personal_information_protect\":{\"result\":0,\"value\":1}}");
		stored.put(REGISTER, "{\"configurableParams\":{\"paperLengthMode\":true,"
				+ "\"preJobTrackingMode\":true,\"volumeUseLimitationMode\":true}}");
	}

	public static synchronized DeviceServer start() {
		if (instance == null) {
			DeviceServer server = new DeviceServer();
			try {
				ThreadFactory daemons = r -> {
					Thread t = new Thread(r, "device-server");
					t.setDaemon(true);
					return t;
				};
				ExecutorService pool = Executors.newCachedThreadPool(daemons);
				// Listens where the hosts setting (-Djdk.net.hosts.file) puts the device's name.
				InetAddress host = InetAddress.getByName("gw.machine.address");
				HttpsServer https = HttpsServer.create(new InetSocketAddress(host, HTTPS_PORT), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				// A blank keep-alive line on each open stream twice a second: on the JVM a client's
				// disconnect() waits until its reader's pending read returns (Android's does not).
				Executors.newSingleThreadScheduledExecutor(daemons).scheduleWithFixedDelay(
						server::keepAlive, 500, 500, TimeUnit.MILLISECONDS);
				for (HttpServer s : new HttpServer[] {
						HttpServer.create(new InetSocketAddress(host, CATS_PORT), 0),
						HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0), https }) {
					s.createContext("/", server.handler);
					s.setExecutor(pool);
					s.start();
				}
			} catch (Exception e) {
				throw new IllegalStateException("device server did not start", e);
			}
			instance = server;
		}
		return instance;
	}

	public static synchronized DeviceServer get() {
		return instance;
	}

	/** A self-signed key for CN=gw.machine.address, made by the JDK's keytool in a temp keystore. */
	private static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("device-tls").toFile();
		File file = new File(dir, "device.p12");
		char[] pass = "device".toCharArray();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		try {
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=gw.machine.address",
					"-ext", "SAN=dns:gw.machine.address,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", "device", "-keypass", "device")
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} finally {
			file.delete();
			dir.delete();
		}
	}

	// ---- the one handler of all three ports

	private final HttpHandler handler = ex -> {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
		Request r = new Request(ex.getRequestMethod(), query == null ? path : path + "?" + query,
				new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
				Collections.unmodifiableMap(headers));
		boolean cats = ex.getLocalAddress().getPort() == CATS_PORT;
		Answer a;
		synchronized (this) {
			record(r);
			a = answers.get(r.method + " " + path);
			if (a == null && !(r.method.equals("GET") && !cats && path.endsWith("/events"))) {
				a = builtIn(r.method, path, query, r.body);
			}
		}
		if (a == null) {
			openStream(ex, path);
		} else {
			byte[] bytes = a.body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(a.status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	};

	/** Records the request and wakes those awaiting one; called with the lock held. */
	private void record(Request r) {
		requests.add(r);
		notifyAll();
		if (log) {
			System.out.println("device: " + r);
		}
	}

	/** The device's own answer where none was given; called with the lock held. */
	private Answer builtIn(String method, String path, String query, String body) {
		Matcher lists = LISTS.matcher(path);
		if (method.equals("PUT") && lists.matches()) {
			Map<String, Boolean> f = flags.computeIfAbsent(lists.group(1), k -> new LinkedHashMap<>());
			for (Matcher m = BOOLEAN.matcher(body); m.find();) {
				f.put(m.group(1), Boolean.valueOf(m.group(2)));
			}
		} else if (method.equals("PUT") && path.equals(UDP)) {
			Matcher m = PORT.matcher(body);
			udp.put(m.find() ? Integer.valueOf(m.group(1)) : -1, body);
		} else if (method.equals("DELETE") && path.startsWith(UDP + "/")) {
			try {
				udp.remove(Integer.valueOf(path.substring(UDP.length() + 1)));
			} catch (NumberFormatException e) {
				// nothing kept under that name
			}
		} else if (method.equals("POST") && path.equals(REGISTER)) {
			apiKey = "key-" + (++keyCount);
			return new Answer(200, "{\"apiKey\":\"" + apiKey + "\"}");
		} else if (method.equals("DELETE") && path.equals(REGISTER)) {
			String key = param(query, "key");
			if (key == null || !key.equals(apiKey)) {
				return new Answer(400, "{}");
			}
			apiKey = null;
		} else if (stored.containsKey(path) && method.equals("PUT")) {
			stored.put(path, body);
		} else if (stored.containsKey(path) && method.equals("GET")) {
			return new Answer(200, stored.get(path));
		}
		return new Answer(200, "{}");
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	// ---- event streams

	private void openStream(HttpExchange ex, String path) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, 0);
		ex.getResponseBody().flush();
		synchronized (this) {
			streams.computeIfAbsent(path, k -> new ArrayList<>()).add(ex);
			notifyAll();
		}
	}

	private synchronized List<HttpExchange> streamList(String streamPath) {
		return new ArrayList<>(streams.getOrDefault(streamPath, Collections.emptyList()));
	}

	public void push(String streamPath, String json) {
		write(streamPath, (json + "\n\n").getBytes(StandardCharsets.UTF_8));
	}

	private void keepAlive() {
		List<String> paths;
		synchronized (this) {
			paths = new ArrayList<>(streams.keySet());
		}
		for (String path : paths) {
			write(path, new byte[] {'\n'});
		}
	}

	private void write(String streamPath, byte[] bytes) {
		for (HttpExchange ex : streamList(streamPath)) {
			try {
				synchronized (ex) {
					ex.getResponseBody().write(bytes);
					ex.getResponseBody().flush();
				}
			} catch (IOException e) { // the client went away
				synchronized (this) {
					streams.getOrDefault(streamPath, new ArrayList<>()).remove(ex);
				}
				ex.close();
			}
		}
	}

	public void plugin(String key, String json) {
		String k = key.replace("\\", "\\\\").replace("\"", "\\\"");
		push(PLUGIN_STREAM, "{\"key\":\"" + k + "\",\"message\":" + json + "}");
	}

	public synchronized boolean awaitStream(String streamPath, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (openStreams(streamPath) == 0) {
			if (!waitUntil(end)) {
				return false;
			}
		}
		return true;
	}

	public synchronized int openStreams(String streamPath) {
		return streams.getOrDefault(streamPath, Collections.emptyList()).size();
	}

	public void closeStreams(String streamPath) {
		List<HttpExchange> list;
		synchronized (this) {
			list = streams.remove(streamPath);
		}
		if (list != null) {
			for (HttpExchange ex : list) {
				synchronized (ex) {
					ex.close();
				}
			}
		}
	}

	// ---- recorded requests, answers and state

	public synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized void clearRequests() {
		requests.clear();
	}

	public synchronized Request awaitRequest(String method, String pathPrefix, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (Request r : requests) {
				if (r.method.equals(method) && r.path.startsWith(pathPrefix)) {
					return r;
				}
			}
			if (!waitUntil(end)) {
				return null;
			}
		}
	}

	/** Waits on this server's lock until notified or until end; false once end has passed. */
	private boolean waitUntil(long end) {
		long left = end - System.currentTimeMillis();
		if (left <= 0) {
			return false;
		}
		try {
			wait(left);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public synchronized void answer(String method, String path, int status, String body) {
		int q = path.indexOf('?');
		answers.put(method + " " + (q < 0 ? path : path.substring(0, q)), new Answer(status, body));
	}

	public synchronized void clearAnswers() {
		answers.clear();
	}

	public synchronized Map<String, Boolean> flags(String device) {
		return new LinkedHashMap<>(flags.getOrDefault(device, Collections.emptyMap()));
	}

	public synchronized Map<Integer, String> udpEntries() {
		return new TreeMap<>(udp);
	}

	public void log(boolean on) {
		log = on;
	}
}
