/*
 * Builds an Android Message from a result code and an optional prompt string and posts it to the
 * caller's Handler. Every public helper pairs one YLGameCode constant with a fixed prompt and
 * funnels into the four-argument sendMessage. The login, order and update success helpers also
 * forward a caller Bundle. The receiver reads the prompt from the data Bundle under the key "msg".
 */
package com.belrinix.sdk.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 处理消息传递
 *
 */
public class YLMessage {
    /**
     * 登录成功提示信息
     */
    public static final String LOGIN_SUCCESSFUL_MSG = "登录成功";
    /**
     * 登录失败提示信息
     */
    public static final String LOGIN_FAIL_MSG = "登录失败";
    /**
     * 登录取消提示信息
     */
    public static final String LOGIN_CANCEL_MSG = "登录取消";
    /**
     * 注销用户提示信息
     */
    public static final String LOGIN_OUT_MSG = "注销用户";

    /**
     * 下单成功提示信息
     */
    public static final String ORDER_SUCCESSFUL_MSG = "下单成功";
    /**
     * 下单失败提示信息
     */
    public static final String ORDER_ERROR_MSG = "下单失败";
    /**
     * 平台下单失败提示信息
     */
    private static final String PLATFORM_ORDER_ERROR_MSG = "平台下单失败";

	/**
     * 存在更新提示信息
     */
    public static final String UPDATE_SUCCESSFUL_MSG = "游戏存在更新";
    /**
     * 无更新提示信息
     */
    public static final String UPDATE_NO_MSG = "游戏无更新";
    /**
     * 服务器异常提示信息
     */
    public static final String UPDATE_EXCEPTION_MSG = "服务器异常";
    /**
     * 激活成功提示信息
     */
    public static final String ACTIVATE_SUCCESSFUL_MSG = "激活成功";
    /**
     * 激活失败提示信息
     */
    public static final String ACTIVATE_ERROR_MSG = "激活失败";
    /**
     * 请求超时提示信息
     */
    private static final String REQUEST_OVERTIME_MSG = "请求超时";
    
    /**
     * 渠道支付发起成功提示信息
     */
    public static final String CHANNLE_PAY_PAYING = "正在支付中";
    /**
     * 渠道支付成功提示信息
     */
    public static final String CHANNLE_PAY_SUCCESS = "渠道支付成功";
    /**
     * 渠道支付失败提示信息
     */
    public static final String CHANNEL_PAY_FAILED = "渠道支付失败";
    /**
     * 渠道支付取消提示信息
     */
    public static final String CHANNEL_PAY_CANCEL = "渠道支付取消";

	/**
	 * The prompt travels in the data Bundle under "msg", and the code is Message.what. The
	 * caller's Bundle is filled in place and attached as is, so any other keys it holds reach the
	 * receiver too.
	 */
	public static void sendMessage(Handler handler, int what, String msg, Bundle extra){
		// obtain() takes a recycled instance from the platform pool instead of allocating a new
		// Message.
		Message message = Message.obtain();
		
		message.what = what;
		// With no extra and no msg, no data Bundle is attached and the receiver sees only what.
		if(extra == null){
			if(msg != null){
				extra = new Bundle();
				extra.putString("msg", msg);
				message.setData(extra);
			}
		}else{
			// A "msg" already in the caller's Bundle wins over the fixed prompt. For example,
			// extra {"msg":"x"} plus LOGIN_SUCCESSFUL_MSG still delivers "x".
			if(!extra.containsKey("msg")){
				// When msg is null the key is still written, holding null.
				extra.putString("msg", msg);
			}	
			message.setData(extra);
		}
		// The handler must be non-null, or this throws NullPointerException before anything is
		// queued.
		handler.sendMessage(message);
	}
	public static void sendMessage(Handler handler, int what, String msg){
		// A prompt with no extra Bundle, so data is attached only when msg is non-null.
		sendMessage(handler, what, msg, null);
	}
	public static void sendMessage(Handler handler, int what){
		// Sends only the code, with no data Bundle at all.
		sendMessage(handler, what, null, null);
	}
	
