// Stand-in for the app's backend: the paths of the app's car screens (see Backend). The vehicle
// register (plate, engine number, plate colour, annual check) and the catalogue of car series and
// types are read from data.json ("vehicles", "carSeries").
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CarRoutes implements Backend.Routes {

	/** How often a user may change a plate. */
	static final int PLATE_CHANGES = 3;
	private static final String IMAGES = "http://www.carservice.example:81/cheyouhui/public/images/car/";

	static class Vehicle {
		String carNo;
		String carEengine;
		String carColor;
		String annualCheck;
	}

	static class Type {
		String Brand_Series_type;
		String Brand_Series_type_code;
		String upkeep;
	}

	static class Series {
		String Brand_Series;
		String Brand_Series_code;
		List<Type> types = new ArrayList<Type>();
	}

	static class Maker {
		String factory;
		String brand;
		List<Series> series = new ArrayList<Series>();
	}

	static class Catalogue {
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		List<Maker> carSeries = new ArrayList<Maker>();
	}

	private static final Gson gson = new Gson();
	private Catalogue data;

	@Override
	public Object answer(Store store, Backend.Request req) {
		if (data == null) {
			data = Store.load(Catalogue.class);
		}
		switch (req.path) {
		case "VersionCarinfo/defaultcar":
			return defaultCar(store, req);
		case "TwoCar/checkCarNo":
			return checkCarNo(store, req);
		case "VersionCarinfo/newaddcarNo":
		case "VersionCarinfo/vipaddcarNo":
			return addCar(store, req);
		case "TwoCar/newchangCarNo":
		case "TwoCar/changCarNo":
			return changeCar(store, req);
		case "Weizhang/index":
			return checkOutside(store, req);
		case "MobileCarDriving/cardriving":
			return annualCheck(req);
		case "CarMaintenance/carby":
			return upkeep(store, req);
		case "CarType/series":
			return series(req);
		case "CarType/types":
			return types(req);
		case "CarType/modifyLogo":
			return saveModel(store, req);
		default:
			return picture(req.path);
		}
	}

	/** id, defaultcar: the car at that place becomes the current one. */
	private String defaultCar(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		String index = req.get("defaultcar");
		if (user == null || !("1".equals(index) || "2".equals(index)) || user.car(Integer.parseInt(index)) == null) {
			return Backend.error("默认车辆设置失败");
		}
		user.default1 = index;
		return gson.toJson(Backend.userReply(user));
	}

	/** id: state 1 the plate may be changed, 2 it may not (message), 3 no such user. */
	private String checkCarNo(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (user == null) {
			reply.put("state", "3");
		} else if (user.plateChanges >= PLATE_CHANGES) {
			reply.put("state", "2");
			reply.put("message", "车牌号最多可修改" + PLATE_CHANGES + "次，您的修改次数已用完。");
		} else {
			reply.put("state", "1");
		}
		return gson.toJson(reply);
	}

	/** The register's entry for the plate, or null. */
	private Vehicle registered(String carNo) {
		for (Vehicle v : data.vehicles) {
			if (v.carNo.equals(carNo)) {
				return v;
			}
		}
		return null;
	}

	/** The register's engine number ends with the given one (at least four characters). */
	private static boolean engineMatches(Vehicle v, String engine) {
		return engine != null && engine.length() >= 4 && v.carEengine.toUpperCase().endsWith(engine.trim().toUpperCase());
	}

	/** Whether an account (the user's own too) holds the plate already. */
	private static boolean bound(Store store, String carNo) {
		for (Store.User u : store.users) {
			for (Store.Car car : u.cars) {
				if (carNo.equals(car.carNo)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * id, carNo, carEengine, ssid: a further car. The user reply, or error 1 plate already bound,
	 * 2 engine number does not match, 3 membership needed, 4 two cars already, 5 plate not registered.
	 */
	private String addCar(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		String carNo = req.get("carNo");
		if (user == null || Backend.empty(carNo)) {
			return Backend.error("用户不存在");
		}
		Vehicle v = registered(carNo);
		String error = user.vipState != 1 && user.vipState != 2 ? "3"
				: user.cars.size() >= 2 ? "4"
				: bound(store, carNo) ? "1"
				: v == null ? "5"
				: !engineMatches(v, req.get("carEengine")) ? "2" : null;
		if (error != null) {
			return Backend.error(error);
		}
		Store.Car car = new Store.Car();
		car.carNo = carNo;
		car.carEengine = req.get("carEengine");
		car.carColor = v.carColor;
		car.isUpdate = 1;
		user.cars.add(car);
		return gson.toJson(Backend.userReply(user));
	}

	/**
	 * id, carNo, carEengine, ssid (type 1 or none: a new plate, type 2: the engine number of the
	 * plate): state 3 and the plate colour once the register confirms it, 1 plate not registered,
	 * 2 engine number does not match, 4 no such user.
	 */
	private String changeCar(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		Map<String, String> reply = new LinkedHashMap<String, String>();
		Vehicle v = registered(req.get("carNo"));
		if (user == null) {
			reply.put("state", "4");
		} else if (v == null) {
			reply.put("state", "1");
		} else if (!engineMatches(v, req.get("carEengine"))) {
			reply.put("state", "2");
		} else {
			int index = "2".equals(req.get("ssid")) ? 2 : 1;
			Store.Car car = user.car(index);
			if (car == null) {
				car = new Store.Car();
				user.cars.add(car);
			}
			if (!v.carNo.equals(car.carNo)) {
				user.plateChanges++;
			}
			car.carNo = v.carNo;
			car.carEengine = req.get("carEengine");
			car.carColor = v.carColor;
			car.isUpdate = 1;
			reply.put("state", "3");
			reply.put("color", v.carColor);
		}
		return gson.toJson(reply);
	}

	/**
	 * Out of province: userId, plateNumber, carNo2 (engine or frame number tail). is_code 1 when
	 * it is taken; 0 when the user's city asks for a captcha first (authcode 1), then Weizhang/Chaxun.
	 */
	private String checkOutside(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		if (user == null) {
			return null;
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		if (user.authcode == 1) {
			reply.put("is_code", "0");
		} else {
			keepEngine(user, req.get("plateNumber"), req.get("carNo2"));
			reply.put("is_code", "1");
		}
		return gson.toJson(reply);
	}

	/** The engine or frame number of the user's car with that plate. */
	static void keepEngine(Store.User user, String plate, String number) {
		if (user == null) {
			return;
		}
		for (Store.Car car : user.cars) {
			if (car.carNo != null && car.carNo.equals(plate)) {
				car.carEengine = number;
			}
		}
	}

	/** public/images/car/logo/<factory>.png and car/brand/<series code>.png of the catalogue: one solid colour each. */
	private Object picture(String path) {
		List<String> names = new ArrayList<String>();
		for (Maker m : data.carSeries) {
			names.add("public/images/car/logo/" + m.factory + ".png");
			for (Series s : m.series) {
				names.add("public/images/car/brand/" + s.Brand_Series_code + ".png");
			}
		}
		int i = names.indexOf(path);
		return i < 0 ? null : Backend.solid(Backend.PALETTE[i % Backend.PALETTE.length], 60, 60);
	}

	/** carNo: the annual check date the register holds, as text; empty when it holds none. */
	private String annualCheck(Backend.Request req) {
		Vehicle v = registered(req.get("carNo"));
		return v == null || v.annualCheck == null ? "" : "年检有效期至" + v.annualCheck;
	}

	private Type type(String series, String type) {
		for (Maker m : data.carSeries) {
			for (Series s : m.series) {
				for (Type t : s.types) {
					if (s.Brand_Series.equals(series) && t.Brand_Series_type.equals(type)) {
						return t;
					}
				}
			}
		}
		return null;
	}

	/** id: the upkeep interval of the user's car model, as text. */
	private String upkeep(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		Type t = user == null ? null : type(user.Brand_Series, user.Brand_Series_type);
		return t == null ? "" : t.upkeep;
	}

	/** factory: [{brand, series:[{Brand_Series, Brand_Series_code}]}]; empty when the catalogue has none. */
	private String series(Backend.Request req) {
		List<Map<String, Object>> reply = new ArrayList<Map<String, Object>>();
		for (Maker m : data.carSeries) {
			if (m.factory.equals(req.get("factory"))) {
				List<Map<String, String>> series = new ArrayList<Map<String, String>>();
				for (Series s : m.series) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("Brand_Series", s.Brand_Series);
					row.put("Brand_Series_code", s.Brand_Series_code);
					series.add(row);
				}
				Map<String, Object> maker = new LinkedHashMap<String, Object>();
				maker.put("brand", m.brand);
				maker.put("series", series);
				reply.add(maker);
			}
		}
		return reply.isEmpty() ? "" : gson.toJson(reply);
	}

	private Object[] findSeries(String code) {
		for (Maker m : data.carSeries) {
			for (Series s : m.series) {
				if (s.Brand_Series_code.equals(code)) {
					return new Object[] { m, s };
				}
			}
		}
		return null;
	}

	/** series: [{Brand_Series_type, Brand_Series_type_code}]; empty when the series has none. */
	private String types(Backend.Request req) {
		Object[] found = findSeries(req.get("series"));
		if (found == null || ((Series) found[1]).types.isEmpty()) {
			return "";
		}
		List<Map<String, String>> reply = new ArrayList<Map<String, String>>();
		for (Type t : ((Series) found[1]).types) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("Brand_Series_type", t.Brand_Series_type);
			row.put("Brand_Series_type_code", t.Brand_Series_type_code);
			reply.add(row);
		}
		return gson.toJson(reply);
	}

	/** id, series, types (may be empty): the user's car model; carmaintenance is the type's upkeep interval. */
	private String saveModel(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("id"));
		Object[] found = findSeries(req.get("series"));
		if (user == null || found == null) {
			return Backend.error("车型设置失败");
		}
		Series s = (Series) found[1];
		Type chosen = null;
		for (Type t : s.types) {
			if (t.Brand_Series_type_code.equals(req.get("types"))) {
				chosen = t;
			}
		}
		user.Brand_Series = s.Brand_Series;
		user.Brand_Series_type = chosen == null ? null : chosen.Brand_Series_type;
		user.Brand_logo_name = IMAGES + "brand/" + s.Brand_Series_code + ".png";
		user.Manufacturer_logo_name = IMAGES + "logo/" + ((Maker) found[0]).factory + ".png";
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("carmaintenance", chosen == null ? "" : chosen.upkeep);
		return gson.toJson(reply);
	}
}
