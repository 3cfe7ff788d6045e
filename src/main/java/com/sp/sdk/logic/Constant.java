/*
 * Holds the SDK's global settings as static strings: server hosts, endpoint paths, broadcast
 * actions and key names. Most endpoint paths stay relative, and callers join them to BASE_URL.
 * updataUrl turns a fixed set of paths into absolute addresses in place. BASE_URL may be
 * reassigned before updataUrl runs, since that call reads it, and the prefixed fields hold full
 * addresses only after that call. KEFU_URL and SPECIAL_KEFU_URL are instead fixed when the class
 * loads.
 */
package com.sp.sdk.logic;

/**
 * 常量config
 */
public class Constant {

	public static String TAG;

	public final static String MAIN_HOST = "http://api.example/";
	/**
	 * Not final. updataUrl reads it to prefix paths and leaves it ending in '/'. Joins such as the
	 * one in CustomerApiService rely on that slash when they strip a path's leading '/'.
	 */
	public static String BASE_URL = "http://api.example";
	public static String BASE_H5_URL = "https://h5.example";
	public static String Session_id;

	public static String LOGIN_H5 = "/login?sdk=3";
	public static String USER_CENTER = "/user/center/index?sdk=3";
	public static String FIND_PASSWORD = "/getpass.php";
	public static String MIDAS_PAY = "/api/combine_sdk/pay.php";
	public static final String NATIVE_INTERFACE = "Native";
	/**
	 * Computed once at class initialisation from the initial BASE_H5_URL, so later assignments to
	 * BASE_H5_URL change neither this value nor SPECIAL_KEFU_URL.
	 */
	public final static String KEFU_URL = BASE_H5_URL + "/kefu/";
	public final static String SPECIAL_KEFU_URL = BASE_H5_URL + "/html/kefu_forsdk_nomore.html";
	public static String GET_PASSWORD_PAGE = "/user/center/get_pass?sdk=3";
	public static String CUSTOMER_SERVICE = "/kefu/kefu.html?sdk=3";
	public static String CUSTOMER_AGREEMENT = "/overseas_privacy/25";
	public static String GAME_GIFT = "/game_gift/card/list/game_id/";
	public static String TASK_CENTER_URL = "/api/taskSystem.php?do=taskList";

	public static final String AD_PURCHASE = "ad_purchase";
	public static final String AD_REGISTER = "ad_register";
	public static final String AD_ENTER_GAME = "ad_enter_game";

	public static final String AD_PARAMS = "ad_params";
	public static final String AD_SEND_RECEIVER = "com.sp.ad";
	public static final String AD_TYPE = "ad_type";

	public static String SDK_PAY_SWITCH = "/sdk/yapsw";

	public final static String MSG_RECEIVER = "com.sp.msg";
	public final static String LOGIN_PAGE_RECEIVER = "com.sp.loginpage";
	public final static String USER_PAGE_RECEIVER = "com.sp.userpage";

	public static String LOGIN = "/login";
	public static String PHONE_LOGIN = "/login/openid/!/type/cellphone";
	public static String REGISTER = "/register";
	public static String GET_PASSWORD = "/user/center/get_pass";
	public static String CHANGE_PASSWORD = "/user/center/edit_pass";
	public static String ENTER_GAME = "/sdk/enter_game";
	public static String DEVICE_ACTIVE = "/sdk/device_active";
	public static String SDK_CONFIG = "/sdk/config";
	public static String SDK_FILTER_SWITCH = "/sdk/filter_data";
	public static String IMG_CODE_URL = "/index/captcha";
	public static String BINDING_PHONE = "/user/center/cellphone";
	public static String REAL_NAME_AUTHENTICATION = "/user/center/certification";
	public static String SCROLL_TEXT_URL = "/form/item/get/model/game_announcement";

	public static String WEBSOCKET_PAYMSG_URL = "/sdk/callback_pay_log";
	public static String WEBSOCKET_URLDATA = "/pay/order/socket_connect?";
	public static String WEBSOCKET_URL = "";

    public static String LOGIN_WAY = "/bootstrap/login_way";

	public static String KF_WORK_CONFIG = "/work_order/item/list";
	public static String KF_WORK_DETAIL = "/work_order/item/detail";
	public static String KF_WORK_SETREAD = "/work_order/item/read";
	public static String COMMIT_WORK_ORDER = "/work_order/item/submit";
	public static String OS_SDK_QUESTION = "/form/item/submit/model/game_feedback";
	public static String OS_SDK_PAY_SWITCH = "/bootstrap/pay_way";
	public static String OS_SDK_PAY_ORDER = "/pay/open_auth/order/!/platform/";
	public static String OS_SDK_GOOGLEPAY_ORDER = "/pay/open_auth/order/!/platform/google";
	public static String OS_SDK_GOOGLEPAY = "/pay/open_auth/callback/!/platform/google/game_id/";
	public static String PAY_SUBMIT = "/pay/order/submit";
	public static String GET_PUSH_ORDERS = "/pay/order/get_push_orders";
	
	public static String PAY_STATUS_QUERY = "/pay/order/sdk_query";

	public static String PLATFORM_SDK_LOGIN = "/login/open_auth/!/platform/";
	public static String COMBINE_SDK_LOGIN = "/game/combine_sdk/login";
	public static String COMBINE_SDK_PAY = "/game/combine_sdk/pay";
	public static String CALLBACK_PAY_LOG = "/sdk/callback_pay_log";
	public static String ANTI_ADDICTION = "/user/center/anti_addiction";

