package com.belrinix.sdk.protocol;

/**
 * 游戏统一登录回调
 *
 */
public interface YLGameCallback {
	/**
	 * 平台登录回调
	 */
	public void platFormLoginCallback(String userId, String sign, String formId);
}
