/*
 * Reads device identifiers and the model name, turning failures and nulls into an empty string so
 * that callers never receive null. getIMEI tries the telephony device id first and falls back to
 * ANDROID_ID.
 */
package com.belrinix.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备信息,取不到时返回空字符串,不抛异常
 */
public class PhoneUtils {

	private static final String TAG = "PhoneUtils";

	/**
	 * IMEI,取不到时用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null TelephonyManager, or a SecurityException when the phone-state permission is
			// missing, lands in the catch and leads to the fallback.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.e(TAG, "getIMEI " + e);
		}
		// An empty id triggers the fallback as well as null, so a device that reports an empty id
		// still gets ANDROID_ID.
		if (TextUtils.isEmpty(imei)) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				LogUtil.e(TAG, "getIMEI ANDROID_ID " + e);
			}
		}
		return imei == null ? "" : imei;
	}

	public static String getMAC(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// A null WifiManager or connection info raises a NullPointerException, which the catch
			// turns into an empty string.
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			LogUtil.e(TAG, "getMAC " + e);
			return "";
		}
	}

	public static String getModelName() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}
}
