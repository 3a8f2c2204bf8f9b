// Stand-in for the app's backend: the in-memory store behind Backend. Catalogue data and the first
// records come from stubs/server/data.json (read relative to the project root); everything the app
// posts is kept here for the life of the JVM.
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

	public static final String DATA_FILE = "stubs/server/data.json";

	public static class Car {
		public String carNo;
		public String carEengine;
		public String carColor;
		/** 2 = new violations not yet seen, 1 = seen. */
		public int isUpdate;
	}

	public static class User {
		public String id;
		public String userName;
		public String password;
		public String sex;
		public String mobile;
		public String userPic;
		public String cityCode;
		public String cityname;
		public int vipState;
		public String var2;
		public String multiple;
		public int authcode;
		public int is_public;
		public String gid;
		public String subid;
		/** "1" or "2": which of cars is the current one. */
		public String default1;
		/** Unix seconds of the last violation query. */
		public String illegal_updatetime;
		public String Brand_Series;
		public String Brand_Series_type;
		public String Brand_logo_name;
		public String Manufacturer_logo_name;
		public float latitude;
		public float longitude;
		/** How often the user has changed a plate (TwoCar/newchangCarNo). */
		public int plateChanges;
		/** When the user last shared the place (openAddress is_public=1). */
		public String shareTime;
		public List<Car> cars = new ArrayList<Car>();

		public Car car(int index) {
			return index >= 1 && index <= cars.size() ? cars.get(index - 1) : null;
		}

		public Car currentCar() {
			return "2".equals(default1) ? car(2) : car(1);
		}
	}

	public static class Violation {
		public String id;
		public String plate;
		/** Unix seconds. */
		public String time;
		public String address;
		public String item;
		public String points;
		public String fine;
		/** "1" = handled, anything else = not handled. */
		public String status;

		public boolean handled() {
			return "1".equals(status);
		}
	}

	public static class AdShop {
		public int id;
		public int Business_id;
		public String Business_activity_name;
		public String pic;
	}

	public static class City {
		public String city_code;
		public String city;
		/** var2 (1 char) + multiple + authcode (1 char); null where the city has none. */
		public String info;
	}

	public static class Province {
		public String name;
		public String city_code;
		/** True for the province the service covers. */
		public boolean opened;
		public List<City> cities = new ArrayList<City>();
	}

	public static class Question {
		public int id;
		public int userId;
		public String content;
		public String cityCode;
		public String createTime;
		public int collectTimes;
		/** 1 = solved, anything else = not solved. */
		public int solve;
		/** The driver a private question (asked on the map) goes to; 0 for a question to all. */
		public int toId;
		/** The uploaded photo's file name, and its bytes. */
		public String pic;
		public transient byte[] picBytes;
	}

	public static class Answer {
		public int id;
		public int questionId;
		public int userId;
		public String content;
		public String createTime;
		public boolean read;
		/** The user an @-reply goes to; 0 for an answer to the question. */
		public int toId;
	}

	/** An ad shop as the drivers' map shows it. */
	public static class MapAdShop {
		public String Business_id;
		public String Business_Latitude_new;
		public String Business_Longitude_new;
	}

	/** An upkeep item's interval: type (from 11, in the app's R.array.upkeep_names order), months, km. */
	public static class UpkeepType {
		public String type;
		public String cycleTime;
		public String cycleMileage;
	}

	/** A service record; contents is "type,months,km;..." for the items serviced, as the app posts it. */
	public static class Upkeep {
		public int id;
		public String userId;
		public String maintenanceTime;
		public String mileage;
		public String cost;
		public String remark;
		public String contents;
	}

	/** A traffic-law guide: type 1 vehicle business, 2 driving licence; four sections of text. */
	public static class Law {
		public int id;
		public int type;
		public String title;
		public String xycl;
		public String ywlc;
		public String zzfg;
		public String zzsx;
	}

	/** An insurance document, served as its own page. */
	public static class Insurance {
		public int id;
		public String title;
		public String content;
	}

	/** The app's newest version, which the update check (Umeng's stand-in) compares with. */
	public static class Version {
		public int versionCode;
		public String version;
		public String notes;
	}

	/** A feedback text sent from the feedback form (Umeng's stand-in), with the app's contact and remark. */
	public static class Feedback {
		public String content;
		public Map<String, String> contact;
		public Map<String, String> remark;
	}

	public List<User> users = new ArrayList<User>();
	public List<Violation> violations = new ArrayList<Violation>();
	public List<AdShop> adShops = new ArrayList<AdShop>();
	public List<Province> provinces = new ArrayList<Province>();
	public List<String> wallpapers = new ArrayList<String>();
	/** The help page the Help screen shows. */
	public String helpPage;
	public List<Question> questions = new ArrayList<Question>();
	public List<Answer> answers = new ArrayList<Answer>();
	/** The default intervals; a user's own, once changed, are kept under the user's id. */
	public List<UpkeepType> upkeepTypes = new ArrayList<UpkeepType>();
	public Map<String, List<UpkeepType>> upkeepIntervals = new HashMap<String, List<UpkeepType>>();
	public List<Upkeep> upkeeps = new ArrayList<Upkeep>();
	public List<Law> laws = new ArrayList<Law>();
	public List<Insurance> insurance = new ArrayList<Insurance>();
	public List<MapAdShop> mapAdShops = new ArrayList<MapAdShop>();
	public Version latestVersion;
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** The last captcha drawn for each plate. */
	public final Map<String, String> captchas = Collections.synchronizedMap(new HashMap<String, String>());
	/** Carrier gid (9 mobile, 2 unicom, 10 telecom) by the first three digits of a phone number. */
	public Map<String, String> carriers = new HashMap<String, String>();
	/** The city_code of each known phone number segment (its first seven digits). */
	public Map<String, String> mobileSegments = new HashMap<String, String>();
	/** Membership: the last code texted to each phone number. */
	public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Membership orders posted (VipNew/openvip): phone number -> user id. */
	public final Map<String, String> vipOrders = Collections.synchronizedMap(new HashMap<String, String>());

	public static Store load() {
		return load(Store.class);
	}

	/** The data file read into the type: the store, or an area's own catalogue keys. */
	static <T> T load(Class<T> type) {
		try {
			String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
			return new Gson().fromJson(json, type);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
	}

	public synchronized User user(String userName) {
		for (User u : users) {
			if (u.userName != null && u.userName.equals(userName)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userById(String id) {
		for (User u : users) {
			if (u.id != null && u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User addUser(User user) {
		int max = 0;
		for (User u : users) {
			max = Math.max(max, Integer.parseInt(u.id));
		}
		user.id = String.valueOf(max + 1);
		users.add(user);
		return user;
	}

	public synchronized List<Violation> violations(String plate) {
		List<Violation> list = new ArrayList<Violation>();
		for (Violation v : violations) {
			if (v.plate.equals(plate)) {
				list.add(v);
			}
		}
		return list;
	}

	/** The user whose account the phone number is bound to, or null. */
	public synchronized User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public synchronized Province province(String cityCode) {
		for (Province p : provinces) {
			for (City c : p.cities) {
				if (c.city_code.equals(cityCode)) {
					return p;
				}
			}
		}
		return null;
	}

	public synchronized City city(String cityCode) {
		Province p = province(cityCode);
		if (p != null) {
			for (City c : p.cities) {
				if (c.city_code.equals(cityCode)) {
					return c;
				}
			}
		}
		return null;
	}

	public synchronized Question question(int id) {
		for (Question q : questions) {
			if (q.id == id) {
				return q;
			}
		}
		return null;
	}

	/** The question that holds the newest unread answer someone else gave to one of the user's questions. */
	public synchronized Question questionWithNewestUnreadAnswer(int userId) {
		Answer newest = null;
		for (Answer a : answers) {
			Question q = question(a.questionId);
			if (!a.read && a.userId != userId && q != null && q.userId == userId
					&& (newest == null || a.id > newest.id)) {
				newest = a;
			}
		}
		return newest == null ? null : question(newest.questionId);
	}
}
