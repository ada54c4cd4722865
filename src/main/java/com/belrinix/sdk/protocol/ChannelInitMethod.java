package com.belrinix.sdk.protocol;

/**
 * 渠道初始化接口
 *
 */
public interface ChannelInitMethod {
	/**
	 * 渠道初始化
	 */
	public void doChannelInit();
}
