/*
 * Forwards info and error logs to android.util.Log only while a static switch is on; the switch
 * starts off and isActived sets it for the whole process.
 */
package com.belrinix.sdk.utils;

import android.util.Log;

/**
 * 日志工具,isActived(true)时才输出
 */
public class LogUtil {

	private static boolean actived = false;

	/**
	 * 打开或关闭日志
	 */
	public static void isActived(boolean isActived) {
		actived = isActived;
	}

	public static void i(String tag, String msg) {
		if (actived) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (actived) {
			Log.e(tag, msg);
		}
	}
}
