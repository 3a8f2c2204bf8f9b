/*
 * Collects the server addresses the app calls as string constants, with no state or methods. Three
 * bases are declared first, and nearly every endpoint is one of them joined to a relative path, so
 * changing HOST or MK_HOST moves every endpoint built on it. The few addresses written out in full
 * do not follow such a change. All fields are compile-time constants, so Java copies their values
 * into the classes that use them, and those classes must be recompiled after a change here.
 */
package cn.ixlenia.app.api;

public class InterfaceUrl {
	/**
	 * Ends with a slash, so paths joined to it start without one; registerUrl, for example, is
	 * this prefix followed directly by "VersionCarinfo/reg".
	 */
	public static final String HOST = "http://www.carservice.example:81/cheyouhui/";
	/**
	 * A separate base; only the three mk endpoints below are built on it.
	 */
	public static final String MK_HOST = "http://www.partnershop.example/api/";
	/**
	 * Not derived from HOST: it has no port and points at an upload folder.
	 */
	public static final String BASE_IMG_URL = "http://www.carservice.example/public/upload/";
	/**
	 * Written out in full rather than built from BASE_IMG_URL, so it does not follow changes to
	 * that prefix.
	 */
	public static final String FAQ_BASE_IMG = "http://www.carservice.example/public/upload/carclub/question/";//车友问答图片前缀


	public static final String mkShopList = InterfaceUrl.MK_HOST+"shop/shoplist";
	public static final String mkShopDetail = InterfaceUrl.MK_HOST+"shop/shopshow";
	public static final String mkOrderShop=InterfaceUrl.MK_HOST+"order/add_order";


	/** 车信息管理 **/
	public static final String seriesImageUrl = HOST
			+ "public/images/car/brand/";
	public static final String brandImagUrl = HOST
			+ "public/images/car/logo/";
	/**
	 * Holds HOST itself, with no path.
	 */
	public static final String regulationsNum = HOST;
	public static final String registerUrl = HOST + "VersionCarinfo/reg";
	public static final String loginUrl = HOST + "VersionCarinfo/newlogin";
	public static final String setDefaultCar = HOST + "VersionCarinfo/defaultcar";

	public static final String registerUrlAll = HOST + "Register/common";

	public static final String series = HOST + "CarType/series";

	public static final String authenticated = HOST + "TwoCar/changCarNo";

	/** 添加车辆 **/
	public static final String addCarNo = HOST + "VersionCarinfo/newaddcarNo";

	/** 码表获取车辆类型 **/
	public static final String types = HOST + "CarType/types";

	/** 维修保养（记录消费），列表获取 **/
	public static final String myUpkeepLogList = HOST + "CarMaintenance/recordlist";

	public static final String cityInfo = HOST + "MobileUser/newcitycode";

	public static final String carUpkeepArgs = HOST + "CarMaintenance/carby";

	public static final String get = HOST + "Index/getTest";

	public static final String post = HOST + "Index/postTest";
	/** 社区 **/
	/** 切换 **/
	public static final String switchMyQuestion = HOST
			+ "QuestionFive/solve";

	/** 验证码 **/
	public static final String enterCode = HOST
			+ "VersionCarinfo/infoValidate";

	/** 获取新的问题和答案 **/
	public static final String getAllAnswers = HOST
			+ "Question/newanswerlist";
	/**新增问题**/
	public static final String pubNewQuestionWithImg=HOST+"Question/questionWithPic";

	public static final String updateWallpapers = HOST + "Index/updatepic";
	/**
	 * Unlike updateWallpapers it ends with a slash, so anything appended becomes a further path
	 * segment.
	 */
	public static final String wallpapers = HOST + "Index/getpicNew/";

	public static final String updateCurrentCarIllegalDate = HOST
			+ "VersionFour/lastUpdateTime";

	/** 添加消费记录 **/
	public static final String addNewUpkeep = HOST + "CarMaintenance/addmaintenance";

	/** 获取保养信息 **/
	public static final String myRecentUpkeeps = HOST + "CarMaintenance";

	/** 更新车辆 **/
	public static final String updateCurrentCarIllegalState = HOST
			+ "VersionCarinfo/changCarUpdate";

	/** 消费保养记录获取 **/
	public static final String upkeepArgs = HOST + "CarMaintenance/typelist";

	/** 车况查询 **/
	public static final String newIllegalList = HOST + "Peccancy/lists";

	/** 消费项目修改 **/
	public static final String upkeepItem = HOST + "CarMaintenance/modify";

	public static final String updateUpkeepArg = HOST
			+ "CarMaintenance/modifytype";

	/** 修改车牌号 **/
	public static final String editorCarNum = HOST + "TwoCar/newchangCarNo";

