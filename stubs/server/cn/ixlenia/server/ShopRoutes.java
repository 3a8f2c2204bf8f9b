// Stand-in for the app's backend: the paths of the app's shop screens (see Backend). The shops, the
// partner restaurants and the first comments come from data.json ("shops", "mkShops",
// "shopComments"); comments, visits, orders, uploaded shops and their pictures are kept here.
package cn.ixlenia.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class ShopRoutes implements Backend.Routes {

	/** A shop, under the keys the app reads. */
	static class Shop {
		int Business_id;
		String Business_app;
		String Business_name;
		String Business_dress;
		String Business_tele;
		/** 1 beauty, 2 decoration, 3 repair, 4 hotel/park, 6 4S, ...; "a"/"b" traffic offices. */
		String Business_type_code;
		String Business_Latitude_new;
		String Business_Longitude_new;
		String Business_content;
		String Business_activity_content;
		String endtime;
		String flag;
		/** Where an uploaded picture is kept: public/upload/<logo_url>/<size>/<logo_name>. */
		String Business_logo_url;
		String Business_logo_name;
	}

	/** A partner restaurant (food tab), with its booking agent. */
	static class MkShop {
		int shop_id;
		String shop_name;
		String shop_address;
		String price;
		String room_count;
		String[] promotions;
		double Latitude;
		double Longitude;
		String agent_name;
		String phone;
		String process;
		String success;
		String shop_parking;
		List<String> fac;
		String content;
	}

	static class Comment {
		int business_id;
		String userId;
		/** The user answered (@), or null. */
		String toUserId;
		String content;
		String origin;
		String createtime;
	}

	static class Visit {
		int business_id;
		String userId;
		float latitude;
		float longitude;
		String time;
	}

	static class Order {
		int shop_id;
		String name;
		String tel;
	}

	private static class Data {
		List<Shop> shops = new ArrayList<Shop>();
		List<MkShop> mkShops = new ArrayList<MkShop>();
		List<Comment> shopComments = new ArrayList<Comment>();
	}

	private static final int MK_PAGE_SIZE = 10;
	private static final String[] ORIGINS = { "来自网站", "来自Android客户端", "来自iPhone客户端" };

	private static final Gson gson = new Gson();
	private Data data;
	private final List<Visit> visits = new ArrayList<Visit>();
	private final List<Order> orders = new ArrayList<Order>();
	/** Uploaded pictures by file name. */
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	@Override
	public Object answer(Store store, Backend.Request req) {
		if (data == null) {
			data = Store.load(Data.class);
		}
		switch (req.path) {
		case "BusinessUser/lists":
			return nearbyByType(req);
		case "BusinessUser":
			return shopList(req, officeOrType(req.get("type"), "1".equals(req.get("flag"))), "pagesize");
		case "QuestionFive/serachBusiness":
			return shopList(req, s -> !office(s) && matches(s, req.get("keyword")), "pagesize");
		case "BusinessUser/androidDetails":
			return detailWithComment(store, req);
		case "BusinessUser/details":
			return detail(req);
		case "BusinessComment":
			return comments(store, req);
		case "BusinessComment/publishComment":
			return publishComment(store, req);
		case "LocusUser/recordLocus":
			return recordVisit(store, req);
		case "LocusUser":
			return visitors(store, req);
		case "Test/uploadImage":
			return uploadImage(req);
		case "Test/add":
			return addShop(req);
		case "shop/shoplist":
			return mkList(req);
		case "shop/shopshow":
			return mkShow(req);
		case "order/add_order":
			return addOrder(req);
		default:
			if (req.path.startsWith("public/upload/")) {
				String name = req.path.substring(req.path.lastIndexOf('/') + 1);
				return pictures.get(name);
			}
			return null;
		}
	}

	// ------------------------- shop lists -----------------------------

	private static boolean office(Shop s) {
		return "a".equals(s.Business_type_code) || "b".equals(s.Business_type_code);
	}

	/** Type "0" is every shop, "ab" both kinds of office; offices only list for flag=1 or "ab". */
	private static Predicate<Shop> officeOrType(String type, boolean offices) {
		return s -> {
			if ("0".equals(type)) {
				return !office(s);
			}
			if (type != null && type.length() == 2 && office(s)) {
				return type.contains(s.Business_type_code);
			}
			return s.Business_type_code.equals(type) && (offices || !office(s));
		};
	}

	private static boolean matches(Shop s, String keyword) {
		return !Backend.empty(keyword) && (contains(s.Business_app, keyword) || contains(s.Business_name, keyword)
				|| contains(s.Business_dress, keyword) || contains(s.Business_content, keyword));
	}

	private static boolean contains(String text, String part) {
		return text != null && text.contains(part.trim());
	}

	/** The shops that pass, nearest first from the request's latitude/longitude. */
	private List<Shop> nearest(Backend.Request req, Predicate<Shop> filter) {
		double lat = Backend.toFloat(req.get("latitude"));
		double lon = Backend.toFloat(req.get("longitude"));
		List<Shop> found = new ArrayList<Shop>();
		for (Shop s : data.shops) {
			if (filter.test(s)) {
				found.add(s);
			}
		}
		found.sort(Comparator.comparingDouble(s -> distance(lat, lon, s)));
		return found;
	}

	private static List<Shop> page(List<Shop> all, Backend.Request req, String sizeName) {
		int size = Math.max(1, (int) Backend.toFloat(req.get(sizeName)));
		int page = Math.max(1, (int) Backend.toFloat(req.get("page")));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	/** ShopHome: {count, info:[shop]} for type and page (numPerPage each). */
	private String nearbyByType(Backend.Request req) {
		List<Shop> all = nearest(req, officeOrType(req.get("type"), false));
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		for (Shop s : page(all, req, "numPerPage")) {
			info.add(row(req, s));
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("count", all.size());
		reply.put("info", info);
		return gson.toJson(reply);
	}

	/** ShopsList and the offices list: [shop] with total = page count; null when nothing is found. */
	private String shopList(Backend.Request req, Predicate<Shop> filter, String sizeName) {
		List<Shop> all = nearest(req, filter);
		List<Shop> page = page(all, req, sizeName);
		if (page.isEmpty()) {
			return "null";
		}
		int total = pages(all.size(), Math.max(1, (int) Backend.toFloat(req.get(sizeName))));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Shop s : page) {
			Map<String, Object> row = row(req, s);
			row.put("total", total);
			rows.add(row);
		}
		return gson.toJson(rows);
	}

	private Map<String, Object> row(Backend.Request req, Shop s) {
		Map<String, Object> row = shopMap(s);
		double d = distance(Backend.toFloat(req.get("latitude")), Backend.toFloat(req.get("longitude")), s);
		row.put("distance", Math.round(d * 1000) / 1000.0);
		return row;
	}

	private Map<String, Object> shopMap(Shop s) {
		Map<String, Object> m = gson.fromJson(gson.toJsonTree(s), LinkedHashMap.class);
		m.put("Business_id", String.valueOf(s.Business_id));
		boolean offer = !Backend.empty(s.Business_activity_content);
		m.put("Business_action", offer ? 1 : 0);
		m.put("isfavourable", offer ? "1" : "0");
		if (s.Business_logo_name != null) {
			m.put("Business_image", "http://www.carservice.example/public/upload/" + s.Business_logo_url + "/b/"
					+ s.Business_logo_name);
		}
		return m;
	}

	/** Kilometres between the point and the shop. */
	private static double distance(double lat, double lon, Shop s) {
		return Backend.km(lat, lon, Backend.toFloat(s.Business_Latitude_new), Backend.toFloat(s.Business_Longitude_new));
	}

	private Shop shop(String id) {
		for (Shop s : data.shops) {
			if (String.valueOf(s.Business_id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	// ------------------------- details and comments -----------------------------

	/** ShopV / HandleAnnuaIllegalV: the shop; empty for an unknown id. */
	private String detail(Backend.Request req) {
		Shop s = shop(req.get("id"));
		return s == null ? "" : gson.toJson(shopMap(s));
	}

	/** shops.ShopDetail: {info, comment (the newest, absent if none)}; {} for an unknown id. */
	private String detailWithComment(Store store, Backend.Request req) {
		Shop s = shop(req.get("id"));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (s != null) {
			reply.put("info", shopMap(s));
			List<Comment> list = commentsOf(s.Business_id);
			if (!list.isEmpty()) {
				reply.put("comment", commentMap(store, list.get(0), 1));
			}
		}
		return gson.toJson(reply);
	}

	private List<Comment> commentsOf(int businessId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : data.shopComments) {
			if (c.business_id == businessId) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** business_id, page, page_num: [comment] newest first, total = page count; empty past the last page. */
	private String comments(Store store, Backend.Request req) {
		List<Comment> all = commentsOf((int) Backend.toFloat(req.get("business_id")));
		int size = Math.max(1, (int) Backend.toFloat(req.get("page_num")));
		int page = Math.max(1, (int) Backend.toFloat(req.get("page")));
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return "";
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Comment c : all.subList(from, Math.min(all.size(), from + size))) {
			rows.add(commentMap(store, c, pages(all.size(), size)));
		}
		return gson.toJson(rows);
	}

	private Map<String, Object> commentMap(Store store, Comment c, int total) {
		Store.User source = store.userById(c.userId);
		Store.User purpose = c.toUserId == null ? null : store.userById(c.toUserId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("comment_source", c.userId);
		m.put("comment_purpose", c.toUserId);
		m.put("comment_type", "1");
		m.put("origin", c.origin == null ? ORIGINS[0] : c.origin);
		m.put("Business_comment_content", c.content);
		m.put("createtime", c.createtime);
		m.put("source_pet_name", source == null ? null : source.userName);
		m.put("source_sex", source == null ? null : source.sex);
		m.put("purpose_pet_name", purpose == null ? null : purpose.userName);
		m.put("total", total);
		return m;
	}

	/** business_id, say (user id), to (user id or empty), content, origin: "1", "0" when refused. */
	private String publishComment(Store store, Backend.Request req) {
		Shop s = shop(req.get("business_id"));
		if (s == null || store.userById(req.get("say")) == null || Backend.empty(req.get("content"))) {
			return "0";
		}
		Comment c = new Comment();
		c.business_id = s.Business_id;
		c.userId = req.get("say");
		c.toUserId = Backend.empty(req.get("to")) ? null : req.get("to");
		c.content = req.get("content");
		int origin = (int) Backend.toFloat(req.get("origin"));
		c.origin = ORIGINS[origin >= 0 && origin < ORIGINS.length ? origin : 0];
		c.createtime = Backend.now();
		data.shopComments.add(c);
		return "1";
	}

	// ------------------------- visits -----------------------------

	/** latitude, longitude, business_id, user_id: a known user's visit is kept ("1"), else "0". */
	private String recordVisit(Store store, Backend.Request req) {
		if (shop(req.get("business_id")) == null || store.userById(req.get("user_id")) == null) {
			return "0";
		}
		Visit v = new Visit();
		v.business_id = (int) Backend.toFloat(req.get("business_id"));
		v.userId = req.get("user_id");
		v.latitude = Backend.toFloat(req.get("latitude"));
		v.longitude = Backend.toFloat(req.get("longitude"));
		v.time = Backend.now();
		visits.removeIf(old -> old.business_id == v.business_id && old.userId.equals(v.userId));
		visits.add(v);
		return "1";
	}

	/** business_id: the users who visited the shop, where they were; empty when nobody did. */
	private String visitors(Store store, Backend.Request req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Visit v : visits) {
			Store.User u = store.userById(v.userId);
			if (String.valueOf(v.business_id).equals(req.get("business_id")) && u != null) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("Mobile_user_id", (int) Backend.toFloat(u.id));
				m.put("Mobile_user_Latitude", String.valueOf(v.latitude));
				m.put("Mobile_user_Longitude", String.valueOf(v.longitude));
				m.put("sex", u.sex);
				m.put("avatar", "");
				m.put("userName", u.userName);
				m.put("changetime", v.time);
				m.put("series", u.Brand_Series_type);
				rows.add(m);
			}
		}
		return rows.isEmpty() ? "" : gson.toJson(rows);
	}

	// ------------------------- uploads -----------------------------

	/** Multipart userfile: the picture's stored name, "0" without a file. */
	private String uploadImage(Backend.Request req) {
		byte[] file = req.files.get("userfile");
		if (file == null || file.length == 0) {
			return "0";
		}
		String name = "shop" + (pictures.size() + 1) + ".jpg";
		pictures.put(name, file);
		return name;
	}

	/** The uploaded shop form: "1" once it is listed, "0" without a name, phone or address. */
	private String addShop(Backend.Request req) {
		if (Backend.empty(req.get("name")) || Backend.empty(req.get("telephone")) || Backend.empty(req.get("address"))) {
			return "0";
		}
		Shop s = new Shop();
		int max = 0;
		for (Shop old : data.shops) {
			max = Math.max(max, old.Business_id);
		}
		s.Business_id = max + 1;
		s.Business_app = req.get("name");
		s.Business_name = req.get("name");
		s.Business_tele = req.get("telephone");
		s.Business_dress = req.get("address");
		s.Business_type_code = Backend.empty(req.get("type")) ? "0" : req.get("type");
		s.Business_content = req.get("content");
		s.Business_Latitude_new = req.get("latitude");
		s.Business_Longitude_new = req.get("longitude");
		if (pictures.containsKey(req.get("logo"))) {
			s.Business_logo_url = "business";
			s.Business_logo_name = req.get("logo");
		}
		data.shops.add(s);
		return "1";
	}

	// ------------------------- partner restaurants -----------------------------

	private MkShop mkShop(String id) {
		for (MkShop m : data.mkShops) {
			if (String.valueOf(m.shop_id).equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** GET lat, lng, p: {pagecount, shoplist:[restaurant]} nearest first, distance in km as text. */
	private String mkList(Backend.Request req) {
		double lat = Backend.toFloat(req.get("lat"));
		double lon = Backend.toFloat(req.get("lng"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (MkShop m : data.mkShops) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("shop_id", m.shop_id);
			row.put("shop_name", m.shop_name);
			row.put("shop_address", m.shop_address);
			row.put("price", m.price);
			row.put("distance", String.format("%.2f", Backend.km(lat, lon, m.Latitude, m.Longitude)));
			row.put("room_count", m.room_count);
			row.put("promotions", m.promotions);
			all.add(row);
		}
		all.sort(Comparator.comparingDouble(r -> Double.parseDouble((String) r.get("distance"))));
		int page = Math.max(1, (int) Backend.toFloat(req.get("p")));
		int from = Math.min(all.size(), (page - 1) * MK_PAGE_SIZE);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("pagecount", pages(all.size(), MK_PAGE_SIZE));
		reply.put("shoplist", all.subList(from, Math.min(all.size(), from + MK_PAGE_SIZE)));
		return gson.toJson(reply);
	}

	/** shop_id: the restaurant's detail and agent; empty for an unknown id. */
	private String mkShow(Backend.Request req) {
		MkShop m = mkShop(req.get("shop_id"));
		if (m == null) {
			return "";
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("agent_name", m.agent_name);
		reply.addProperty("phone", m.phone);
		reply.addProperty("price", m.price);
		reply.addProperty("process", m.process);
		reply.addProperty("success", m.success);
		reply.addProperty("shop_parking", m.shop_parking);
		reply.addProperty("content", m.content);
		reply.add("fac", gson.toJsonTree(m.fac));
		List<Map<String, String>> promotions = new ArrayList<Map<String, String>>();
		for (String cat : m.promotions) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			p.put("cat", cat);
			p.put("content", cat + "：预订包间享受");
			promotions.add(p);
		}
		reply.add("promotions", gson.toJsonTree(promotions));
		return gson.toJson(reply);
	}

	/** name, tel, shop_id (https): {msg, status}; msg is empty once the order is kept. */
	private String addOrder(Backend.Request req) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		String tel = req.get("tel");
		if (mkShop(req.get("shop_id")) == null) {
			reply.put("msg", "餐厅不存在");
			reply.put("status", 0);
		} else if (tel == null || !tel.matches("1\\d{10}")) {
			reply.put("msg", "手机号码格式不正确");
			reply.put("status", 0);
		} else {
			Order o = new Order();
			o.shop_id = (int) Backend.toFloat(req.get("shop_id"));
			o.name = req.get("name");
			o.tel = tel;
			orders.add(o);
			reply.put("msg", "");
			reply.put("status", 1);
		}
		return gson.toJson(reply);
	}
}
