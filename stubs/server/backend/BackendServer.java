/*
 * Stand-in for the app's backend: the server behind HOST_URL of task/SessionTask, which serves
 * MhealthService (and so the inherited rpc.BloodPressService and rpc.OtherService) as Thrift
 * binary over HTTP. That server can't be had, so this one serves the same services on a loopback
 * port, from an in-memory Store made anew for each run.
 *
 * The app is pointed at it by a setting, not by code: the JVM properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=port() make HttpURLConnection (used by THttpClient)
 * send the requests for HOST_URL here; setProxy() sets them.
 *
 * Dispatch: every class of this package with a method "public static void register(BackendServer)"
 * is an area; start() calls each, and the area adds its methods with common() (bloodPressCommonAPI),
 * mult() (getMultDataAPI), upload() (uploadDataAPI) or typed() (a method of the services by its own
 * name). A method nobody registered answers that it is not served yet.
 */
package backend;

import com.belvetia.butler.bloodpressure.thrift.AException;
import com.belvetia.butler.bloodpressure.thrift.CommonStruct;
import com.belvetia.butler.bloodpressure.thrift.MhealthService;
import com.belvetia.butler.bloodpressure.thrift.SessionExpiredException;
import com.belvetia.butler.bloodpressure.thrift.UserNotLoginException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;

public class BackendServer {

	/** The path of HOST_URL; the requests of the app arrive under it. */
	static final String CONTEXT = "/bloodPress";

	/** A method of bloodPressCommonAPI or uploadDataAPI. */
	public interface Api {
		CommonStruct call(Call c) throws TException;
	}

	/** A method of getMultDataAPI. */
	public interface MultApi {
		List<CommonStruct> call(Call c) throws TException;
	}

	/** A method of the services called by its own name; args as the client passed them. */
	public interface Typed {
		Object call(Object[] args) throws TException;
	}

	private final Store store = new Store();
	private final Catalogue catalogue = new Catalogue();
	private final Map<String, Api> common = new HashMap<String, Api>();
	private final Map<String, MultApi> mult = new HashMap<String, MultApi>();
	private final Map<String, Api> upload = new HashMap<String, Api>();
	private final Map<String, Typed> typed = new HashMap<String, Typed>();
	/** The URL of this server as the request being answered named it (scheme, host, CONTEXT). */
	private final ThreadLocal<String> base = new ThreadLocal<String>();
	private MhealthService.Processor<MhealthService.Iface> processor;
	private HttpServer http;
	private ExecutorService executor;

	public Store store() {
		return store;
	}

	public void common(String method, Api api) {
		put(common, method, api);
	}

	public void mult(String method, MultApi api) {
		put(mult, method, api);
	}

	public void upload(String method, Api api) {
		put(upload, method, api);
	}

	public void typed(String method, Typed api) {
		put(typed, method, api);
	}

	private static <T> void put(Map<String, T> table, String method, T api) {
		if (table.put(method, api) != null) {
			throw new IllegalStateException("two areas serve " + method);
		}
	}

