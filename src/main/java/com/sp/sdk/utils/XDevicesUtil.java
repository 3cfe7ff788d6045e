/*
 * Static device queries: model, OS version, SIM carrier code, CPU name, network type, language,
 * and several checks that count as emulator hints. Both CPU methods read /proc/cpuinfo through
 * readCpuInfo, which returns an empty string when the file cannot be read.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息
 */
public class XDevicesUtil {

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 运营商: 1 移动, 2 联通, 3 电信, 0 其他/无卡
	 */
	public static int getCarrierType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator returns the operator code as a string, which may be empty when there is
		// no SIM. An empty string matches none of the patterns and gives 0.
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null) return 0;
		// String.matches must match the whole string. For example, "46007" matches here and gives
		// 1, while "46001" fails this line and gives 2 on the next one.
		if (operator.matches("4600[0278]")) return 1;
		if (operator.matches("4600[16]")) return 2;
		if (operator.matches("4600[35]|46011")) return 3;
		return 0;
	}

	public static String getCpuName() {
		String cpuInfo = readCpuInfo();
		// Returns the text after the colon on the first line that starts with Hardware. When no
		// such line exists, including when the read failed, Build.HARDWARE is used.
		for (String line : cpuInfo.split("\n")) {
			if (line.startsWith("Hardware") && line.contains(":")) {
				return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		return Build.HARDWARE;
	}

	public static String buildNetworkState(Context context) {
		// The -1 code for no network falls to the default case and gives "NONE".
		switch (XNetworkUtil.getAPNType(context)) {
			case XNetworkUtil.NETTYPE_WIFI:
				return "WIFI";
			case XNetworkUtil.NETTYPE_MOBILE:
				return "MOBILE";
			default:
				return "NONE";
		}
	}

	public static String getLang(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * 没有光线传感器的多为模拟器
	 */
	public static boolean notHasLightSensorManager(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A missing SensorManager also counts as having no light sensor.
		return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
	}

	/**
	 * 编译特征是否为模拟器
	 */
	public static boolean isFeatures() {
		// Any single match among these build fields is enough to return true.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.toLowerCase().contains("vbox")
				|| Build.FINGERPRINT.toLowerCase().contains("test-keys")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * x86 处理器(intel/amd)多为模拟器
	 */
	public static boolean checkIsNotRealPhone() {
		String cpuInfo = readCpuInfo().toLowerCase();
		// A substring test on the lower-cased text. An unreadable cpuinfo gives an empty string
		// and therefore false.
		return cpuInfo.contains("intel") || cpuInfo.contains("amd");
	}

	private static String readCpuInfo() {
		StringBuilder sb = new StringBuilder();
		// Read errors are printed and whatever was read so far is returned.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
