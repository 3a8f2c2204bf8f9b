// Stand-in for the app's backend: the paths of the app's question screens (see Backend).
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QuestionRoutes implements Backend.Routes {

	private static final Gson gson = new Gson();
	/** How far (km) the drivers' map looks around a place. */
	private static final double NEAR_KM = 10;

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		case "QuestionFive/newindex":
			return feed(store, req);
		case "Question/questionWithPic":
		case "Question/newAskQuestion":
			return ask(store, req);
		case "Question/newanswerlist":
			return answers(store, req);
		case "Question/newAnswerQuestion":
			return addAnswer(store, req);
		case "QuestionFive/solve":
			return solve(store, req);
		case "VersionFour/read":
			return read(store, req);
		case "VersionCarinfo/openAddress":
			return openAddress(store, req);
		case "QuestionFive/nearby":
			return nearby(store, req);
		case "BusinessUser/nearbsnsaction":
			return nearAdShops(store, req);
		default:
			return picture(store, req.path);
		}
	}

	/**
	 * page, pagesize, userId, type (1 all, 2 solved, 3 not solved, 4 the user's questions, 5 those the
	 * user answered): newest first; every row's total is the page count. A private question is listed
	 * only to its two drivers. "null" when the page has no rows.
	 */
	private static String feed(Store store, Backend.Request req) {
		int userId = (int) Backend.toFloat(req.get("userId"));
		String type = req.get("type");
		List<Store.Question> list = new ArrayList<Store.Question>();
		for (int i = store.questions.size() - 1; i >= 0; i--) {
			Store.Question q = store.questions.get(i);
			if (q.toId != 0 && q.userId != userId && q.toId != userId) {
				continue;
			}
			if ("2".equals(type) && q.solve != 1 || "3".equals(type) && q.solve == 1
					|| "4".equals(type) && q.userId != userId || "5".equals(type) && !answered(store, q, userId)) {
				continue;
			}
			list.add(q);
		}
		int size = Math.max(1, (int) Backend.toFloat(req.get("pagesize")));
		int page = Math.max(1, (int) Backend.toFloat(req.get("page")));
		int pages = (list.size() + size - 1) / size;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			Map<String, Object> row = question(store, list.get(i));
			row.put("total", pages);
			rows.add(row);
		}
		return rows.isEmpty() ? "null" : gson.toJson(rows);
	}

	private static boolean answered(Store store, Store.Question q, int userId) {
		for (Store.Answer a : store.answers) {
			if (a.questionId == q.id && a.userId == userId) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> question(Store store, Store.Question q) {
		Store.User u = store.userById(String.valueOf(q.userId));
		Store.User to = store.userById(String.valueOf(q.toId));
		int count = 0;
		for (Store.Answer a : store.answers) {
			if (a.questionId == q.id) {
				count++;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", q.id);
		m.put("userId", q.userId);
		m.put("content", q.content);
		m.put("cityCode", cityName(store, q.cityCode));
		m.put("createTime", q.createTime);
		m.put("collectTimes", q.collectTimes);
		m.put("count", count);
		m.put("solve", q.solve == 1 ? 1 : 2);
		m.put("pic", q.pic);
		if (to != null) {
			m.put("toUserName", to.userName);
		}
		putDriver(m, u);
		return m;
	}

	/** The asking or answering driver's name, sex and car. */
	private static void putDriver(Map<String, Object> m, Store.User u) {
		if (u != null) {
			m.put("userName", u.userName);
			m.put("sex", "1".equals(u.sex) ? 1 : 0);
			m.put("avatar", u.Brand_logo_name);
			m.put("Brand_logo_name", u.Brand_logo_name);
			m.put("series", u.Brand_Series);
			m.put("Brand_Series_type", u.Brand_Series_type);
		}
	}

	private static String cityName(Store store, String cityCode) {
		Store.City city = store.city(cityCode);
		return city == null ? cityCode : city.city;
	}

	/**
	 * userId, content, cityCode, toId (0 or absent = to all), optional image: the new question's id;
	 * "0" for an unknown user or no content.
	 */
	private static String ask(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		if (user == null || Backend.empty(req.get("content"))) {
			return "0";
		}
		Store.Question q = new Store.Question();
		for (Store.Question other : store.questions) {
			q.id = Math.max(q.id, other.id);
		}
		q.id++;
		q.userId = Integer.parseInt(user.id);
		q.toId = (int) Backend.toFloat(req.get("toId"));
		q.content = req.get("content");
		q.cityCode = req.get("cityCode");
		q.createTime = Backend.now();
		byte[] image = req.files.get("image");
		if (image != null && image.length > 0) {
			q.pic = "q" + q.id + ".png";
			q.picBytes = image;
		}
		store.questions.add(q);
		return String.valueOf(q.id);
	}

	/** id (question), page, pagesize: the answers newest first; every row's total is the page count. */
	private static String answers(Store store, Backend.Request req) {
		int questionId = (int) Backend.toFloat(req.get("id"));
		List<Store.Answer> list = new ArrayList<Store.Answer>();
		for (int i = store.answers.size() - 1; i >= 0; i--) {
			if (store.answers.get(i).questionId == questionId) {
				list.add(store.answers.get(i));
			}
		}
		int size = Math.max(1, (int) Backend.toFloat(req.get("pagesize")));
		int page = Math.max(1, (int) Backend.toFloat(req.get("page")));
		int pages = (list.size() + size - 1) / size;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			Store.Answer a = list.get(i);
			Store.User u = store.userById(String.valueOf(a.userId));
			Store.User to = store.userById(String.valueOf(a.toId));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", String.valueOf(a.id));
			m.put("questionId", String.valueOf(a.questionId));
			m.put("userId", String.valueOf(a.userId));
			m.put("content", a.content);
			m.put("createTime", a.createTime);
			m.put("cityCode", cityName(store, u == null ? null : u.cityCode));
			m.put("total", pages);
			if (to != null) {
				m.put("toUserName", to.userName);
			}
			putDriver(m, u);
			rows.add(m);
		}
		return gson.toJson(rows);
	}

	/** userId, questionId, content, toId (an @-reply): the new answer's id; "0" when refused. */
	private static String addAnswer(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		Store.Question q = store.question((int) Backend.toFloat(req.get("questionId")));
		if (user == null || q == null || Backend.empty(req.get("content"))) {
			return "0";
		}
		Store.Answer a = new Store.Answer();
		for (Store.Answer other : store.answers) {
			a.id = Math.max(a.id, other.id);
		}
		a.id++;
		a.questionId = q.id;
		a.userId = Integer.parseInt(user.id);
		a.toId = (int) Backend.toFloat(req.get("toId"));
		a.content = req.get("content");
		a.createTime = Backend.now();
		store.answers.add(a);
		return String.valueOf(a.id);
	}

	/** questionId, type (1 solved, 2 not solved): "1", or "0" for an unknown question. */
	private static String solve(Store store, Backend.Request req) {
		Store.Question q = store.question((int) Backend.toFloat(req.get("questionId")));
		if (q == null) {
			return "0";
		}
		q.solve = (int) Backend.toFloat(req.get("type"));
		return "1";
	}

	/** userId: the answers others gave to the user's questions are read. */
	private static String read(Store store, Backend.Request req) {
		int userId = (int) Backend.toFloat(req.get("userId"));
		for (Store.Answer a : store.answers) {
			Store.Question q = store.question(a.questionId);
			if (q != null && q.userId == userId) {
				a.read = true;
			}
		}
		return "1";
	}

	/** userId, is_public (1 share the place the user last logged in from, 2 stop): "1", or "0". */
	private static String openAddress(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		int isPublic = (int) Backend.toFloat(req.get("is_public"));
		if (user == null || isPublic != 1 && isPublic != 2) {
			return "0";
		}
		user.is_public = isPublic;
		user.shareTime = isPublic == 1 ? Backend.now() : null;
		return "1";
	}

	/** latitude, longitude: the drivers who share a place near it. */
	private static String nearby(Store store, Backend.Request req) {
		double lat = Backend.toFloat(req.get("latitude"));
		double lon = Backend.toFloat(req.get("longitude"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.User u : store.users) {
			if (u.is_public == 1 && Backend.km(lat, lon, u.latitude, u.longitude) <= NEAR_KM) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", Integer.parseInt(u.id));
				m.put("userName", u.userName);
				m.put("sex", u.sex);
				m.put("logo", u.Brand_logo_name);
				m.put("series", u.Brand_Series);
				m.put("lastLatitude", String.valueOf(u.latitude));
				m.put("lastLongitude", String.valueOf(u.longitude));
				m.put("loginTime", u.shareTime);
				rows.add(m);
			}
		}
		return gson.toJson(rows);
	}

	/** latitude, longitude: the ad shops near it. */
	private static String nearAdShops(Store store, Backend.Request req) {
		double lat = Backend.toFloat(req.get("latitude"));
		double lon = Backend.toFloat(req.get("longitude"));
		List<Store.MapAdShop> rows = new ArrayList<Store.MapAdShop>();
		for (Store.MapAdShop s : store.mapAdShops) {
			if (Backend.km(lat, lon, Backend.toFloat(s.Business_Latitude_new), Backend.toFloat(s.Business_Longitude_new)) <= NEAR_KM) {
				rows.add(s);
			}
		}
		return gson.toJson(rows);
	}

	/** A question's photo, small or original: public/upload/(app|carclub)/question/(small|original)/<pic>. */
	private static byte[] picture(Store store, String path) {
		if (path.matches("public/upload/[a-z]+/question/(small|original)/[^/]+")) {
			String pic = path.substring(path.lastIndexOf('/') + 1);
			for (Store.Question q : store.questions) {
				if (pic.equals(q.pic)) {
					return q.picBytes;
				}
			}
		}
		return null;
	}

}