	public static final String editorLimitCheck = HOST + "TwoCar/checkCarNo";

	public static final String updateUpkeep = HOST + "CarMaintenance/save";

	/** 首页我的资料中心 **/
	public static final String myCenter = HOST + "MobileCarDriving/cardriving";

	/** 查最新违章 **/
	public static final String updatenum = HOST + "Weizhang/index";

	/** 查询所有，包括查过的 **/
	public static final String queryAll = HOST + "Weizhang/Chaxun";

	/** 首页切换查询信息 **/
	public static final String monitorDetail = HOST
			+ "MobileCarDriving/myPeccancy";

	public static final String otherPeccancyData = HOST
			+ "MobileCarDriving/otherpeccancy";

	public static final String newsLetter = HOST + "TrafficAdvisory/news";

	public static final String docmentDetail = HOST + "Index/lawdetail";

	/** 获取自己发布的问题和所有的回复 **/
	public static final String getAllQuestions = HOST
			+ "QuestionFive/newindex";

	/** 发布私密提问 **/
	public static final String pubPrivateQuestion = HOST
			+ "Question/newAskQuestion";

	/** 回答 **/
	public static final String pubNewAnswer = HOST
			+ "Question/newAnswerQuestion";

	public static final String myCountNews = HOST + "Index/traconut";

	public static final String newRead = HOST + "Index/readid";

	public static final String newDetail = HOST + "TrafficAdvisory/myPeccancy";

	public static final String peccancyData = HOST + "VersionFour/peccancy";

	public static final String documentList = HOST + "Index/drvinglaw";

	public static final String resetName = HOST
			+ "VersionCarinfo/changUserInfo";

	public static final String exitLogin = HOST + "MobileUser/logout";

	public static final String noReadReply = HOST
			+ "VersionFour/newcheckquestion";

	public static final String resetPassword = HOST + "VersionFour/newpw";

	public static final String readReply = HOST + "VersionFour/read";

	/**
	 * shopUserLocus holds the same string, and accessBusinessesTrack extends it with
	 * "/recordLocus".
	 */
	public static final String locusUser = HOST + "LocusUser";

	/** 忘记密码 **/
	public static final String findPassword = HOST + "VersionFour/checkuser";

	public static final String shopUserLocus = HOST + "LocusUser";

	public static final String accessBusinessesTrack = HOST
			+ "LocusUser/recordLocus";

	// 车信息管理修改车logo
	public static final String saveCarLog = HOST + "/CarType/modifyLogo";

	public static final String motorInsurance = HOST + "Index/baoxian";

	// 帮助接口
	public static final String help = "http://www.carservice.example:81/t/down/help/help.html";

	public static final String mapNearAdShop = HOST
			+ "BusinessUser/nearbsnsaction";

	public static final String mapCircleNearUser = HOST
			+ "QuestionFive/nearby";

	public static final String setMyLocationPublic = HOST
			+ "VersionCarinfo/openAddress";

	// 开通会员
	public static final String openMember = HOST + "Vip/vip";

	// 新会员开通接口
	public static final String bindVip = HOST + "VipNew/openvip";

	public static final String vipRegister = HOST + "Binding/check";

	public static final String vipAuthenticated = HOST + "BindingNew/checkeengine";

	public static final String vipRegisterCheck = HOST
			+ "Binding/checkValidate";

	public static final String vipRegisterBind = HOST
			+ "VersionCarinfo/vipregister";

	public static final String vipAddCarNo = HOST
			+ "VersionCarinfo/vipaddcarNo";

	// 点赞以及点踩服务器接口
	public static final String markReadNotificationContent = HOST
			+ "BusinessComment/mark";

	public static final String notificationContent = HOST
			+ "BusinessComment/newtome";

	// 发表评论评分
	public static final String postComment = HOST
			+ "BusinessComment/publishComment";

	// 获取某一个商家的评论信息
	public static final String businessComment = HOST + "BusinessComment/";

	// 查询所有商铺
	public static final String searchBusiness = HOST
			+ "QuestionFive/serachBusiness";

	public static final String adShops = HOST + "Ads/business";

	public static final String nearShops = HOST + "BusinessUser/lists";// 附近商家

	public static final String businessDetail = HOST
			+ "BusinessUser/details";

	// 获取商家基本资料以及附加活动信息
	public static final String shopDetail = HOST
			+ "BusinessUser/androidDetails";

	// 浏览附近商家
	public static final String nearbyBusiness = HOST + "BusinessUser";

	/**
	 * Shares the "Test" path prefix with uploadbusinessphoto below.
	 */
	public static final String uploadbusinessinfo = HOST + "Test/add";

	public static final String uploadbusinessphoto = HOST
			+ "Test/uploadImage";
}
