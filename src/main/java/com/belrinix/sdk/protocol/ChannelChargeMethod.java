/*
 * Implementations start a channel recharge for the given order code.
 */
package com.belrinix.sdk.protocol;

/**
 * 渠道充值接口
 *
 */
public interface ChannelChargeMethod {
	public void doChannelCharge(String orderCode);
}
