/*
 * Request outcomes: success with flag, message and data map, failure with flag, or timeout state.
 */
package com.belrinix.sdk.protocol;

import java.util.Map;

/**
 * 服务器请求回调
 *
 */
public interface SendRequestCallBack {
	public void onSusccess(int flag, String msg, Map<String, String> data);
	public void onFailed(int flag, String msg);
	public void onOverTime(boolean state);
}
