// Stand-in for the app's backend: the paths of the app's violation screens (see Backend). The
// hotspots and the out-of-province query pages are catalogue data, read from data.json
// ("hotspots", "outsideQueryUrls").
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class ViolationRoutes implements Backend.Routes {

	private static final Gson gson = new Gson();
	private static final String[] LEVELS = { "极少发生", "偶尔发生", "容易发生", "极易发生" };
	private static final int[] LEVEL_COUNTS = { 10, 50, 200 };

	/** A spot where violations are often recorded; count = violations recorded there in the last year. */
	static class Hotspot {
		String id;
		String name;
		String cityCode;
		String city;
		String wfxw;
		int count;
		String lat;
		String lon;
	}

	static class Catalogue {
		List<Hotspot> hotspots = new ArrayList<Hotspot>();
		/** Province code (two digits) -> the page where that province's violations are queried. */
		Map<String, String> outsideQueryUrls = new HashMap<String, String>();
	}

	private Catalogue catalogue;
	/** Users who have read the news page. */
	private final Set<String> newsRead = new HashSet<String>();

	@Override
	public Object answer(Store store, Backend.Request req) {
		if (req.path.startsWith("TrafficAdvisory/news")) {
			return news(req.path.contains("/qh/") ? req.path.replaceAll(".*/qh/", "") : null);
		}
		if (req.path.startsWith("Peccancy/outside/")) {
			return "<html><body><h3>" + req.path.substring(17) + " 外省违章查询</h3></body></html>";
		}
		switch (req.path) {
		case "Peccancy/lists":
			return lists(store, req);
		case "VersionFour/lastUpdateTime":
			return lastUpdateTime(store);
		case "MobileCarDriving/otherpeccancy":
			String code = req.get("citycode");
			String url = code == null || code.length() < 2 ? null : catalogue().outsideQueryUrls.get(code.substring(0, 2));
			return url == null ? "" : url;
		case "MobileCarDriving/myPeccancy":
			return hotspot(h -> h.id.equals(req.get("WFID")));
		case "TrafficAdvisory/myPeccancy":
			return hotspot(h -> h.name.equals(req.get("Monitoring_point_name")));
		case "Index/readid":
			newsRead.add(req.get("id"));
			return "1";
		case "VersionCarinfo/androidCarUpdate":
			return carsWithNewViolations(store, req);
		default:
			return null;
		}
	}

	private synchronized Catalogue catalogue() {
		if (catalogue == null) {
			catalogue = Store.load(Catalogue.class);
		}
		return catalogue;
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f;
	}

	/** citycode, carNo, carColor: the plate's violations; type "1" = not handled, "2" = handled. */
	private String lists(Store store, Backend.Request req) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Violation v : store.violations(req.get("carNo"))) {
			Date date = new Date(Long.parseLong(v.time) * 1000);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("WFDZ", v.address);
			row.put("WFMS", v.item);
			row.put("FKJE_MAX", v.fine);
			row.put("WFJFS", v.points);
			row.put("type", v.handled() ? "2" : "1");
			row.put("month", format("M").format(date));
			row.put("day", format("d").format(date));
			row.put("time", format("yyyy-MM-dd HH:mm").format(date));
			list.add(row);
		}
		return gson.toJson(list);
	}

	/** The date the violation records reach: the newest one recorded. */
	private String lastUpdateTime(Store store) {
		long newest = 0;
		for (Store.Violation v : store.violations) {
			newest = Math.max(newest, Long.parseLong(v.time));
		}
		return format("yyyy-MM-dd").format(new Date(newest * 1000));
	}

	/** The hotspot's details with its level from the count; {} for a spot not known. */
	private String hotspot(java.util.function.Predicate<Hotspot> match) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		for (Hotspot h : catalogue().hotspots) {
			if (match.test(h)) {
				int level = 0;
				while (level < LEVEL_COUNTS.length && h.count >= LEVEL_COUNTS[level]) {
					level++;
				}
				reply.put("Monitoring_Longitude", h.lon);
				reply.put("Monitoring_Latitude", h.lat);
				reply.put("wfxw", h.wfxw);
				reply.put("total", "违章级别：" + LEVELS[level]);
				reply.put("city", h.city);
				break;
			}
		}
		return gson.toJson(reply);
	}

	/** The news page: the hotspots of the city (all when none is given), each opening its details in the app. */
	private String news(String cityCode) {
		StringBuilder page = new StringBuilder("<html><body><h3>违章高发地点</h3><ul>");
		for (Hotspot h : catalogue().hotspots) {
			if (cityCode == null || h.cityCode.equals(cityCode)) {
				page.append("<li><a href=\"javascript:client.clickOnAndroid('").append(h.name).append("')\">")
						.append(h.name).append("</a></li>");
			}
		}
		return page.append("</ul></body></html>").toString();
	}

	/** userName, password: the user's cars with violations not yet seen, as carNo1 / carNo2. */
	private String carsWithNewViolations(Store store, Backend.Request req) {
		Store.User user = store.user(req.get("userName"));
		if (user == null || !user.password.equals(req.get("password"))) {
			return Backend.error("用户名或密码错误");
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("userName", user.userName);
		for (int i = 1; i <= 2; i++) {
			Store.Car car = user.car(i);
			if (car != null && car.isUpdate == 2) {
				reply.put("carNo" + i, car.carNo);
			}
		}
		return gson.toJson(reply);
	}
}
