/*
 * Request callback that adds a no-argument onOverTime beside onOverTime(boolean).
 */
package com.belrinix.sdk.protocol;

/**
 * 激活接口请求回调
 *
 */
public interface ActivateRequestCallback extends SendRequestCallBack {
	public void onOverTime();
}
