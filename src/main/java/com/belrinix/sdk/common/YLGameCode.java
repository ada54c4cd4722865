package com.belrinix.sdk.common;

/**
 * 来自平台的状态码
 * 
 */
public class YLGameCode {

	// ////////////////////用户注册
	/**
	 * 注册成功
	 */
	public static final int YLGAMECODE_REGISTER_SUCCESSFUL = 1100;
	/**
	 * 设备达到注册上线
	 */
	public static final int YLGAMECODE_REGISTER_DEVLIMIT = 1101;
	/**
	 * 帐号不合法
	 */
	public static final int YLGAMECODE_REGISTER_INVALIDACCOUNT = 1102;
	/**
	 * 注册失败
	 */
	public static final int YLGAMECODE_REGISTER_EXCEPTION = 1103;
	/**
	 * 密码不合法
	 * 
	 */
	public static final int YLGAMECODE_REGISTER_INVALIDPASSWORD = 1104;
	/**
	 * 帐号已存在
	 * 
	 */
	public static final int YLGAMECODE_REGISTER_ACCOUNTEXIST = 1105;
	/**
	 * 无效的参数
	 */
	public static final int YLGAMECODE_REGISTER_INVALIDPARAM = 1106;

	// //////////////////用户登录
	/**
	 * 帐号密码正确
	 */
	public static final int YLGAMECODE_LOGIN_SUCCESSFUL = 1200;
	/**
	 * 设备冻结
	 */
	public static final int YLGAMECODE_LOGIN_DEVFREEZED = 1201;
	/**
	 * 账户冻结
	 */
	public static final int YLGAMECODE_LOGIN_ACCOUNTFREEZED = 1202;
	/**
	 * 帐号不存在
	 */
	public static final int YLGAMECODE_LOGIN_ACCOUNTNOTEXIST = 1203;
	/**
	 * 密码错误
	 */
	public static final int YLGAMECODE_LOGIN_ERRORPASSWORD = 1204;
	/**
	 * 登录异常
	 */
	public static final int YLGAMECODE_LOGIN_EXCEPTION = 1205;
	/**
	 * 无效的帐号
	 */
	public static final int YLGAMECODE_LOGIN_INVALIDACCOUNT = 1206;
	/**
	 * 无效的密码
	 */
	public static final int YLGAMECODE_LOGIN_INVALIDPASSWORD = 1207;
	/**
	 * 无效的参数
	 */
	public static final int YLGAMECODE_LOGIN_INVALIDPARAM = 1208;
	/**
	 * 登录达到注册上线
	 */
	public static final int YLGAMECODE_LOGIN_REGISTERLIMIT = 1209;
	/**
	 * 渠道参数验证失败
	 */
	public static final int YLGAMECODE_LOGIN_CHANNELCHECKFAILED = 1210;
	/**
	 * 登录失败
	 */
	public static final int YLGAMECODE_LOGIN_FAIL = 1211;
	/**
	 * 登录取消
	 */
	public static final int YLGAMECODE_LOGIN_CANCEL = 1212;
	/**
	 * 注销登录
	 */
	public static final int YLGAMECODE_LOGIN_OUT = 1213;

	// //////////////////更新
	/**
	 * 有更新
	 */
	public static final int YLGAMECODE_UPDATE_SUCCESSFUL = 1600;
	/**
	 * 平台查询异常
	 */
	public static final int YLGAMECODE_UPDATE_EXCEPTION = 1601;
	/**
	 * 没有更新
	 */
	public static final int YLGAMECODE_UPDATE_NO = 1602;

	// //////////////////立刻支付
	/**
	 * 平台下发订单成功
	 */
	public static final int YLGAMECODE_ORDER_SUCCESSFUL = 1700;
	/**
	 * 平台下发订单异常
	 */
	public static final int YLGAMECODE_ORDER_ERROR = 1701;
	/**
	 * 平台下发订单失败
	 */
	public static final int YLGAMECODE_PLATFORM_ORDER_ERROR = 1702;

	// //////////////////激活
	/**
	 * 激活成功
	 */
	public static final int YLGAMECODE_ACTIVATE_SUCCESSFUL = 4000;
	/**
	 * 激活异常
	 */
	public static final int YLGAMECODE_ACTIVATE_ERROR = 4001;

	// //////////////////自定义
	/**
	 * 请求超时
	 */
	public static final int YLGAMECODE_REQUEST_OVERTIME = -2;
	/**
	 * 支付成功
	 */
	public static final int QYSDKCODE_PAY_SUCCESS = 1720;
	/**
	 * 支付失败
	 */
	public static final int QYSDKCODE_PAY_FAILED = 1721;
	/**
	 * 支付取消
	 */
	public static final int QYSDKCODE_PAY_CANCEL = 1722;
	/**
	 * 支付中
	 */
	public static final int QYSDKCODE_PAY_PAYING = 1723;

	

	/**
	 * 查询等待
	 */
	public static final int QYSDKCODE_CHECK_PAY_PAYING = 1801;
	/**
	 * 查询交易成功
	 */
	public static final int QYSDKCODE_CHECK_PAY_SUCCESS = 1800;
}
