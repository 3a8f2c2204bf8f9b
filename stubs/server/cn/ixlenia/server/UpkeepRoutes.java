// Stand-in for the app's backend: the paths of the app's upkeep screens (see Backend). Service
// records and each user's item intervals are kept in the Store; the last and next service of each
// item are computed from them.
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UpkeepRoutes implements Backend.Routes {

	/** The app's dates: "2024-3-10" (month and day not padded). */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("u-M-d");
	private static final Gson gson = new Gson();

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		case "CarMaintenance/recordlist":
			return records(store, req);
		case "CarMaintenance/addmaintenance":
			return add(store, req);
		case "CarMaintenance/modify":
			return record(store, req);
		case "CarMaintenance/save":
			return save(store, req);
		case "CarMaintenance/typelist":
			return store.userById(req.get("userId")) == null ? "" : gson.toJson(intervals(store, req.get("userId")));
		case "CarMaintenance/modifytype":
			return setInterval(store, req);
		case "CarMaintenance":
			return lastAndNext(store, req);
		default:
			return null;
		}
	}

	/** userId: the user's records, newest first, as [{id, maintenanceTime, mileage, cost}]; null when there are none. */
	private static String records(Store store, Backend.Request req) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Upkeep u : newestFirst(store, req.get("userId"))) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("id", String.valueOf(u.id));
			row.put("maintenanceTime", u.maintenanceTime);
			row.put("mileage", u.mileage);
			row.put("cost", u.cost);
			list.add(row);
		}
		return list.isEmpty() ? "null" : gson.toJson(list);
	}

	/** A new record; "1", or an empty reply when the user or the values are not right. */
	private static String add(Store store, Backend.Request req) {
		Store.Upkeep u = new Store.Upkeep();
		u.userId = req.get("userId");
		if (store.userById(u.userId) == null || !fill(u, req) || Backend.empty(req.get("contents"))) {
			return "";
		}
		for (Store.Upkeep other : store.upkeeps) {
			u.id = Math.max(u.id, other.id);
		}
		u.id++;
		store.upkeeps.add(u);
		return "1";
	}

	/** userId, pid: {maintenanceTime, mileage, cost, remark, type "11,13"}; null for a record not the user's. */
	private static String record(Store store, Backend.Request req) {
		Store.Upkeep u = find(store, req);
		if (u == null) {
			return "null";
		}
		StringBuilder types = new StringBuilder();
		for (String[] item : items(u)) {
			types.append(types.length() > 0 ? "," : "").append(item[0]);
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("maintenanceTime", u.maintenanceTime);
		reply.put("mileage", u.mileage);
		reply.put("cost", u.cost);
		reply.put("remark", u.remark);
		reply.put("type", types.toString());
		return gson.toJson(reply);
	}

	/** The changed record; empty contents keep its items. "1", or "0". */
	private static String save(Store store, Backend.Request req) {
		Store.Upkeep u = find(store, req);
		Store.Upkeep changed = new Store.Upkeep();
		if (u == null || !fill(changed, req)) {
			return "0";
		}
		u.maintenanceTime = changed.maintenanceTime;
		u.mileage = changed.mileage;
		u.cost = changed.cost;
		u.remark = changed.remark;
		if (!Backend.empty(changed.contents)) {
			u.contents = changed.contents;
		}
		return "1";
	}

	/** userId, typesNum, cycleTime (months), cycleMileage (km): "1", or "0" for an unknown item or a value not a whole number above 0. */
	private static String setInterval(Store store, Backend.Request req) {
		if (store.userById(req.get("userId")) == null || Math.round(Backend.toFloat(req.get("cycleTime"))) <= 0
				|| Math.round(Backend.toFloat(req.get("cycleMileage"))) <= 0) {
			return "0";
		}
		for (Store.UpkeepType t : intervals(store, req.get("userId"))) {
			if (t.type.equals(req.get("typesNum"))) {
				t.cycleTime = String.valueOf(Math.round(Backend.toFloat(req.get("cycleTime"))));
				t.cycleMileage = String.valueOf(Math.round(Backend.toFloat(req.get("cycleMileage"))));
				return "1";
			}
		}
		return "0";
	}

	/**
	 * userId: {"count": {"count": records}, type: {lastTime, lastmileage, nexttime, nextmileage}} for each
	 * item serviced: its newest record, plus the interval that record was made with.
	 */
	private static String lastAndNext(Store store, Backend.Request req) {
		List<Store.Upkeep> records = newestFirst(store, req.get("userId"));
		Map<String, Map<String, String>> reply = new LinkedHashMap<String, Map<String, String>>();
		reply.put("count", Collections.singletonMap("count", String.valueOf(records.size())));
		for (Store.Upkeep u : records) {
			for (String[] item : items(u)) {
				if (reply.containsKey(item[0]) || item.length < 3) {
					continue;
				}
				Map<String, String> service = new LinkedHashMap<String, String>();
				service.put("lastTime", u.maintenanceTime);
				service.put("lastmileage", u.mileage);
				service.put("nexttime", DATE.format(LocalDate.parse(u.maintenanceTime, DATE).plusMonths(Math.round(Backend.toFloat(item[1])))));
				service.put("nextmileage", String.valueOf(Math.round(Backend.toFloat(u.mileage)) + Math.round(Backend.toFloat(item[2]))));
				reply.put(item[0], service);
			}
		}
		return gson.toJson(reply);
	}

	/** The user's own intervals, first copied from the defaults. */
	private static List<Store.UpkeepType> intervals(Store store, String userId) {
		List<Store.UpkeepType> own = store.upkeepIntervals.get(userId);
		if (own == null) {
			own = new ArrayList<Store.UpkeepType>();
			for (Store.UpkeepType t : store.upkeepTypes) {
				Store.UpkeepType copy = new Store.UpkeepType();
				copy.type = t.type;
				copy.cycleTime = t.cycleTime;
				copy.cycleMileage = t.cycleMileage;
				own.add(copy);
			}
			store.upkeepIntervals.put(userId, own);
		}
		return own;
	}

	/** Takes the posted values; false when the date is not a date or mileage or cost is not a number. */
	private static boolean fill(Store.Upkeep u, Backend.Request req) {
		try {
			LocalDate.parse(req.get("maintenanceTime"), DATE);
			Double.parseDouble(req.get("mileage"));
			Double.parseDouble(req.get("cost"));
		} catch (RuntimeException e) {
			return false;
		}
		u.maintenanceTime = req.get("maintenanceTime");
		u.mileage = req.get("mileage");
		u.cost = req.get("cost");
		u.remark = req.get("remark");
		u.contents = req.get("contents");
		return true;
	}

	private static Store.Upkeep find(Store store, Backend.Request req) {
		for (Store.Upkeep u : store.upkeeps) {
			if (String.valueOf(u.id).equals(req.get("pid")) && u.userId.equals(req.get("userId"))) {
				return u;
			}
		}
		return null;
	}

	private static List<Store.Upkeep> newestFirst(Store store, String userId) {
		List<Store.Upkeep> list = new ArrayList<Store.Upkeep>();
		for (Store.Upkeep u : store.upkeeps) {
			if (u.userId.equals(userId)) {
				list.add(u);
			}
		}
		list.sort((a, b) -> {
			int byDate = LocalDate.parse(b.maintenanceTime, DATE).compareTo(LocalDate.parse(a.maintenanceTime, DATE));
			return byDate != 0 ? byDate : b.id - a.id;
		});
		return list;
	}

	/** The record's items: {type, months, km} each. */
	private static List<String[]> items(Store.Upkeep u) {
		List<String[]> items = new ArrayList<String[]>();
		for (String item : u.contents == null ? new String[0] : u.contents.split(";")) {
			if (!Backend.empty(item)) {
				items.add(item.trim().split(","));
			}
		}
		return items;
	}
}
