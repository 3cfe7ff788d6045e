/*
 * Static helpers around two stores: a greenDAO account table, and a list of Google Play purchases
 * that still need server verification, kept as JSON in preferences. initDaoSession has to run
 * first, because it creates the session and stores the application context that the account
 * queries and purchase methods depend on. Saving an account reuses any row with the same user
 * name, refreshes its login time and clears its deleted flag. The purchase list is read, changed
 * and written back whole on each call. The class also holds small URL, screen and toast helpers.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.SPPurchase;
import com.sp.sdk.greendao.AccountDao;
import com.sp.sdk.greendao.DaoMaster;
import com.sp.sdk.greendao.DaoSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.HttpUrl;

public class CommonUtil {

	/** 账号数据库名，非默认域名时以域名命名 */
	public static String DB_NAME = "sp_sdk.db";
	/**
	 * Preference key under which the whole purchase list is stored as one JSON array.
	 */
	private static final String PURCHASE_KEY = "pay_purchases";

	/**
	 * Both fields are null until initDaoSession runs. The account methods, deletePurchase and
	 * getPayPurchases all depend on them.
	 */
	private static DaoSession daoSession;
	private static Context sContext;

	public static void initDaoSession(Context context) {
		sContext = context.getApplicationContext();
		// DB_NAME is read here, so any change to it has to happen before this call.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
		daoSession = new DaoMaster(helper.getWritableDb()).newSession();
	}

	public static DaoSession getDaoSession() {
		return daoSession;
	}

	// ---------------- 账号 ----------------

	public static Account getLoginAccount(String userName) {
		// limit(1) keeps unique() from failing when more than one row has the same user name. It
		// returns null when there is no match.
		return getDaoSession().getAccountDao().queryBuilder()
				.where(AccountDao.Properties.UserName.eq(userName)).limit(1).unique();
	}

	/** 最近一次登录且未删除的账号 */
	public static Account getLastLoginAccount() {
		// Ordered by LoginTime and then by Id, both descending, so ties in login time go to the
		// newest row. Returns null when every account is deleted.
		return getDaoSession().getAccountDao().queryBuilder()
				.where(AccountDao.Properties.IsDelete.eq(false))
				.orderDesc(AccountDao.Properties.LoginTime, AccountDao.Properties.Id).limit(1).unique();
	}

	/** 未删除的账号，最近登录的在前 */
	public static List<Account> getNotDeleteAccounts() {
		return getDaoSession().getAccountDao().queryBuilder()
				.where(AccountDao.Properties.IsDelete.eq(false))
				.orderDesc(AccountDao.Properties.LoginTime, AccountDao.Properties.Id).list();
	}

	/**
	 * Unlike the methods above, this one does not filter on IsDelete, so deleted accounts for the
	 * game are included.
	 */
	public static List<Account> getGameAllAccount(int gameId) {
		return getDaoSession().getAccountDao().queryBuilder()
				.where(AccountDao.Properties.GameId.eq(gameId)).list();
	}

	/** 删除账号(标记为已删除，再次登录时恢复) */
	public static void deleteLoginAccount(String userName) {
		Account account = getLoginAccount(userName);
		// An unknown user name does nothing.
		if (account != null) {
			account.setIsDelete(true);
			saveLoginAccount(account);
		}
	}

	public static void saveLoginAccount(Account account) {
		// insertOrReplace matches on the primary key. prepareAccount reuses the existing row for a
		// user name, so repeated logins update that row instead of adding a new one.
		getDaoSession().getAccountDao().insertOrReplace(account);
	}

	public static void saveLoginAccount(Account account, String loginType) {
		account.setLoginType(loginType);
		saveLoginAccount(account);
	}

	/** 保存本次登录的账号，loginType: cslogin / csregister */
	public static void saveLoginAccount(Context context, String userName, String password, String loginType) {
		GameParams gameParams = MasterAPI.getInstance().getGameParams();
		// A null GameParams gives game id 0. A game id that is not numeric makes parseInt throw
		// NumberFormatException.
		int gameId = gameParams == null ? 0 : Integer.parseInt(gameParams.getGameId());
		saveLoginAccount(prepareAccount(userName, password, gameId), loginType);
	}

	/** 保存本次登录的账号并记录所属游戏 */
	public static void saveLoginAccount(Context context, String userName, String password, int gameId) {
		saveLoginAccount(prepareAccount(userName, password, gameId));
	}

	private static Account prepareAccount(String userName, String password, int gameId) {
		Account account = getLoginAccount(userName);
		if (account == null) {
			account = new Account();
			account.setUserName(userName);
		}
		account.setPassword(password);
		account.setGameId(gameId);
		account.setLoginTime(System.currentTimeMillis());
		// Clearing the flag restores a soft-deleted account. The fresh login time makes it the
		// first result of getLastLoginAccount.
		account.setIsDelete(false);
		return account;
	}

	// ---------------- 谷歌支付待验证订单 ----------------

	public static void savePayPurchase(Context context, SPPurchase purchase) {
		// Removing any entry with the same order id before appending keeps at most one entry per
		// order. A replaced purchase moves to the end of the list.
		List<SPPurchase> purchases = removePurchase(getPayPurchases(), purchase.getOrderId());
		purchases.add(purchase);
		XPreferenceUtil.savePreference(context, PURCHASE_KEY, new Gson().toJson(purchases));
	}

	public static void deletePurchase(String orderId) {
		List<SPPurchase> purchases = removePurchase(getPayPurchases(), orderId);
		XPreferenceUtil.savePreference(sContext, PURCHASE_KEY, new Gson().toJson(purchases));
	}

	/** 已保存、尚未验证通过的订单 */
	public static List<SPPurchase> getPayPurchases() {
		// Gson returns null for the empty default string, which the line after the parse turns
		// into an empty, modifiable list.
		String json = XPreferenceUtil.getPreference(sContext, PURCHASE_KEY, "");
		List<SPPurchase> purchases = new Gson().fromJson(json, new TypeToken<List<SPPurchase>>() {
		}.getType());
		return purchases == null ? new ArrayList<SPPurchase>() : purchases;
	}

	private static List<SPPurchase> removePurchase(List<SPPurchase> purchases, String orderId) {
		Iterator<SPPurchase> iterator = purchases.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next().getOrderId();
			// Compares in a way that handles null, so a null orderId removes the entries whose id
			// is null.
			if (id == null ? orderId == null : id.equals(orderId)) {
				iterator.remove();
			}
		}
		return purchases;
	}

	// ---------------- 其它 ----------------

	public static String getHost(String url) {
		return Uri.parse(url).getHost();
	}

	/** cookie 使用的域: 可注册的主域名(如 a.example.com → example.com)，IP 等则为主机名 */
	public static String getDomainForUrl(String url) {
		// HttpUrl.get throws IllegalArgumentException for a URL it cannot parse. topPrivateDomain
		// is null for IP addresses and single-label hosts, so the host is used instead.
		HttpUrl httpUrl = HttpUrl.get(url);
		String domain = httpUrl.topPrivateDomain();
		return domain == null ? httpUrl.host() : domain;
	}

	public static int getDip(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidthMetrics(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeightMetrics(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void showMessage(Context context, String msg) {
		ToastUtils.toastShort(context, msg);
	}
}
