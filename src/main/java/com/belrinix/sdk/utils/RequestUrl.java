/*
 * Holds the platform base addresses and the payment-check address. getUrl returns the chosen base
 * and also resets CheckPayUrl to it, so a custom CheckPayUrl must be set after the call.
 */
package com.belrinix.sdk.utils;

/**
 * 平台地址
 */
public class RequestUrl {

	private static final String TEST_URL = "https://sdk-test.belrinix.com";
	private static final String RELEASE_URL = "https://sdk.belrinix.com";
	private static final String CHECK_PAY_PATH = "/pay/check";

	/** 查询支付结果的地址,可改为其他地址 */
	public static String CheckPayUrl = RELEASE_URL + CHECK_PAY_PATH;

	/**
	 * 选择测试或正式平台,返回平台地址
	 */
	public static String getUrl(boolean isTest) {
		String url = isTest ? TEST_URL : RELEASE_URL;
		CheckPayUrl = url + CHECK_PAY_PATH;
		return url;
	}
}
