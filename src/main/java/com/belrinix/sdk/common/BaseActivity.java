/*
 * Base activity for a game SDK that keeps the game activity, handler, game id and channel id in
 * static fields set by init, then builds platform requests from them for payment, update checks,
 * activation and login. Each request runs off the UI thread, in a new Thread or an AsyncTask, and
 * posts through an HttpUtil method. Results reach the game as YLMessage messages on the stored
 * handler, with status codes compared against YLGameCode. Payment and login bodies are JSON
 * objects that are AES-encrypted with HttpUtil.AESkey and then Base64-encoded. init must run first
 * because the request methods read the static fields it sets.
 */
package com.belrinix.sdk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrinix.sdk.protocol.ChannelChargeMethod;
import com.belrinix.sdk.protocol.ChannelInitMethod;
import com.belrinix.sdk.protocol.SendRequestCallBack;
import com.belrinix.sdk.protocol.YLGameCallback;
import com.belrinix.sdk.utils.AES;
import com.belrinix.sdk.utils.Base64;
import com.belrinix.sdk.utils.CheckPayResult;
import com.belrinix.sdk.utils.HttpUtil;
import com.belrinix.sdk.utils.LogUtil;
import com.belrinix.sdk.utils.OrderIdUtil;
import com.belrinix.sdk.utils.PhoneUtils;
import com.belrinix.sdk.utils.ProgressUtil;
import com.belrinix.sdk.utils.RequestUrl;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

import org.json.JSONObject;

/**
 * 先调init方法,初始化
 * 其他方法的顺序没有严格要求,都必须放在init方法调用之后
 */
public abstract class BaseActivity extends Activity {
	private static final String LOGIN_MESSAGE = "登录中,请稍等...";
	private static final String CHARGE_MESSAGE = "支付中,请稍等...";
	protected static final String TAG = "BaseActivity";
	protected static final String NET_ERROR_MSG = "当前网络不可用，请检查您的网络设置";
	/**
	 * Static, so the static login path sendUserInfo2Server can reach it; each init call replaces
	 * it, along with the handler, game id and channel id, for all instances.
	 */
	private static Activity activity;
	static Handler handler;
	private static String gameId;
	private static String channelId;
	static ProgressDialog dialogLogin;
	/**
	 * Set from the openId entry of every login response that checkLoginGame handles, failed logins
	 * included, and null when the response lacks that entry.
	 */
	public static String openId;
	/**
	 * Instance field, unlike dialogLogin: doCharge shows this dialog and whichever payment
	 * callback fires dismisses it.
	 */
	private ProgressDialog dialogCharge;

	/**
	 * 初始化 ：当前activity ; 界面更新或其他信息交互的handler;游戏id;渠道id;talking
	 * data的appid(如果渠道需要的话);渠道初始化时实现的方法
	 */
	protected void init(Activity activity, Handler handler, boolean isTest,
			String gameId, String channelId, String appId,
			ChannelInitMethod channelInitMethod) {
		// Stored in static fields, so later calls on any BaseActivity see these values.
		BaseActivity.activity = activity;
		BaseActivity.handler = handler;
		BaseActivity.gameId = gameId;
		BaseActivity.channelId = channelId;
		// Both utilities receive the test flag before any request is built.
		LogUtil.isActived(isTest);
		RequestUrl.getUrl(isTest);
		// TalkingData is initialised only when an app id is supplied, because TextUtils.isEmpty
		// treats both null and "" as empty.
		if (!TextUtils.isEmpty(appId)) {
			TalkingDataGA.init(activity, appId, channelId);
		}
		// The channel's own initialisation runs last, after the shared fields are set.
		channelInitMethod.doChannelInit();
	}

	/**
	 * Overload that takes the activity explicitly and forwards the pause to TalkingData; it is not
	 * the framework's no-argument onPause.
	 */
	protected void onPause(Activity activity) {
		TalkingDataGA.onPause(activity);
	}

	protected void onResume(Activity activity) {
		TalkingDataGA.onResume(activity);
	}

	/**
	 * 查询渠道支付是否成功
	 */
	protected void doCheckPayOrder(String orderId) {
		// The query result is delivered through the handler stored by init.
		CheckPayResult.getPayResult(orderId, handler);
	}

