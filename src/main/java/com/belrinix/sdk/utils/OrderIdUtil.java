/*
 * Builds order ids from the current time to the millisecond, the user id, and a four-digit counter
 * shared by all callers.
 */
package com.belrinix.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 订单号生成
 */
public class OrderIdUtil {

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	/**
	 * 时间 + 用户id + 序号,每次调用都不同
	 */
	public static String genOrderId(String userId) {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// The counter wraps every 10000 calls, so the 10001st call yields 0001 again.
		return time + userId + String.format(Locale.US, "%04d", SEQUENCE.incrementAndGet() % 10000);
	}
}
