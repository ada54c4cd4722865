/*
 * Implementations fill in this single hook to begin a channel login.
 */
package com.belrinix.sdk.protocol;

/**
 * 渠道登录接口
 *
 */
public interface ChannelLoginMethod {
	public void doChannelLogin();
}