	/** Starts the server on 127.0.0.1, on a port the system picks. */
	public BackendServer start() throws IOException {
		// a new session for each call (each carries the phone's PhoneInfo)
		typed("getSession", a -> store.newSession().id);
		typed("bloodPressCommonAPI", a -> answer(common, call(a[0], a[1], a[2], null, null)));
		typed("uploadDataAPI", a -> answer(upload, call(a[0], a[1], null, a[2], a[3])));
		typed("getMultDataAPI", a -> {
			Call c = call(a[0], a[1], a[2], null, null);
			MultApi api = mult.get(c.method);
			if (api == null) {
				throw notServed(c.method);
			}
			return api.call(c);
		});
		for (Class<?> area : areas()) {
			try {
				area.getMethod("register", BackendServer.class).invoke(null, this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("area " + area.getName(), e);
			}
		}
		MhealthService.Iface iface = (MhealthService.Iface) Proxy.newProxyInstance(
				MhealthService.Iface.class.getClassLoader(), new Class<?>[] {MhealthService.Iface.class},
				(proxy, m, a) -> {
					Typed api = typed.get(m.getName());
					if (api == null) {
						throw new com.belvetia.bloodpressure.rpc.AException(m.getName() + " is not served yet");
					}
					try {
						return api.call(a == null ? new Object[0] : a);
					} catch (RuntimeException e) {
						e.printStackTrace();
						throw e;
					}
				});
		processor = new MhealthService.Processor<MhealthService.Iface>(iface);

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext(CONTEXT, this::handle);
		// one request at a time, as the app's tasks come one after another
		executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
		log("serving on 127.0.0.1:" + port() + CONTEXT);
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The setting that sends the app's requests for HOST_URL to this server. */
	public BackendServer setProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last identifying code made for this phone number (null if none), as its SMS would carry it. */
	public String lastCode(String phone) {
		return store.code(phone);
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	/** The areas: the classes beside this one that have register(BackendServer), by name. */
	private static List<Class<?>> areas() throws IOException {
		File dir;
		try {
			dir = new File(BackendServer.class.getResource("BackendServer.class").toURI()).getParentFile();
		} catch (Exception e) {
			throw new IOException("the area classes must lie in a directory", e);
		}
		String[] names = dir.list();
		Arrays.sort(names);
		List<Class<?>> areas = new ArrayList<Class<?>>();
		for (String name : names) {
			if (!name.endsWith(".class") || name.contains("$")) {
				continue;
			}
			try {
				Class<?> c = Class.forName("backend." + name.substring(0, name.length() - 6));
				Method register = c.getMethod("register", BackendServer.class);
				if (Modifier.isStatic(register.getModifiers())) {
					areas.add(c);
				}
			} catch (ReflectiveOperationException e) {
				// not an area
			}
		}
		return areas;
	}

	@SuppressWarnings("unchecked")
	private Call call(Object session, Object method, Object args, Object dataList, Object binaryList)
			throws SessionExpiredException {
		Store.Session s = store.session((String) session);
		if (s == null) {
			throw new SessionExpiredException("会话已过期");
		}
		return new Call(s, (String) method, (Map<String, String>) args, (List<Map<String, String>>) dataList,
				(List<Map<String, ByteBuffer>>) binaryList);
	}

	private static CommonStruct answer(Map<String, Api> table, Call c) throws TException {
		Api api = table.get(c.method);
		if (api == null) {
			throw notServed(c.method);
		}
		return api.call(c);
	}

	private static AException notServed(String method) {
		return new AException(method + " is not served yet");
	}

	/** One call of a generic API: its session, method and arguments (never null), and helpers. */
	public class Call {
		public final Store.Session session;
		public final String method;
		public final Map<String, String> args;
		public final List<Map<String, String>> dataList;
		public final List<Map<String, ByteBuffer>> binaryList;

		Call(Store.Session session, String method, Map<String, String> args,
				List<Map<String, String>> dataList, List<Map<String, ByteBuffer>> binaryList) {
			this.session = session;
			this.method = method;
			this.args = args == null ? new HashMap<String, String>() : args;
			this.dataList = dataList == null ? new ArrayList<Map<String, String>>() : dataList;
			this.binaryList = binaryList == null ? new ArrayList<Map<String, ByteBuffer>>() : binaryList;
		}

		public Store store() {
			return store;
		}

		public Catalogue catalogue() {
			return catalogue;
		}

		/** An argument the call can't go without. */
		public String arg(String key) throws AException {
			String value = args.get(key);
			if (value == null) {
				throw new AException("缺少参数 " + key);
			}
			return value;
		}

		/** The user the session acts for (the logged-in one, or the family member switched to). */
		public Store.User user() throws UserNotLoginException {
			Store.User u = store.user(session.userId);
			if (u == null) {
				throw new UserNotLoginException("用户未登录");
			}
			return u;
		}

		/** The user who logged in on this session. */
		public Store.User mainUser() throws UserNotLoginException {
			Store.User u = store.user(session.mainId);
			if (u == null) {
				throw new UserNotLoginException("用户未登录");
			}
			return u;
		}

		/** The address under which the app reaches this server's path (e.g. "/file/3.jpg"). */
		public String url(String path) {
			return base.get() + path;
		}
	}

	/** Success: code "0000" with the map and list (null values become ""). */
	public static CommonStruct ok(Map<String, String> map, List<Map<String, String>> list) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (list != null) {
			for (Map<String, String> row : list) {
				rows.add(clean(row));
			}
		}
		return new CommonStruct("0000", "成功", clean(map), rows);
	}

	/** A refusal the screens show: its message, with an empty map and list. */
	public static CommonStruct fail(String message) {
		return new CommonStruct("9999", message, new HashMap<String, String>(), new ArrayList<Map<String, String>>());
	}

	private static Map<String, String> clean(Map<String, String> map) {
		Map<String, String> m = new HashMap<String, String>();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				m.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			base.set("http://" + ex.getRequestHeaders().getFirst("Host") + CONTEXT);
			byte[] out;
			String type;
			if ("POST".equals(ex.getRequestMethod())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				TBinaryProtocol p = new TBinaryProtocol(new TIOStreamTransport(
						new ByteArrayInputStream(ex.getRequestBody().readAllBytes()), bytes));
				processor.process(p, p);
				out = bytes.toByteArray();
				type = "application/x-thrift";
			} else {
				String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
				out = path.startsWith("/image/") ? picture(path) : catalogue.file(path);
				out = out != null ? out : store.file(path);
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The catalogue's pictures: the data file names them, and each is a plain tint of its own. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
