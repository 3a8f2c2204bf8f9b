// Stand-in for the app's backend: the paths of the app's document screens (see Backend).
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DocumentRoutes implements Backend.Routes {

	/** Where the insurance pages are served; the app opens them in a WebView. */
	private static final String INSURANCE_PAGE = "http://api.example:81/cheyouhui/Index/baoxianpage?id=";

	private static final Gson gson = new Gson();

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		case "Index/drvinglaw":
			return lawTitles(store, req);
		case "Index/lawdetail":
			return lawDetail(store, req);
		case "Index/baoxian":
			return insuranceList(store);
		case "Index/baoxianpage":
			return insurancePage(store, req);
		default:
			return null;
		}
	}

	/** type: the guides of that type, [{id, title}]. */
	private static String lawTitles(Store store, Backend.Request req) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Law law : store.laws) {
			if (String.valueOf(law.type).equals(req.get("type"))) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", String.valueOf(law.id));
				row.put("title", law.title);
				list.add(row);
			}
		}
		return gson.toJson(list);
	}

	/** id: the guide's four sections; JSON null for an unknown id. */
	private static String lawDetail(Store store, Backend.Request req) {
		for (Store.Law law : store.laws) {
			if (String.valueOf(law.id).equals(req.get("id"))) {
				Map<String, String> reply = new LinkedHashMap<String, String>();
				reply.put("xycl", law.xycl);
				reply.put("ywlc", law.ywlc);
				reply.put("zzfg", law.zzfg);
				reply.put("zzsx", law.zzsx);
				return gson.toJson(reply);
			}
		}
		return "null";
	}

	/** The insurance documents, [{title, zzfg}] where zzfg is the URL of the document's page. */
	private static String insuranceList(Store store) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Store.Insurance doc : store.insurance) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("title", doc.title);
			row.put("zzfg", INSURANCE_PAGE + doc.id);
			list.add(row);
		}
		return gson.toJson(list);
	}

	/** id: the insurance document as an HTML page. */
	private static String insurancePage(Store store, Backend.Request req) {
		for (Store.Insurance doc : store.insurance) {
			if (String.valueOf(doc.id).equals(req.get("id"))) {
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + doc.title
						+ "</title></head><body><h3>" + doc.title + "</h3><p>" + doc.content + "</p></body></html>";
			}
		}
		return null;
	}
}
