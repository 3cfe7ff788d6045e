/*
 * Collects device and installed-app information for the SDK through a lazily created singleton and
 * static helpers. An identifier comes from getUuid, which prefers an OAID supplied through
 * setOAID, then a stored preference value, then a newly generated random number, while getUUID
 * instead derives one from Build properties and the serial. The remaining helpers query
 * PackageManager: isHasAppInstall walks the full list built by queryFilterAppInfo and getAppInfo,
 * getInstallAppInfo looks up a single package, and scanLocalInstallAppList returns only non-system
 * apps that have an icon.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.logic.Constant;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class XDeviceManager {
	/**
	 * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile XDeviceManager deviceManager;
	/**
	 * Empty until setOAID is called; any non-empty value makes getUuid return it and skip the
	 * stored id.
	 */
	private String oaid = "";

	public static XDeviceManager getInstance() {
		if (deviceManager == null) {
			synchronized (XDeviceManager.class) {
				if (deviceManager == null) {
					deviceManager = new XDeviceManager();
				}
			}
		}
		return deviceManager;
	}

	/**
	 * 随机生成用户设备相关的UUID
	 */
	public String getUuid(Context context) {
		String id = oaid;
		// The preference lookup happens only when no OAID has been set.
		if (TextUtils.isEmpty(id)) {
			id = XPreferenceUtil.getPreference(context, "uuid", "");
			if (TextUtils.isEmpty(id)) {
				// Math.random() is below 1, so the id is a decimal string of at most 15 digits;
				// for 0.5 it becomes "500000000000000". It is saved under "uuid" so later calls
				// return the same value.
				id = "" + (long) (Math.random() * 1000000000000000L);
				XPreferenceUtil.savePreference(context, "uuid", id);
			}
		}
		return id;
	}

	public static String getUUID() {
		// Each Build field adds one digit, its length modulo 10, giving "sp" plus 13 digits; a
		// BOARD of length 7 adds "7". Devices whose fields have equal lengths produce the same
		// string.
		String m_szDevIDShort = "sp" + Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10 + Build.ID.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10 + Build.USER.length() % 10;
		try {
			String serial = Build.getSerial();
			// The string's hash, sign-extended from int, fills the high 64 bits and the serial's
			// hash fills the low 64 bits.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		} catch (Exception exception) {
			// When getSerial throws, for example a SecurityException because the caller lacks the
			// needed permission, a fixed constant replaces the serial hash, so the result then
			// depends only on the Build field lengths.
			return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
		}
	}

	public String getTime() {
		// The pattern yields an eight-digit date, a space and a 24-hour time, in the default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		long time = System.currentTimeMillis();
		return format.format(new Date(time));
	}

	public String getResolution(Context context) {
		String resolRatio = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (dm != null) {
			// Gives width*height in pixels, such as "1080*1920"; the result stays empty if no
			// metrics are returned.
			resolRatio = dm.widthPixels + "*" + dm.heightPixels;
		}
		return resolRatio;
	}

	public static ApplicationInfo getApplicationInfo(Context context) {
		ApplicationInfo appInfo = null;
		try {
			// Any failure is swallowed and null is returned, so callers such as getAppName must
			// check for null.
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

		} catch (Exception e) {
		}
		return appInfo;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context
				.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			// versionName stays "" only when the package is not found.
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return versionName;
	}

	public static String getAppName(Context context) {
		String appName = "";
		ApplicationInfo applicationInfo = getApplicationInfo(context);
		if (applicationInfo != null) {
			// Uses the manifest label, or "" when the application info could not be read.
			appName = applicationInfo.loadLabel(context.getPackageManager())
					.toString();
		}
		return appName;
	}


	public static InstallAppInfo isHasAppInstall(Context context, String packageName){
		PackageManager pm = context.getPackageManager();
		// Builds the full installed list, loading the label and icon of every app, before
		// searching it.
		List<InstallAppInfo> applist = queryFilterAppInfo(pm);
		for (final InstallAppInfo app : applist) {
			if (TextUtils.isEmpty(app.getPackageName())){
				continue;
			}
			// A null packageName throws NullPointerException at the first entry with a non-empty
			// package name. The first match is returned marked as installed.
			if (packageName.equals(app.getPackageName())) {
				app.setInstall(true);
				return app;
			}
		}
		// When nothing matches, a new object carries only the not-installed flag and no name
		// fields.
		InstallAppInfo appInfo = new InstallAppInfo();
		appInfo.setInstall(false);
		return appInfo;
	}


	public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
		InstallAppInfo appInfo = new InstallAppInfo();
		try {
			PackageManager pm = context.getPackageManager();
			// Looks up one package directly instead of scanning the whole list;
			// NameNotFoundException yields an object flagged as not installed.
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			ApplicationInfo info = pinfo.applicationInfo;

			appInfo.setAppName(info.loadLabel(pm).toString()); // 显示名称
			appInfo.setIcon(info.loadIcon(pm)); // 图标
			appInfo.setPackageName(info.packageName); // 包名
			appInfo.setApplicationName(info.name);
			appInfo.setFirstInstallTime(pinfo.firstInstallTime);
			appInfo.setVersionCode(pinfo.versionCode);
			appInfo.setVersionName(pinfo.versionName);
			appInfo.setLastUpdateTime(pinfo.lastUpdateTime); // 最后修改时间
			appInfo.setInstall(true);
			return appInfo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appInfo.setInstall(false);
			return appInfo;
		}
	}

	public static List<ResolveInfo> loadApps(PackageManager pm) {
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities in the launcher's main category are returned, sorted by their displayed
		// label.
		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		return apps;
	}

	private static List<InstallAppInfo> queryFilterAppInfo(PackageManager pm) {
		// 查询所有已经安装的应用程序
		List<ApplicationInfo> listAppcations = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data; sorting
		// by label first means the converted results come out in label order.
		Collections.sort(listAppcations,
				new ApplicationInfo.DisplayNameComparator(pm));// 排序
		List<InstallAppInfo> appInfoList = new ArrayList<InstallAppInfo>();
		appInfoList.clear();
		for (ApplicationInfo app : listAppcations) {
			appInfoList.add(getAppInfo(app, pm));
		}
		return appInfoList;
	}

	public static List<InstallAppInfo> scanLocalInstallAppList(PackageManager packageManager) {
		List<InstallAppInfo> myInstallAppList = new ArrayList<InstallAppInfo>();
		try {
			List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
			// Every package, system ones included, is logged before the filter below.
			for (int i = 0; i < packageInfos.size(); i++) {
				InstallAppInfo installApp = new InstallAppInfo();
				PackageInfo packageInfo = packageInfos.get(i);

				long firstInstallTime = packageInfo.firstInstallTime;
				int versionCode = packageInfo.versionCode;
				String versionName = packageInfo.versionName;
				long lastUpdateTime = packageInfo.lastUpdateTime;
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				LogUtil.e(Constant.TAG, "firstInstallTime=" + sf.format(firstInstallTime) + ",versionCode=" + versionCode
						+ ",versionName=" + versionName + ", 最后更新时间=" + sf.format(lastUpdateTime));

				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				String applicationName = applicationInfo.name;
				String packageName = applicationInfo.packageName;
				String appName = packageManager
						.getApplicationLabel(applicationInfo).toString();
				LogUtil.e(Constant.TAG, "ApkTool.scanLocalInstallAppList：应用名：" + appName + ",包名:" + packageName);

				//非系统程序
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// Only packages without FLAG_SYSTEM reach here, and those whose icon loads as
					// null are skipped entirely.
					installApp.setAppName(packageInfo.packageName);
					if (packageInfo.applicationInfo.loadIcon(packageManager) == null) {
						continue;
					}
					installApp.setFirstInstallTime(firstInstallTime);
					installApp.setVersionCode(versionCode);
					installApp.setVersionName(versionName);
					installApp.setLastUpdateTime(lastUpdateTime);
					installApp.setApplicationName(applicationName);
					installApp.setPackageName(packageName);
					installApp.setAppName(appName);
					installApp.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
					myInstallAppList.add(installApp);
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan, and the list collected so far is still returned.
			LogUtil.e(Constant.TAG, "获取手机已安装应用包信息失败");
		}
		return myInstallAppList;
	}

	private static InstallAppInfo getAppInfo(ApplicationInfo app, PackageManager pm) {
		InstallAppInfo appInfo = new InstallAppInfo();
		appInfo.setAppName(app.loadLabel(pm).toString()); // 显示名称
		appInfo.setIcon(app.loadIcon(pm)); // 图标
		appInfo.setPackageName(app.packageName); // 包名
		appInfo.setApplicationName(app.name);
		PackageInfo pinfo = null;
		try {
			// When this lookup fails, the version and time fields keep their defaults while name
			// and icon are already set.
			pinfo = pm.getPackageInfo(app.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pinfo != null) {
			appInfo.setFirstInstallTime(pinfo.firstInstallTime);
			appInfo.setVersionCode(pinfo.versionCode);
			appInfo.setVersionName(pinfo.versionName);
			appInfo.setLastUpdateTime(pinfo.lastUpdateTime); // 最后修改时间
		}
		return appInfo;
	}

	public void setOAID(String oaid) {
		// Takes effect on the next getUuid call; nothing is persisted here.
		this.oaid = oaid;
	}
}