	/*************************************登录信息*************************************/
	public static void sendLoingSuccessMessage(Handler handler, Bundle extra){
		// The caller's Bundle may carry login details alongside the prompt. Null is allowed and
		// behaves like the two-argument form.
		sendMessage(handler, YLGameCode.YLGAMECODE_LOGIN_SUCCESSFUL, LOGIN_SUCCESSFUL_MSG, extra);
	}
	public static void sendLoginFailMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_LOGIN_FAIL, LOGIN_FAIL_MSG);
	}
	public static void sendLoginCancleMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_LOGIN_CANCEL, LOGIN_CANCEL_MSG);
	}
	public static void sendLoginOutMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_LOGIN_OUT, LOGIN_OUT_MSG);
	}
	/*************************************下单信息*************************************/
	public static void sendOrderSuccessMessage(Handler handler, Bundle extra){
		sendMessage(handler, YLGameCode.YLGAMECODE_ORDER_SUCCESSFUL, ORDER_SUCCESSFUL_MSG, extra);
	}
	public static void sendOrderFailMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_ORDER_ERROR, ORDER_ERROR_MSG);
	}
	public static void sendPlatformOrderFailMessage(Handler handler){
		// The only use of the private PLATFORM_ORDER_ERROR_MSG prompt.
		sendMessage(handler, YLGameCode.YLGAMECODE_PLATFORM_ORDER_ERROR, PLATFORM_ORDER_ERROR_MSG);
	}
	
	/*************************************渠道支付信息*************************************/
	public static void sendChannelPayPaying(Handler handler){
        // The channel payment helpers take their codes from the QYSDKCODE_ group, not YLGAMECODE_.
        sendMessage(handler, YLGameCode.QYSDKCODE_PAY_PAYING, CHANNLE_PAY_PAYING);
    }
    
   
    public static void sendChannelPaySuccess(Handler handler){
        sendMessage(handler, YLGameCode.QYSDKCODE_PAY_SUCCESS, CHANNLE_PAY_SUCCESS);
    }
   
    public static void sendChannelPayFailed(Handler handler){
        sendMessage(handler, YLGameCode.QYSDKCODE_PAY_FAILED, CHANNEL_PAY_FAILED);
    }

    public static void sendChannelPayCannel(Handler handler){
        sendMessage(handler, YLGameCode.QYSDKCODE_PAY_CANCEL, CHANNEL_PAY_CANCEL);
    }

	/*************************************更新信息*************************************/
	public static void sendUpdateSuccessMessage(Handler handler, Bundle extra){
		sendMessage(handler, YLGameCode.YLGAMECODE_UPDATE_SUCCESSFUL, UPDATE_SUCCESSFUL_MSG, extra);
	}
	public static void sendUpdateFailMessage(Handler handler){
		// Despite the method name, it sends the no-update code and prompt.
		sendMessage(handler, YLGameCode.YLGAMECODE_UPDATE_NO, UPDATE_NO_MSG);
	}
	public static void sendUpdateExceptionMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_UPDATE_EXCEPTION, UPDATE_EXCEPTION_MSG);
	}
	/*************************************激活*************************************/
	public static void sendActivateSuccessMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_ACTIVATE_SUCCESSFUL, ACTIVATE_SUCCESSFUL_MSG);
	}
	public static void sendActivateFailMessage(Handler handler){
		sendMessage(handler, YLGameCode.YLGAMECODE_ACTIVATE_ERROR, ACTIVATE_ERROR_MSG);
	}
	/*************************************请求超时*************************************/
	public static void sendOverTimeMessage(Handler handler){
		// The only use of the private REQUEST_OVERTIME_MSG prompt.
		sendMessage(handler, YLGameCode.YLGAMECODE_REQUEST_OVERTIME, REQUEST_OVERTIME_MSG);
	}
}
