/*
 * Shows a ProgressDialog for an activity and dismisses one, ignoring null so callers can pass a
 * dialog that was never created.
 */
package com.belrinix.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度框
 */
public class ProgressUtil {

	public static ProgressDialog show(Activity activity, String title, String message) {
		return ProgressDialog.show(activity, title, message);
	}

	/**
	 * 可在子线程调用,dialog为null时不做处理
	 */
	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
