// Stand-in for the outside services the SDK stand-ins in stubs/sdk call (see Backend): AMap's place
// search (amap.example/place/around) and Umeng's feedback (umeng.example/feedback) and update check
// (umeng.example/update). The places and the newest version are read from data.json ("places",
// "latestVersion"); feedback is kept in the store.
package cn.ixlenia.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SdkRoutes implements Backend.Routes {

	static class Place {
		String id;
		String name;
		String address;
		String tel;
		/** Its categories, ";" between them. */
		String type;
		double lat;
		double lon;
	}

	static class Catalogue {
		List<Place> places = new ArrayList<Place>();
	}

	private static final Gson gson = new Gson();
	private Catalogue data;

	@Override
	public Object answer(Store store, Backend.Request req) {
		if (data == null) {
			data = Store.load(Catalogue.class);
		}
		switch (req.path) {
		case "place/around":
			return around(req);
		case "feedback":
			return feedback(store, req);
		case "update":
			return update(store, req);
		default:
			return null;
		}
	}

	/**
	 * keyword, category ("a|b|"), lat and lon (micro-degrees), radius (metres): the places in the
	 * circle whose name or type holds the keyword and whose type holds one of the categories,
	 * nearest first.
	 */
	private String around(Backend.Request req) {
		double lat = Double.parseDouble(req.get("lat")) / 1e6;
		double lon = Double.parseDouble(req.get("lon")) / 1e6;
		double radius = Double.parseDouble(req.get("radius")) / 1000;
		String keyword = req.get("keyword") == null ? "" : req.get("keyword").toLowerCase();
		List<String> categories = new ArrayList<String>();
		for (String c : (req.get("category") == null ? "" : req.get("category")).split("\\|")) {
			if (!c.isEmpty()) {
				categories.add(c);
			}
		}
		List<Place> found = new ArrayList<Place>();
		for (Place p : data.places) {
			boolean inCategory = categories.isEmpty();
			for (String c : categories) {
				inCategory |= p.type.contains(c);
			}
			if (inCategory && Backend.km(lat, lon, p.lat, p.lon) <= radius
					&& (p.name.toLowerCase().contains(keyword) || p.type.toLowerCase().contains(keyword))) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingDouble(p -> Backend.km(lat, lon, p.lat, p.lon)));
		return gson.toJson(found);
	}

	/** content, contact and remark (JSON objects): "1" when kept, "0" for an empty text. */
	private static String feedback(Store store, Backend.Request req) {
		if (Backend.empty(req.get("content"))) {
			return "0";
		}
		Store.Feedback f = new Store.Feedback();
		f.content = req.get("content");
		f.contact = gson.fromJson(req.get("contact"), new TypeToken<Map<String, String>>() {
		}.getType());
		f.remark = gson.fromJson(req.get("remark"), new TypeToken<Map<String, String>>() {
		}.getType());
		store.feedbacks.add(f);
		return "1";
	}

	/** versionCode: update "Yes" with the newest version and its notes when that is newer, else "No". */
	private static String update(Store store, Backend.Request req) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		Store.Version latest = store.latestVersion;
		if (latest.versionCode > (int) Backend.toFloat(req.get("versionCode"))) {
			reply.put("update", "Yes");
			reply.put("version", latest.version);
			reply.put("notes", latest.notes);
		} else {
			reply.put("update", "No");
		}
		return gson.toJson(reply);
	}
}