	public static String VALID_USER = "sdk/valid_user";
	public static String OTHER_OPEN_AUTH_GOOGLE_URL = "/login/open_auth/!/platform/google";
	public static String OTHER_OPEN_AUTH_FACEBOOK_URL = "/login/open_auth/!/platform/facebook";
	public static String OTHER_OPEN_AUTH_LINE_URL = "/login/open_auth/!/platform/line";
	
	public static String OTHER_OPEN_BIND_GOOGLE_URL = "/user/open_auth/bind/!/platform/google";
	public static String OTHER_OPEN_BIND_FACEBOOK_URL = "/user/open_auth/bind/!/platform/facebook";
	public static String OTHER_OPEN_BIND_LINE_URL = "/user/open_auth/bind/!/platform/line";
	
	public static String OTHER_OPEN_UNBIND_GOOGLE_URL = "/user/open_auth/unbind/!/platform/google";
	public static String OTHER_OPEN_UNBIND_FACEBOOK_URL = "/user/open_auth/unbind/!/platform/facebook";
	public static String OTHER_OPEN_UNBIND_LINE_URL = "/user/open_auth/unbind/!/platform/line";
	
	public static String OTHER_OPEN_AUTH_BIND_LIST = "/user/open_auth/bind_list";

	public static String NVSHHEN_GET_CPUSER = "/user/cp_user/show";

	public static final String SAVE_DIR = "SPSDK";
	public static final int SPF_KEY_SDKVERSION_DEFVALUE = 100;
	public static final String SPF_NAME = "sp_spf";
	public static String ID_CARD_VERIFY = "/special/id_card/";

	public static final String REGISTER_FILE = "csregister";
	public static final String LOGIN_FILE = "cslogin";

	public static final String SUCCESS = "0";

	/** 本应用签名权限 (包名 + 此后缀, 见 AndroidManifest), SDK 的广播接收器只收持有者发出的广播 */
	public static final String RECEIVER_PERMISSION = ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	public static final String META_TAG = "DEBUG_TAG";
	public static final String META_URL = "SDK_URL";
	public static final String META_ENCRYPT_KEY = "ENCRYPT_KEY";
	public static final String META_WS_URL = "WS_URL";

	public static final String META_CHANNELS = "sp_channel";
	public static final String META_PLATFORM = "platform";

	public static final String META_GAME_ID = "game_id";
	public static final String META_GAME_NAME = "game_name";
	public static final String META_GAME_ALIAS = "game_alias";
	public static final String META_DEVELOPER_SERVER = "developer_server";
	
	public static final String META_AD_PARAM = "ad_param";
	
	public static final String QR_CUSTOMER_PROTOCOL = "http://h5.example/html/usersProtocol_qr.html";
	public static final String QR_CUSTOMER_OTHER = "http://h5.example/html/usersProtocol_other.html";
	public static final String QR_MOBLIE_URL = "https://static.example";
	public static final String SP_CUSTOMER_PROTOCOL = "http://h5.example/html/usersProtocol.html";
	public static final String SP_MOBLIE_URL = "https://static.example";
	/**
	 * Guards the prefixing in updataUrl so each listed path gets the domain prepended once.
	 * Nothing resets it, so later calls cannot prefix again even if BASE_URL has changed.
	 */
	private static boolean isInit = false;

	// 将相对路径拼接为完整地址（仅执行一次）
	public static void updataUrl() {
		// Works on a copy so that the paths get the domain without a trailing slash; each prefixed
		// path starts with '/', giving exactly one separator. Requires a non-empty BASE_URL,
		// because substring(length - 1) throws on an empty string.
		String domain = BASE_URL;
		// A base ending in '/' gives a domain with that slash cut, and BASE_URL is left unchanged.
		// A base without it keeps the domain as is, and BASE_URL gains '/'. Either way, with at
		// most one trailing slash to begin with, BASE_URL ends in a single '/' afterwards and the
		// domain has none.
		if ("/".equals(domain.substring(domain.length() - 1))) {
			domain = domain.substring(0, domain.length() - 1);
		} else {
			BASE_URL = BASE_URL + "/";
		}
		// The slash handling above runs on every call, but the prefixing below runs only on the
		// first. A second call with a new BASE_URL adjusts BASE_URL but leaves the absolute paths
		// pointing at the first domain.
		if (isInit)
			return;
		// Only these thirteen path fields are rewritten. The other relative paths, such as
		// COMMIT_WORK_ORDER, are left for callers to join to BASE_URL.
		FIND_PASSWORD = domain + FIND_PASSWORD;
		MIDAS_PAY = domain + MIDAS_PAY;
		LOGIN_H5 = domain + LOGIN_H5;
		GET_PASSWORD_PAGE = domain + GET_PASSWORD_PAGE;
		CUSTOMER_AGREEMENT = domain + CUSTOMER_AGREEMENT;
		USER_CENTER = domain + USER_CENTER;
		CUSTOMER_SERVICE = domain + CUSTOMER_SERVICE;
		GAME_GIFT = domain + GAME_GIFT;
		TASK_CENTER_URL = domain + TASK_CENTER_URL;
		IMG_CODE_URL = domain + IMG_CODE_URL;
		SCROLL_TEXT_URL = domain + SCROLL_TEXT_URL;
		WEBSOCKET_PAYMSG_URL = domain + WEBSOCKET_PAYMSG_URL;
		ID_CARD_VERIFY = domain + ID_CARD_VERIFY;
		// Always sets isInit to true, because the early return means this line is reached only
		// while isInit is false.
		isInit = !isInit;
	}
}