	/**
	 * 支付
	 */
	protected void doCharge(int price, String gameCode, String gameInfo,
			String goodsName,String chargeUrl,String userId,String version,String roleId,
			ChannelChargeMethod channelChargeMethod) {
		// With no network the charge stops before any dialog is shown or any order is created, and
		// a long toast is shown instead.
		if (!HttpUtil.checkNetIsAvailable(activity)) {
			LogUtil.i(TAG, "doCharge " + NET_ERROR_MSG);
			Toast.makeText(activity, NET_ERROR_MSG, Toast.LENGTH_LONG).show();
			return;
		}
		// 发送订单相关信息到平台
		dialogCharge = ProgressUtil.show(activity, null, CHARGE_MESSAGE);
		// Price is in whole yuan and converted to fen; for example, price 6 gives fen 600, which
		// is sent as the string "600".
		long fen = price * 100;
		sendConsumeInfo2Platform(chargeUrl,
				userId, goodsName, fen + "", gameInfo, gameCode, version,roleId,
				channelChargeMethod);

	}

	/**
	 * 给平台发送计费信息
	 */
	private String sendConsumeInfo2Platform(final String url,
			final String userId, final String goodsName, final String fee,
			final String extra, final String gameCode,final String version,
			final String roleId,
			final ChannelChargeMethod channelChargeMethod) {
		// A fresh order id is generated on each call from the user id. It goes into both the URL
		// query and the encrypted body, and it is passed to the channel charge on success.
		final String orderId = OrderIdUtil.genOrderId(userId);
		final String mUrl = url + "?userId=" + userId + "&orderId=" + orderId;
		LogUtil.i(TAG, "orderId:" + orderId);
		try {
			JSONObject map = new JSONObject();
			map.put("sdkVersion", version);
			map.put("gameId", gameId);
			map.put("channelId", channelId);
			map.put("userId", userId);
			map.put("ordereId", orderId);
			map.put("rechargeAmount", fee);
			map.put("currency", "CNY");
			map.put("productName", goodsName);
			map.put("ProductDes", "ddddd");
			map.put("serverCode", gameCode);
			map.put("payType", "4");
			map.put("extraData", extra);
			map.put("imei", PhoneUtils.getIMEI(activity));
			map.put("mac", PhoneUtils.getMAC(activity));
			map.put("roleId", roleId);
			// The JSON text is AES-encrypted with HttpUtil.AESkey and then Base64-encoded, and the
			// Base64 bytes become the string posted as the body.
			byte[] encode = Base64.encode(AES.aesEncryptWithKey(
					HttpUtil.AESkey, map.toString().getBytes(), 0));
			final String body = new String(encode, "utf-8");
			LogUtil.i(TAG, "sendConsumeInfo2Platform payUrl:" + url);
			LogUtil.i(TAG, "sendConsumeInfo2Platform body 加密前:"
					+ map.toString());
			// The post runs on a new thread, so the method returns the order id without waiting
			// for the server's answer.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpUtil.postPayInfo2Server(mUrl, body,
							new SendRequestCallBack() {

								@Override
								public void onSusccess(int code, String msg,
										Map<String, String> returnInfo) {

									ProgressUtil.dismiss(dialogCharge);
									// runOnUiThread moves the follow-up onto the main thread.
									// There the order-success message carries the order id, a
									// paying message follows, and then the channel charge starts
									// with that same id.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Bundle data = new Bundle();
											data.putString("orderId", orderId);
											YLMessage.sendOrderSuccessMessage(
													handler, data);
											YLMessage.sendChannelPayPaying(handler);
											channelChargeMethod
													.doChannelCharge(orderId);
										}

									});
								}

								@Override
								public void onFailed(int code, String msg) {
									ProgressUtil.dismiss(dialogCharge);
									YLMessage.sendOrderFailMessage(handler);
								}

