// Stand-in for the app's backend: the paths of the app's membership screens (see Backend). Whether a
// phone number pays for the membership comes from the Billing stand-in; the codes "texted" to a
// number are kept in Store.smsCodes.
package cn.ixlenia.server;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class MembershipRoutes implements Backend.Routes {

	private static final Gson gson = new Gson();
	private final Random random = new Random();
	/** Numbers whose code was entered right on VIP registration, not yet registered. */
	private final Set<String> verified = new HashSet<String>();

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		case "Binding/check":
			return check(store, req.get("mobile"));
		case "Binding/checkValidate":
			return checkValidate(store, req.get("mobile"), req.get("code"));
		case "VersionCarinfo/vipregister":
			return vipRegister(store, req);
		case "Vip/vip":
			return openMember(store, req.get("mobile"), store.userById(req.get("id")));
		case "VersionCarinfo/infoValidate":
			return bind(store, req.get("mobile"), req.get("code"), store.userById(req.get("id")));
		case "VipNew/openvip":
			return order(store, req);
		default:
			return null;
		}
	}

	/**
	 * VIP registration, mobile: 3 paid and no account (a code is texted), 21/23 an account holds the
	 * number (unpaid / paid), 20/24/25 unpaid (in the province / out of it / telecom), 22 not a number.
	 */
	private String check(Store store, String mobile) {
		String gid = carrier(store, mobile);
		String[] paid = Billing.subscription(mobile);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		String state;
		if (gid == null) {
			state = "22";
		} else if (store.userByMobile(mobile) != null) {
			state = paid == null ? "21" : "23";
		} else if (paid != null) {
			state = "3";
			textCode(store, mobile);
			reply.put("gid", gid);
			reply.put("stbid", paid[0]);
		} else if (outside(store, mobile)) {
			state = "24";
		} else {
			state = "10".equals(gid) ? "25" : "20";
		}
		reply.put("state", state);
		return gson.toJson(reply);
	}

	private String checkValidate(Store store, String mobile, String code) {
		if (Backend.empty(code) || !code.equals(store.smsCodes.get(mobile))) {
			return "0";
		}
		store.smsCodes.remove(mobile);
		verified.add(mobile);
		return "1";
	}

	/** A member's account for a verified paid number: error "1" no name, "2" name taken, "3" number not verified or unpaid. */
	private String vipRegister(Store store, Backend.Request req) {
		String mobile = req.get("mobile");
		String[] paid = Billing.subscription(mobile);
		if (Backend.empty(req.get("userName"))) {
			return Backend.error("1");
		}
		if (store.user(req.get("userName")) != null) {
			return Backend.error("2");
		}
		if (paid == null || !verified.remove(mobile)) {
			return Backend.error("3");
		}
		Store.User user = new Store.User();
		user.userName = req.get("userName");
		user.password = req.get("password");
		user.sex = req.get("sex");
		user.mobile = mobile;
		user.vipState = 2;
		user.gid = carrier(store, mobile);
		user.subid = paid[0];
		user.cityCode = store.mobileSegments.get(mobile.substring(0, 7));
		Store.City city = store.city(user.cityCode);
		user.cityname = city == null ? null : city.city;
		user.latitude = Backend.toFloat(req.get("resLatitude"));
		user.longitude = Backend.toFloat(req.get("resLongitude"));
		user.default1 = "1";
		if (paid[1] != null) {
			Store.Car car = new Store.Car();
			car.carNo = paid[1];
			user.cars.add(car);
		}
		store.addUser(user);
		return gson.toJson(Backend.userReply(user));
	}

	/**
	 * Opening a membership, mobile + user id: 7 not a number, 8 no user or a number of no known
	 * place, 5 out of the province, 4 another account holds it, 2 unpaid, 1 paid and the user's own
	 * number (bound at once), 3 paid (a code is texted).
	 */
	private String openMember(Store store, String mobile, Store.User user) {
		String gid = carrier(store, mobile);
		String[] paid = Billing.subscription(mobile);
		Store.User owner = store.userByMobile(mobile);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		String state;
		if (gid == null) {
			state = "7";
		} else if (user == null || !store.mobileSegments.containsKey(mobile.substring(0, 7))) {
			state = "8";
		} else if (outside(store, mobile)) {
			state = "5";
		} else if (owner != null && owner != user) {
			state = "4";
		} else if (paid == null) {
			state = "2";
		} else if (owner == user) {
			state = "1";
			makeMember(user, gid, paid);
		} else {
			state = "3";
			textCode(store, mobile);
		}
		reply.put("state", state);
		reply.put("gid", gid);
		reply.put("stbid", paid == null ? null : paid[0]);
		return gson.toJson(reply);
	}

	/** The code texted for a paid number binds it to the user: {error}, empty on success. */
	private String bind(Store store, String mobile, String code, Store.User user) {
		String[] paid = Billing.subscription(mobile);
		Store.User owner = store.userByMobile(mobile);
		if (user == null) {
			return Backend.error("用户不存在，请重新登录");
		}
		if (Backend.empty(code) || !code.equals(store.smsCodes.get(mobile))) {
			return Backend.error("验证码错误，请重新输入");
		}
		if (paid == null) {
			return Backend.error("该手机号还未开通业务");
		}
		if (owner != null && owner != user) {
			return Backend.error("该手机号已绑定其他账号");
		}
		store.smsCodes.remove(mobile);
		user.mobile = mobile;
		makeMember(user, carrier(store, mobile), paid);
		return Backend.error("");
	}

	/** The order the user sent by SMS: kept ("1") where the user exists and the number is the carrier's. */
	private String order(Store store, Backend.Request req) {
		String mobile = req.get("mobile");
		String gid = carrier(store, mobile);
		if (store.userById(req.get("id")) == null || gid == null || !gid.equals(req.get("gid"))) {
			return "0";
		}
		store.vipOrders.put(mobile, req.get("id"));
		return "1";
	}

	private static void makeMember(Store.User user, String gid, String[] paid) {
		user.vipState = 2;
		user.gid = gid;
		user.subid = paid[0];
	}

	private void textCode(Store store, String mobile) {
		store.smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
	}

	/** The carrier gid of an eleven-digit number, or null. */
	private static String carrier(Store store, String mobile) {
		return mobile != null && mobile.matches("1\\d{10}") ? store.carriers.get(mobile.substring(0, 3)) : null;
	}

	/** True where the number's segment is in a province the service does not cover. */
	private static boolean outside(Store store, String mobile) {
		Store.Province province = store.province(store.mobileSegments.get(mobile.substring(0, 7)));
		return province != null && !province.opened;
	}
}
