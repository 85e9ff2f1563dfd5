/*
 * Stand-in for the company's servers (directory, notices, forms, IM helper, SMS gateway, update
 * server), for tests and the start command. It answers the calls the app makes, from an in-memory
 * store seeded by stubs/server/seed.txt: what one call stores, the next call returns.
 * Plain HTTP on ports 80 and 8443, HTTPS on 443 with the self-signed stubs/keystore.p12.
 * Each area registers its calls in its own class (see the list in the constructor).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One call of the app. Returns a String (UTF-8 text), a byte[] or a File; null answers 404. */
	public interface Api {
		Object handle(Request r) throws Exception;
	}

	public static class Request {
		public String method, host, path;
		public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public final Map<String, String> fileNames = new HashMap<String, String>();
		public byte[] body;
		public String cookie;

		/** The parameter, case-insensitive, or "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public static final String ROOT = System.getProperty("stub.root", ".");
	private static StubServer instance;

	public final Store store;
	/** What the server "sends" outside the app (SMS codes...), one line each, newest last. */
	public final List<String> outbox = new ArrayList<String>();
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private StubServer() throws Exception {
		store = new Store(new File(ROOT, "stubs/server/seed.txt"));
		CoreApi.register(this);
		DirectoryApi.register(this);
		NoticeApi.register(this);
		FormApi.register(this);
		ChatApi.register(this);
		MiscApi.register(this);
		SettingsApi.register(this);
		store.snapshot();
	}

	/** Starts the server once per JVM and returns it. */
	public static synchronized StubServer get() {
		if (instance == null) {
			try {
				StubServer s = new StubServer();
				s.listen();
				instance = s;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	/** Puts the data back as the server started with it and forgets what it sent. */
	public static synchronized void reset() {
		if (instance != null) {
			synchronized (instance.store) {
				instance.store.restore();
			}
			synchronized (instance) {
				instance.outbox.clear();
			}
		}
	}

	/** Keys: "itf:<czdm>", "BaseQuestServ:<ACTION or METHOD>", "ImQuestServ:<ACTION>", or the path. */
	public void route(String key, Api api) {
		routes.put(key, api);
	}

	/** The call registered under a key so far (null if none), for an area that extends it. */
	public Api routeOf(String key) {
		return routes.get(key);
	}

	public synchronized void send(String line) {
		outbox.add(line);
		System.out.println("[stub server sends] " + line);
	}

	/**
	 * Robolectric loads this class again in each sandbox, so the servers of an earlier copy are
	 * kept JVM-wide (in the system properties) and stopped before this copy takes the ports.
	 */
	@SuppressWarnings("unchecked")
	private void listen() throws Exception {
		synchronized (System.class) {
			List<HttpServer> earlier = (List<HttpServer>) System.getProperties().get("stubserver.servers");
			if (earlier != null)
				for (HttpServer s : earlier)
					s.stop(0);
			System.getProperties().put("stubserver.servers", servers);
		}
		for (int port : new int[] { 80, 8443 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			start(s);
		}
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(new File(ROOT, "stubs/keystore.p12"));
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		start(https);
	}

	private void start(HttpServer s) {
		s.createContext("/", this::exchange);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		servers.add(s);
	}

	private void exchange(HttpExchange ex) {
		try {
			Request r = read(ex);
			Object out = dispatch(r);
			byte[] body = out instanceof byte[] ? (byte[]) out
					: out instanceof File ? readAll(new FileInputStream((File) out))
					: out == null ? null : out.toString().getBytes("UTF-8");
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type",
						out instanceof String ? "text/plain; charset=UTF-8" : "application/octet-stream");
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	Object dispatch(Request r) throws Exception {
		String last = r.path.substring(r.path.lastIndexOf('/') + 1);
		String key = r.path;
		if (last.equals("itf")) {
			key = "itf:" + r.p("czdm");
		} else if (last.equals("BaseQuestServ") || last.equals("ImQuestServ")) {
			key = last + ":" + (r.p("ACTION").length() > 0 ? r.p("ACTION") : r.p("METHOD"));
		}
		synchronized (store) {
			store.insert("requests", Store.row("key", key, "host", r.host, "params", r.params.toString()));
		}
		Api api = routes.get(key);
		if (api != null) {
			synchronized (store) {
				return api.handle(r);
			}
		}
		byte[] file = store.files.get(r.path);
		return file;
	}

	private static Request read(HttpExchange ex) throws Exception {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.path = ex.getRequestURI().getPath();
		r.cookie = ex.getRequestHeaders().getFirst("Cookie");
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		r.body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Multipart.parse(r, type);
		} else if (r.body.length > 0) {
			parseForm(new String(r.body, "UTF-8"), r.params);
		}
		return r;
	}

	static void parseForm(String q, Map<String, String> into) throws Exception {
		if (q == null || q.isEmpty())
			return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	/** Runs the server until the process is stopped. */
	public static void main(String[] args) throws Exception {
		get();
		System.out.println("stub server on 80, 8443 (http) and 443 (https)");
		Thread.currentThread().join();
	}
}