								@Override
								public void onOverTime(boolean isOverTime) {
									ProgressUtil.dismiss(dialogCharge);
									// A timeout callback with isOverTime false only dismisses the
									// dialog and sends nothing.
									if (isOverTime) {
										YLMessage.sendOverTimeMessage(handler);
									}
								}
							});
				}
			}).start();
		} catch (Exception e) {
			// A failure while building or encrypting the body is only printed: no thread starts
			// and no message is sent, but the generated order id is still returned.
			e.printStackTrace();
		}
		return orderId;
	}

	/**
	 * 更新
	 */
	protected void doUpdate(String updateUrl, String version) {
		sendUpdateInfo2Server(updateUrl, version);
	}

	/**
	 * 向平台请求更新 更新成功:code 1600->更新地址 更新异常:code 1601 不用更新 1602
	 */
	private void sendUpdateInfo2Server(final String updateUrl, final String version) {
		// The request is made in doInBackground and the result is read in onPostExecute on the
		// main thread, with the map field carrying the response between the two.
		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;

			@Override
			protected Void doInBackground(Void... params) {
				// Uses lower-case query keys; for example, gameId 10, channelId 3 and version 1.0
				// give updateUrl?gameid=10&channelid=3&version=1.0.
				String url = updateUrl + "?gameid=" + gameId + "&"
						+ "channelid=" + channelId + "&version=" + version;
				LogUtil.i(TAG, "sendUpdateInfo2Server updateUrl:" + url);
				HttpUtil.postUpdateInfo2Server(url, new SendRequestCallBack() {

					public void onSusccess(int code, String msg,
							Map<String, String> returnInfo) {
						// A null response leaves map null, so onPostExecute does nothing.
						if (returnInfo == null) {
							LogUtil.i(TAG,
									"doUpdate SendRequestCallBack data is null");
							return;
						}
						map = returnInfo;
					}

					// A failed update request sends no message to the handler.
					public void onFailed(int code, String msg) {
					}

					public void onOverTime(boolean isOverTime) {
						if (isOverTime) {
							YLMessage.sendOverTimeMessage(handler);
						}
					}
				});
				return null;
			}

			protected void onPostExecute(Void result) {
				// Nothing is reported unless a non-empty response map was stored. Codes are
				// compared as strings, so "1600" matches YLGAMECODE_UPDATE_SUCCESSFUL and its url
				// entry is forwarded as updateUrl.
				if (map == null || map.size() <= 0) {
					return;
				}
				if (String.valueOf(YLGameCode.YLGAMECODE_UPDATE_SUCCESSFUL)
						.equals(map.get("code"))) {
					LogUtil.e(TAG, "doUpdate map.get('url')1" + map.get("url"));
					Bundle data = new Bundle();
					data.putString("updateUrl", map.get("url"));
					YLMessage.sendUpdateSuccessMessage(handler, data);
				} else if (String.valueOf(YLGameCode.YLGAMECODE_UPDATE_EXCEPTION)
						.equals(map.get("code"))) {
					YLMessage.sendUpdateExceptionMessage(handler);
				} else if (String.valueOf(YLGameCode.YLGAMECODE_UPDATE_NO)
						.equals(map.get("code"))) {
					// Code 1602, no update, is reported through the update-fail message; any other
					// code is ignored.
					YLMessage.sendUpdateFailMessage(handler);
				}
			};
		}.execute();
	}

	/**
	 * 激活
	 */
	protected void doActivate(Activity activity, String activateUrl) {
		if (!HttpUtil.checkNetIsAvailable(activity)) {
			LogUtil.i(TAG, "doActivate " + NET_ERROR_MSG);
			Toast.makeText(activity, NET_ERROR_MSG, Toast.LENGTH_LONG).show();
			return;
		}
		// The ids passed here are the static values set by init.
		sendActivateInfo2Server(activity, activateUrl, gameId, channelId);
	}

	/**
	 * 激活接口
	 */
	private void sendActivateInfo2Server(Activity activity,
			String activateUrl, String gameId, String channelId) {
		try {
			String imei = PhoneUtils.getIMEI(activity);
			String mac = PhoneUtils.getMAC(activity);
			// Activation sends everything as query parameters with no body; for example, gameId 10
			// and channelId 3 give activateUrl?gameId=10&channelId=3&imei=...&mac=...
			String url = activateUrl + "?gameId=" + gameId + "&channelId="
					+ channelId + "&imei=" + imei + "&mac=" + mac;
			LogUtil.i(TAG, "sendActivateInfo2Server activateUrl:" + url);
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpUtil.postActivateInfo2Server(url,
							new SendRequestCallBack() {

								public void onSusccess(int code, String msg,
										Map<String, String> returnInfo) {
									// Only codes 4000 and 4001 produce a message; any other code
									// is ignored, and failures send nothing.
									int mCode = Integer.parseInt(returnInfo
											.get("code"));
									switch (mCode) {
									case YLGameCode.YLGAMECODE_ACTIVATE_SUCCESSFUL:
										YLMessage
												.sendActivateSuccessMessage(handler);
										break;
									case YLGameCode.YLGAMECODE_ACTIVATE_ERROR:
										YLMessage
												.sendActivateFailMessage(handler);
										break;
									default:
										break;
									}
								}

								public void onFailed(int code, String msg) {
								}

								public void onOverTime(boolean isOverTime) {
									if (isOverTime) {
										YLMessage.sendOverTimeMessage(handler);
									}
								}
							});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * The body is empty, so calling this has no effect.
	 */
	protected void doGameServer(String url) {

	}

	/**
	 * 向平台请求登录
	 */
	public static void sendUserInfo2Server(final String loginUrl,
			String account, String reserved1, String reserved2,
			final YLGameCallback callBack) {
		// Static, so it relies on the activity, handler and ids stored by an earlier init; the
		// dialog is kept in the static dialogLogin so the callbacks can dismiss it.
		try {
			dialogLogin = ProgressUtil.show(activity, null, LOGIN_MESSAGE);
			String imei = PhoneUtils.getIMEI(activity);
			String mac = PhoneUtils.getMAC(activity);
			String brand = PhoneUtils.getModelName();
			String password = "qyyl";
			JSONObject map = new JSONObject();
			map.put("account",account);
			map.put("password",password);
			map.put("gameid",gameId);
			map.put("channelid",channelId);
			map.put("devtype", "4");
			map.put("imei", imei);
			map.put("mac", mac);
			map.put("reserved1", reserved1);
			map.put("reserved2", reserved2);
			map.put("brand", brand);
			byte[] encode = Base64.encode(AES.aesEncryptWithKey(
					HttpUtil.AESkey, map.toString().getBytes(), 0));
			String body = new String(encode, "utf-8");
			LogUtil.i(TAG, "sendUserInfo2Server loginUrl:" + loginUrl);
			LogUtil.i(TAG, "sendUserInfo2Server body 加密前:"
					+ map.toString());
			// The post runs on a new thread, and the success callback hands the parsed response
			// and the caller's callback to checkLoginGame.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpUtil.postLoginInfo2Server(loginUrl, body,
							new SendRequestCallBack() {

								@Override
								public void onSusccess(int code, String msg,
										Map<String, String> returnInfo) {
									ProgressUtil.dismiss(dialogLogin);
									checkLoginGame(handler, returnInfo,
											callBack);
								}

								@Override
								public void onFailed(int code, String msg) {
									ProgressUtil.dismiss(dialogLogin);
									YLMessage.sendLoginFailMessage(handler);
								}

								@Override
								public void onOverTime(boolean isOverTime) {
									ProgressUtil.dismiss(dialogLogin);
									if (isOverTime) {
										YLMessage.sendOverTimeMessage(handler);
									}
								}
							});
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interprets a login response: a null map is logged and ignored; otherwise the code entry is
	 * parsed as an int and compared with YLGAMECODE_LOGIN_SUCCESSFUL.
	 */
	static void checkLoginGame(Handler handler,
			Map<String, String> returnInfo, YLGameCallback callBack) {
		if (returnInfo == null) {
			LogUtil.i(TAG, "checkLoginGame login returnInfo is  null");
			return;
		}
		// 登陆结果
		int code = Integer.parseInt(returnInfo.get("code"));
		String msg = returnInfo.get("msg");
		String userid = returnInfo.get("userid");
		String sign = returnInfo.get("sign");
		String account = returnInfo.get("account");
		openId = returnInfo.get("openId");
		Bundle data = new Bundle();
		data.putString("msg", msg);
		// The Bundle carries msg and code for both outcomes, and on success userid, account and
		// sign are added to it.
		data.putString("code", code + "");
		if (YLGameCode.YLGAMECODE_LOGIN_SUCCESSFUL == code) {
			msg = null;
			// A NullPointerException from the TalkingData account call is printed and swallowed,
			// so the success message and platform callback still follow.
			try {
				LogUtil.i(TAG, "开始 talkingdata user 统计");
				TDGAAccount.setAccount(userid).setAccountName(account);
				LogUtil.i(TAG, "结束 talkingdata user 统计");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			data.putString("userid", userid);
			data.putString("account", account);
			data.putString("sign", sign);
			LogUtil.i(TAG, "checkLoginGame  userid:" + userid + "account:"
					+ account);
			// The handler is told first, then the caller's platFormLoginCallback receives userid,
			// account and sign.
			YLMessage.sendLoingSuccessMessage(handler, data);
			callBack.platFormLoginCallback(userid, account, sign);
		} else {
			// Any other code, such as 1204, is sent under the single YLGAMECODE_LOGIN_FAIL code
			// with the server's msg, while the Bundle keeps the original code.
			YLMessage.sendMessage(handler, YLGameCode.YLGAMECODE_LOGIN_FAIL, msg, data);
		}
	}
}
