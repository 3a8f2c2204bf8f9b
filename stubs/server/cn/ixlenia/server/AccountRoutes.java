// Stand-in for the app's backend: the paths of the app's account screens (see Backend).
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountRoutes implements Backend.Routes {

	private static final Gson gson = new Gson();

	/** Where the wallpapers are listed from: ImgGrid marks the current one by this prefix. */
	private static final String WALLPAPER_URL = "http://www.carclub.example:81/cheyouhui/public/images/indexpic2/sl/";

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		case "MobileUser/newcitycode":
			return cities(store, "1".equals(req.get("type")));
		case "VersionFour/checkuser":
			return checkUser(store, req);
		case "VersionFour/newpw":
			return newPassword(store, req);
		case "VersionCarinfo/changUserInfo":
			return changeUserInfo(store, req);
		case "MobileUser/logout":
			return store.userById(req.get("id")) == null ? "0" : "1";
		case "Index/getpicNew":
			List<String> urls = new ArrayList<String>();
			for (String name : store.wallpapers) {
				urls.add(WALLPAPER_URL + name);
			}
			return gson.toJson(urls);
		case "Index/updatepic":
			return updateWallpaper(store, req);
		case "t/down/help/help.html":
			return store.helpPage;
		default:
			return null;
		}
	}

	/** type 1: the provinces the service covers, type 2: the others, each with its cities. */
	private static String cities(Store store, boolean opened) {
		List<Store.Province> reply = new ArrayList<Store.Province>();
		for (Store.Province p : store.provinces) {
			if (p.opened == opened) {
				reply.add(p);
			}
		}
		return gson.toJson(reply);
	}

	/**
	 * userName, carNo: the user's id when the plate is one of the user's cars; else type 2 (no such
	 * user), 3 (the plate does not match) or 4 (no plate to check against: only the help line can).
	 */
	private static String checkUser(Store store, Backend.Request req) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		Store.User user = store.user(req.get("userName"));
		if (user == null) {
			reply.put("type", "2");
			reply.put("error", "该用户名尚未注册，是否现在注册？");
		} else if (user.cars.isEmpty()) {
			reply.put("type", "4");
			reply.put("error", "该账号没有登记车牌，请联系人工客服找回密码");
		} else {
			for (Store.Car car : user.cars) {
				if (car.carNo != null && car.carNo.equals(req.get("carNo"))) {
					reply.put("userId", user.id);
					return gson.toJson(reply);
				}
			}
			reply.put("type", "3");
			reply.put("error", "用户名与车牌号不符");
		}
		return gson.toJson(reply);
	}

	/** password, userId: the user's new password. */
	private static String newPassword(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		if (user == null || Backend.empty(req.get("password"))) {
			return "0";
		}
		user.password = req.get("password");
		return "1";
	}

	/** userId, userName, sex: a new nickname, refused when another user has it. */
	private static String changeUserInfo(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		String name = req.get("userName");
		if (user == null || Backend.empty(name)) {
			return "修改失败";
		}
		Store.User holder = store.user(name);
		if (holder != null && holder != user) {
			return "该昵称已存在";
		}
		user.userName = name;
		user.sex = req.get("sex");
		return "1";
	}

	/** userId, userPic: the user's wallpaper, one of those listed. */
	private static String updateWallpaper(Store store, Backend.Request req) {
		Store.User user = store.userById(req.get("userId"));
		if (user == null || !store.wallpapers.contains(req.get("userPic"))) {
			return "0";
		}
		user.userPic = req.get("userPic");
		return "1";
	}
}
