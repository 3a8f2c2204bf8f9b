// Stand-in for the app's backend: every host name the app calls (stubs/hosts maps them to this
// machine) is this one in-process HTTP server on the ports the URLs name. Each request is routed on
// its path after the prefix (/cheyouhui/, /app/, /api/) and answered from the Store, in the shape the
// app's parsing code reads. The outside services the SDK stand-ins call are served here too (SdkRoutes).
package cn.ixlenia.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

	public static final int[] PORTS = { 80, 81 };
	/** One of the backend's host names: the server listens where the hosts file points them. */
	private static final String HOST = "www.carservice.example";
	private static final String[] PREFIXES = { "cheyouhui", "app", "api" };
	static final Color[] PALETTE = { new Color(0x3F6FB5), new Color(0x4A9A5B), new Color(0xC9713A),
			new Color(0x8A4FA8), new Color(0xB83B4B) };
	/** Bits a..g of a seven-segment digit, for 0..9. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static final Gson gson = new Gson();
	private static final Random random = new Random();
	private static Store store;

	/** Loads the store and binds every port once; later calls do nothing. */
	public static synchronized void start() {
		if (store != null) {
			return;
		}
		final Store loaded = Store.load();
		final List<Exception> failure = new ArrayList<Exception>();
		// Started from a daemon thread, so the servers' dispatcher threads (which inherit it) do not
		// keep the JVM alive.
		Thread starter = new Thread(() -> {
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			try {
				for (int port : PORTS) {
					HttpServer server = HttpServer.create(
							new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
					server.createContext("/", exchange -> handle(loaded, exchange));
					server.setExecutor(pool);
					server.start();
				}
				String keys = System.getProperty("javax.net.ssl.trustStore");
				if (keys != null) {
					HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
					server.setHttpsConfigurator(new HttpsConfigurator(tls(keys)));
					server.createContext("/", exchange -> handle(loaded, exchange));
					server.setExecutor(pool);
					server.start();
				}
			} catch (IOException | GeneralSecurityException e) {
				failure.add(e);
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (!failure.isEmpty()) {
			throw new IllegalStateException("backend stand-in cannot bind", failure.get(0));
		}
		store = loaded;
	}

	/**
	 * The one https call (port 443) is served with the key the JVM trusts: the build makes it
	 * (keytool) and points javax.net.ssl.trustStore at it.
	 */
	private static SSLContext tls(String keyStore) throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public static Store store() {
		start();
		return store;
	}

	// ------------------------- request and reply -----------------------------

	static class Request {
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		String get(String name) {
			return params.get(name);
		}
	}

	private static void handle(Store store, HttpExchange exchange) throws IOException {
		try {
			Request req = new Request(route(exchange.getRequestURI().getPath()));
			// a URL's unencoded characters come as UTF-8 bytes, which the server reads as ISO-8859-1
			String query = exchange.getRequestURI().getRawQuery();
			parseForm(query == null ? null : new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), req);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, req);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), req);
			}
			Object reply;
			synchronized (store) {
				reply = answer(store, req);
			}
			if (reply == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", new byte[0]);
			} else if (reply instanceof byte[]) {
				send(exchange, 200, "image/png", (byte[]) reply);
			} else {
				send(exchange, 200, "text/html; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The path after the host's prefix, without outer slashes: "/cheyouhui//CarType/types/" -> "CarType/types". */
	static String route(String path) {
		String p = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
		for (String prefix : PREFIXES) {
			if (p.equals(prefix)) {
				return "";
			}
			if (p.startsWith(prefix + "/")) {
				return p.substring(prefix.length() + 1);
			}
		}
		return p;
	}

	private static void parseForm(String form, Request req) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String contentType, Request req) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Pattern namePattern = Pattern.compile("\\bname=\"([^\"]*)\"");
		for (String part : text.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String data = part.substring(split + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			Matcher name = namePattern.matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				req.files.put(name.group(1), bytes);
			} else {
				req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	// ------------------------- routes -----------------------------

	/** The paths of one area of the app; null for a path it does not serve. */
	interface Routes {
		Object answer(Store store, Request req);
	}

	private static final Routes[] AREAS = { new AccountRoutes(), new MembershipRoutes(), new CarRoutes(),
			new ViolationRoutes(), new DocumentRoutes(), new QuestionRoutes(), new ShopRoutes(), new UpkeepRoutes(),
			new SdkRoutes() };

	/** The reply: a String (JSON or plain text), PNG bytes, or null for 404. */
	private static Object answer(Store store, Request req) {
		switch (req.path) {
		case "":
			return regulationsNum(store, req);
		case "VersionCarinfo/newlogin":
			return login(store, req);
		case "Register/common":
			return register(store, req);
		case "Ads/business":
			return gson.toJson(store.adShops);
		case "Weizhang/Chaxun":
			return violationsOutside(store, req);
		case "VersionCarinfo/changCarUpdate":
			return markViolationsSeen(store, req);
		case "VersionFour/newcheckquestion":
			return unreadReply(store, req);
		case "Authcode/index":
			return captcha(store, req);
		default:
			Object pic = req.path.startsWith("public/") ? picture(store, req.path) : null;
			if (pic != null) {
				return pic;
			}
			for (Routes routes : AREAS) {
				Object reply = routes.answer(store, req);
				if (reply != null) {
					return reply;
				}
			}
			return null;
		}
	}

	private static String login(Store store, Request req) {
		Store.User user = store.user(req.get("userName"));
		if (user == null || !user.password.equals(req.get("password"))) {
			return error("用户名或密码错误");
		}
		user.latitude = toFloat(req.get("latitude"));
		user.longitude = toFloat(req.get("longitude"));
		return gson.toJson(userReply(user));
	}

	/**
	 * A new user: trial member (vipState 1) in the province the service covers; out of it, 5 where
	 * the city can be queried (it has info) and 4 where it cannot.
	 */
	private static String register(Store store, Request req) {
		String name = req.get("userName");
		String password = req.get("password");
		if (empty(name) || empty(password)) {
			return error("用户名和密码不能为空");
		}
		if (store.user(name) != null) {
			return error("该用户名已被注册");
		}
		Store.User user = new Store.User();
		user.userName = name;
		user.password = password;
		user.sex = req.get("sex");
		user.cityCode = req.get("cityCode");
		Store.City city = store.city(user.cityCode);
		Store.Province province = store.province(user.cityCode);
		user.cityname = city == null ? null : city.city;
		if (province != null && province.opened) {
			user.vipState = 1;
		} else {
			user.vipState = city != null && !empty(city.info) ? 5 : 4;
		}
		user.var2 = req.get("var2");
		user.multiple = req.get("multiple");
		user.authcode = (int) toFloat(req.get("authcode"));
		user.latitude = toFloat(req.get("resLatitude"));
		user.longitude = toFloat(req.get("resLongitude"));
		if (!empty(req.get("carNo"))) {
			Store.Car car = new Store.Car();
			car.carNo = req.get("carNo");
			car.carColor = req.get("carColor");
			user.cars.add(car);
		}
		user.default1 = "1";
		store.addUser(user);
		return gson.toJson(userReply(user));
	}

	/** POST / with userId: the current car's violations, not handled and handled. */
	private static String regulationsNum(Store store, Request req) {
		Store.User user = store.userById(req.get("userId"));
		Store.Car car = user == null ? null : user.currentCar();
		if (car == null) {
			return "";
		}
		int leave = 0;
		int solve = 0;
		for (Store.Violation v : store.violations(car.carNo)) {
			if (v.handled()) {
				solve++;
			} else {
				leave++;
			}
		}
		Map<String, Integer> reply = new LinkedHashMap<String, Integer>();
		reply.put("leaveCount", leave);
		reply.put("solveCount", solve);
		return gson.toJson(reply);
	}

	/**
	 * The plate's violations not yet handled; the query time is kept as the user's illegal_updatetime.
	 * With an inputcode (AuthenticatedOut), empty unless it is the code drawn for the plate; then
	 * carNo2 is kept as the car's engine or frame number.
	 */
	private static String violationsOutside(Store store, Request req) {
		String code = req.get("inputcode");
		if (!empty(code)) {
			if (!code.equals(store.captchas.get(req.get("plateNumber")))) {
				return "";
			}
			CarRoutes.keepEngine(store.userById(req.get("userId")), req.get("plateNumber"), req.get("carNo2"));
		}
		List<Map<String, String>> info = new ArrayList<Map<String, String>>();
		for (Store.Violation v : store.violations(req.get("plateNumber"))) {
			if (!v.handled()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", v.id);
				row.put("platenumber", v.plate);
				row.put("time", v.time);
				row.put("address", v.address);
				row.put("item", v.item);
				row.put("enforcement", v.points);
				row.put("dispose", v.fine);
				row.put("status", v.status);
				row.put("serialnumber", v.id);
				info.add(row);
			}
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		Store.User user = store.userById(req.get("userId"));
		if (user != null) {
			user.illegal_updatetime = now;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("count", String.valueOf(info.size()));
		reply.put("updatetime", now);
		reply.put("info", info);
		return gson.toJson(reply);
	}

	/** userId, carNo: that car's new violations have been seen. */
	private static String markViolationsSeen(Store store, Request req) {
		Store.User user = store.userById(req.get("userId"));
		if (user != null) {
			for (Store.Car car : user.cars) {
				if (car.carNo != null && car.carNo.equals(req.get("carNo"))) {
					car.isUpdate = 1;
					return "1";
				}
			}
		}
		return "0";
	}

	/** userId: the question holding the newest unread answer to the user's questions, as a flat map; {} if none. */
	private static String unreadReply(Store store, Request req) {
		Store.Question q = store.questionWithNewestUnreadAnswer((int) toFloat(req.get("userId")));
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (q != null) {
			reply.put("id", String.valueOf(q.id));
			reply.put("userId", String.valueOf(q.userId));
			reply.put("solve", String.valueOf(q.solve == 1 ? 1 : 2));
			reply.put("content", q.content);
			reply.put("cityCode", q.cityCode);
			reply.put("createTime", q.createTime);
			reply.put("collectTimes", String.valueOf(q.collectTimes));
		}
		return gson.toJson(reply);
	}

	/** GET type, city_code, platenumber, info: a new four-digit code for the plate, drawn as a PNG. */
	private static byte[] captcha(Store store, Request req) {
		String code = String.format("%04d", random.nextInt(10000));
		store.captchas.put(req.get("platenumber"), code);
		BufferedImage image = new BufferedImage(80, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 32);
		g.setColor(Color.BLACK);
		for (int i = 0; i < 4; i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'];
			int x = 6 + i * 18;
			int y = 5;
			int[][] segments = { { x, y, 12, 3 }, { x + 9, y, 3, 11 }, { x + 9, y + 11, 3, 11 }, { x, y + 19, 12, 3 },
					{ x, y + 11, 3, 11 }, { x, y, 3, 11 }, { x, y + 10, 12, 3 } };
			for (int s = 0; s < 7; s++) {
				if ((bits & (1 << s)) != 0) {
					g.fillRect(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
				}
			}
		}
		g.dispose();
		return png(image);
	}

	/** Wallpapers (public/images/indexpic2/<type>/<name>) and ad pictures the data names: one solid colour each. */
	private static byte[] picture(Store store, String path) {
		Matcher wallpaper = Pattern.compile("public/images/indexpic2/[^/]+/([^/]+)").matcher(path);
		if (wallpaper.matches() && store.wallpapers.contains(wallpaper.group(1))) {
			return solid(PALETTE[store.wallpapers.indexOf(wallpaper.group(1)) % PALETTE.length], 160, 90);
		}
		for (int i = 0; i < store.adShops.size(); i++) {
			String pic = store.adShops.get(i).pic;
			if (pic != null && pic.endsWith("/" + path)) {
				return solid(PALETTE[i % PALETTE.length], 160, 80);
			}
		}
		return null;
	}

	// ------------------------- helpers -----------------------------

	/** The user reply the app parses into MobileUser; cars become carNo1/carEengine1/carColor1/isUpdate1 and 2. */
	static Map<String, Object> userReply(Store.User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", u.id);
		m.put("userName", u.userName);
		m.put("userPic", u.userPic);
		m.put("mobile", u.mobile);
		m.put("sex", u.sex);
		m.put("islogin", 1);
		m.put("vipState", u.vipState);
		m.put("default1", u.default1);
		for (int i = 1; i <= 2; i++) {
			Store.Car car = u.car(i);
			if (car != null) {
				m.put("carNo" + i, car.carNo);
				m.put("carEengine" + i, car.carEengine);
				m.put("carColor" + i, car.carColor);
				m.put("isUpdate" + i, car.isUpdate);
			}
		}
		m.put("cityCode", u.cityCode);
		m.put("cityname", u.cityname);
		m.put("gid", u.gid);
		m.put("subid", u.subid);
		m.put("var2", u.var2);
		m.put("multiple", u.multiple);
		m.put("authcode", u.authcode);
		m.put("is_public", u.is_public);
		m.put("illegal_updatetime", u.illegal_updatetime);
		m.put("Brand_Series", u.Brand_Series);
		m.put("Brand_Series_type", u.Brand_Series_type);
		m.put("Brand_logo_name", u.Brand_logo_name);
		m.put("Manufacturer_logo_name", u.Manufacturer_logo_name);
		return m;
	}

	static String error(String message) {
		return gson.toJson(Collections.singletonMap("error", message));
	}

	/** Kilometres between two points (haversine). */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** The time a posted thing is stored with. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static float toFloat(String s) {
		try {
			return Float.parseFloat(s);
		} catch (RuntimeException e) {
			return 0f;
		}
	}

	static byte[] solid(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return png(image);
	}

	private static byte[] png(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
