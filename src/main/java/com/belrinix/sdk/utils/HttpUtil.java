/*
 * Sends the SDK's requests to a server over HttpURLConnection and turns the JSON replies into
 * string maps. The public post*Info2Server methods pass a URL or a body to doGet or doPost
 * together with an anonymous ResponseHandler. That handler runs on the same thread, parses the
 * reply with a parseJson4* helper and reports through SendRequestCallBack. doGet, doPost and
 * Post2Service retry by calling themselves, and they share static counters guarded by lock
 * objects; the counter is reset to zero when the retries stop. Post2Service blocks and returns the
 * parsed map, or null, and builds its body from account and device data.
 */
package com.belrinix.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belrinix.sdk.common.YLGameCode;
import com.belrinix.sdk.protocol.ResponseHandler;
import com.belrinix.sdk.protocol.SendRequestCallBack;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: HttpUtil.java</p><br>
 * <p>Description:网络请求工具类</p>
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/** AES加密的key*/
	public static String AESkey = "AES_KEY_16_BYTES";// AES加密的Key
	/**
	 * Lock for dogetCurrentCount. Every read and update of that counter inside doGet happens under
	 * synchronized(dogetObject).
	 */
	private static Object dogetObject = new Object();
	/**
	 * Counts failed doGet attempts and activate error replies across its recursive retries. It is
	 * static and public, so every doGet call in the process shares it. It returns to 0 on a
	 * non-error 200 reply or when the limit is reached.
	 */
	public static int dogetCurrentCount = 0;
	/** doget最大尝试次数*/
	public static final int MAX_CONNECTION_COUNT = 3;

	private static final String ENCODING = "UTF-8";

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so one attempt can
	 * wait up to 5 s to connect and up to 5 s on each read.
	 */
	private static final int TIMEOUT = 5000;
	/**
	 * Lock for dopostCurrentCount. doPost and the ConnectException path of Post2Service both take
	 * it.
	 */
	private static Object dopostObject = new Object();
	/**
	 * Shared by doPost and Post2Service, so failures in one count toward the retry limit of the
	 * other.
	 */
	public static int dopostCurrentCount = 0;

	/**
	* <p>Description: 发送激活信息 </p>
	* @param urlStr
	* @param requestCallBack
	*/
	public static void postActivateInfo2Server(String urlStr, final SendRequestCallBack requestCallBack) {
		// The handler runs inside doGet. By the time it is called, doGet has already checked the
		// activate code, so the reply is either a non-error code or the last error reply after the
		// retries ran out.
		doGet(urlStr, new ResponseHandler() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i(TAG, "postActivateInfo2Server onSuccess result:" + result);
				// An empty reply returns without calling requestCallBack at all, so the caller
				// gets neither a success nor a timeout.
				if (TextUtils.isEmpty(result)) {
					LogUtil.e(TAG, "postActivateInfo2Server onSuccess result is null.");
					return;
				}
				Map<String, String> resultMap = parseJson4Activate(result);
				// doSendRequestCallBack turns the map's "code" into an int and always reports it
				// through onSusccess, even when the code is an error code.
				doSendRequestCallBack(requestCallBack, result, resultMap);
			}

			@Override
			public void onFailed(String result) {
				// Every doGet failure is reported as onOverTime(true), whatever its cause: retries
				// exhausted, a non-200 status, or any other exception.
				LogUtil.i(TAG, "postActivateInfo2Server onFailed result:" + result);
				// 网络超时
				requestCallBack.onOverTime(true);
			}
		});

	}

	/**
	* <p>Description: 发送自动更新信息 </p>
	* @param updateUrl
	* @param requestCallBack
	*/
	public static void postUpdateInfo2Server(String updateUrl, final SendRequestCallBack requestCallBack) {
		// Works like the activate flow, but parseJson4Update also stores "msg" and, only for the
		// update-success code, "url".
		doGet(updateUrl, new ResponseHandler() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i(TAG, "postActivateInfo2Server onSuccess result:" + result);
				if (TextUtils.isEmpty(result)) {
					LogUtil.e(TAG, "postUpdateInfo2Server onSuccess result is null.");
					return;
				}
				Map<String, String> parserJson = parseJson4Update(result);
				doSendRequestCallBack(requestCallBack, result, parserJson);
			}

			@Override
			public void onFailed(String result) {
				// 网络超时
				requestCallBack.onOverTime(true);
				LogUtil.i(TAG, "postUpdateInfo2Server onFailed result:" + result);

			}
		});
	}

	/**
	* <p>Description: 发送登录信息 </p>
	* 
	* @param urlStr
	* @param loginParams
	* @param requestCallBack
	*/
	public static void postLoginInfo2Server(String urlStr, String loginParams, final SendRequestCallBack requestCallBack) {
		// loginParams is posted exactly as given. parseJson4Login fills in userid, sign and
		// account only when the code is the login-success code.
		doPost(urlStr, loginParams, new ResponseHandler() {

			@Override
			public void onSuccess(String result) {
				LogUtil.i(TAG, "postLoginInfo2Server onSuccess result:" + result);
				if (TextUtils.isEmpty(result)) {
					LogUtil.e(TAG, "postPayInfo2Server onSuccess returnData is null.");
					return;
				}
				Map<String, String> parserJson = parseJson4Login(result);
				doSendRequestCallBack(requestCallBack, result, parserJson);

			}

			@Override
			public void onFailed(String result) {
				// 网络超时
				requestCallBack.onOverTime(true);
				LogUtil.i(TAG, "postLoginInfo2Server onFailed result:" + result);

			}
		});
	}

	/**
	* <p>Description:发送计费信息 </p>
	*  
	* @param urlStr
	* @param payParams
	* @param requestCallBack
	*/
	public static void postPayInfo2Server(String urlStr, String payParams, final SendRequestCallBack requestCallBack) {

		// Unlike the other senders, this one parses the reply inline and does not use
		// doSendRequestCallBack. Only YLGAMECODE_ORDER_SUCCESSFUL counts as success, and it is
		// reported with a null map.
		doPost(urlStr, payParams, new ResponseHandler() {

			@Override
			public void onSuccess(String returnData) {
				LogUtil.i(TAG, "postPayInfo2Server onSuccess returnData:" + returnData);
				if (TextUtils.isEmpty(returnData)) {
					LogUtil.e(TAG, "postPayInfo2Server onSuccess returnData is null.");
					return;
				}
				// These defaults are what the catch blocks report. For example, if "code" is
				// "abc", parseInt throws before msg is read, and onFailed(0, null) is called.
				int code = 0;
				String msg = null;
				try {
					// 解析结果
					JSONObject obj = new JSONObject(returnData);
					// getString followed by parseInt accepts "code" either as a JSON number or as
					// a numeric string.
					code = Integer.parseInt(obj.getString("code"));
					msg = (String) obj.get("msg");
					// 结束解析，发送结果
					if (!TextUtils.isEmpty(code + "")
							&& !TextUtils.isEmpty(msg)) {

						LogUtil.i(TAG, "code:" + code);
						LogUtil.i(TAG, "msg:" + msg);

						// This point is reached only when msg is non-empty. The code check above
						// always passes, because code + "" is never empty, so an empty msg ends
						// with no callback.
						if (code == YLGameCode.YLGAMECODE_ORDER_SUCCESSFUL) {
							requestCallBack.onSusccess(code, msg, null);
						} else {
							requestCallBack.onFailed(code, msg);
						}
					}
				} catch (NumberFormatException e) {
					// Parse errors go to onFailed with whatever code and msg were read before the
					// throw.
					e.printStackTrace();
					requestCallBack.onFailed(code, msg);
				} catch (JSONException e) {
					e.printStackTrace();
					requestCallBack.onFailed(code, msg);
				}
			}

			@Override
			public void onFailed(String result) {
				// Network-level failures arrive here as onOverTime. Failures reported by the
				// server go to onFailed above.
				LogUtil.i(TAG, "postPayInfo2Server onFailed result:" + result);
				// 网络超时
				requestCallBack.onOverTime(true);
			}
		});

	}

	/**
	 * Always calls onSusccess and passes msg as null, so callers must read both the result code
	 * and the map's entries to tell success from failure.
	 */
	private static void doSendRequestCallBack(SendRequestCallBack requestCallBack, String result,
			Map<String, String> parserJson) {
		int code = Integer.parseInt(parserJson.get("code"));
		LogUtil.i(TAG, "result:" + result);
		LogUtil.i(TAG, "result parseJson:" + result);
		requestCallBack.onSusccess(code, null, parserJson);
	}

	/**
	* <p>Description:解析激活返回的结果</p>
	* 
	* @param strResult
	*  @return:Map存储code
	 */
	public static Map<String, String> parseJson4Activate(String strResult) {
		// Returns a map holding only "code", or null when the text is not JSON or has no "code".
		// doGet also calls it to check every 200 reply.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			String code = jsonObj.getString("code");
			resultMap.put("code", code);
			return resultMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	* <p>Description:解析自动更新返回的结果</p>
	* 
	* @param strResult
	  @return:Map存储code,msg,url
	 */
	private static Map<String, String> parseJson4Update(String strResult) {
		// "code" and "msg" are required. "url" is required only when the code equals
		// YLGAMECODE_UPDATE_SUCCESSFUL. A missing required key returns null instead of a partial
		// map.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			resultMap.put("code", jsonObj.getString("code"));
			// msg
			resultMap.put("msg", jsonObj.getString("msg"));
			if (jsonObj.getString("code").equals(String.valueOf(YLGameCode.YLGAMECODE_UPDATE_SUCCESSFUL))) {
				resultMap.put("url", jsonObj.getString("url"));
			}
			return resultMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	* @Title: parseJson4Login
	* @Description: 登录
	* @param @param strResult
	* @return Map<String,String> login 返回值
	 */
	private static Map<String, String> parseJson4Login(String strResult) {
		// On the login-success code, userid, sign and account are required. openId is optional:
		// optString gives an empty string when it is absent, and it is stored only if non-empty.
		// "code" and "msg" are added for every code.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			String valueCode = jsonObj.getString("code");
			String valueMsg = jsonObj.getString("msg");
			LogUtil.i(TAG, "valueCode:" + valueCode);

			if (String.valueOf(YLGameCode.YLGAMECODE_LOGIN_SUCCESSFUL).equals(valueCode)) {
				String valueUserid = jsonObj.getString("userid");
				String valueSign = jsonObj.getString("sign");
				String valueAccount = jsonObj.getString("account");
				String openId = jsonObj.optString("openId");
				resultMap.put("userid", valueUserid);
				resultMap.put("sign", valueSign);
				resultMap.put("account", valueAccount);
				if(!TextUtils.isEmpty(openId)) resultMap.put("openId", openId);
				LogUtil.i(TAG, "1200");
			}
			resultMap.put("code", valueCode + "");
			resultMap.put("msg", valueMsg);
			return resultMap;
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
			return null;
		}
	}

	/**
	* @Title: parseJson4NormalRegister
	* @Description: 解析注册
	* @param @param strResult
	* @return Map<String,String> 返回值
	 */
	private static Map<String, String> parseJson4NormalRegister(String strResult) {
		// On the register-success code, "data" is Base64-decoded, passed to AES.aesDecryptWithKey
		// with AESkey, and read as UTF-8 JSON that must contain account and password. Any JSON or
		// crypto exception falls through the catch chain to return null.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			LogUtil.i(TAG, "resultMap != null");
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			String valueCode = jsonObj.getString("code");
			String valueMsg = jsonObj.getString("msg");
			LogUtil.i(TAG, "valueCode:" + valueCode);
			if (String.valueOf(YLGameCode.YLGAMECODE_REGISTER_SUCCESSFUL).equals(valueCode)) {
				String data = jsonObj.getString("data");
				String dataInfo = new String(
						AES.aesDecryptWithKey(AESkey, Base64.decode(data), 0), "utf-8");
				JSONObject jsonInfo = new JSONObject(dataInfo);
				resultMap.put("account", jsonInfo.getString("account"));
				resultMap.put("password", jsonInfo.getString("password"));
				LogUtil.i(TAG, "1100");
			}
			resultMap.put("code", valueCode + "");
			resultMap.put("msg", valueMsg);
			return resultMap;
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	* @Title: parseJson4FastRegister
	* @Description: 解析快速注册
	* @param @param strResult
	* @return Map<String,String> 返回值
	 */
	private static Map<String, String> parseJson4FastRegister(String strResult) {
		// Same steps as parseJson4NormalRegister. Post2Service selects it for the "fastRegister"
		// type.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			String valueCode = jsonObj.getString("code");
			String valueMsg = jsonObj.getString("msg");
			LogUtil.i(TAG, "valueCode:" + valueCode);
			if (String.valueOf(YLGameCode.YLGAMECODE_REGISTER_SUCCESSFUL).equals(valueCode)) {
				String data = jsonObj.getString("data");
				String dataInfo = new String(
						AES.aesDecryptWithKey(AESkey, Base64.decode(data), 0), "utf-8");
				JSONObject jsonInfo = new JSONObject(dataInfo);
				resultMap.put("account", jsonInfo.getString("account"));
				resultMap.put("password", jsonInfo.getString("password"));
				LogUtil.i(TAG, "1100");
			}
			resultMap.put("code", valueCode + "");
			resultMap.put("msg", valueMsg);
			return resultMap;
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	* @Title: parseJson4TalkData
	* @Description: 请求
	* @param @param strResult
	* @return Map<String,String> 返回值
	 */
	private static Map<String, String> parseJson4TalkData(String strResult) {
		// "code" and "id" are both required whatever the code value is, and a missing "id" returns
		// null.
		try {
			Map<String, String> resultMap = new HashMap<String, String>();
			JSONObject jsonObj = new JSONObject(strResult);
			// code
			String valueCode = jsonObj.getString("code");
			resultMap.put("code", valueCode + "");
			LogUtil.i(TAG, "11-14paserjson:" + jsonObj.toString());
			resultMap.put("id", jsonObj.getString("id"));
			return resultMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * <p>Description:请求出错时重连，最多尝试三次</p>
	 */
	public static void doGet(final String url, ResponseHandler responseHandler) {

		// An empty url or a null handler returns quietly, and the handler is never called.
		if (TextUtils.isEmpty(url)) {
			LogUtil.e(TAG, "HttpUtil doGet url is null ");
			return;

		}
		LogUtil.i(TAG, "HttpUtil doPost url: " + url);

		if (responseHandler == null) {
			LogUtil.e(TAG, "HttpUtil doGet responseHandler is null ");
			return;

		}
		HttpURLConnection mHttpURLConnection = null;
		OutputStream localOutputStream = null;
		try {
			// The full URL, query included, is also written as the request body in UTF-8.
			byte[] content = url.getBytes(HttpUtil.ENCODING);

			URL localURL = new URL(url);
			mHttpURLConnection = (HttpURLConnection) localURL.openConnection();
			mHttpURLConnection.setRequestMethod("GET");
			// Asks the server to close the connection, so each retry opens a new one.
			mHttpURLConnection.setRequestProperty("connection", "close");
			mHttpURLConnection.setRequestProperty("Content-Type", "text/html");
			mHttpURLConnection.setConnectTimeout(TIMEOUT);
			mHttpURLConnection.setReadTimeout(TIMEOUT);
			// 写数据
			mHttpURLConnection.setDoOutput(true);
			localOutputStream = mHttpURLConnection.getOutputStream();
			localOutputStream.write(content);
			localOutputStream.flush();

			LogUtil.i(TAG, "HttpUtil doGet mHttpURLConnection.getResponseCode():"
					+ mHttpURLConnection.getResponseCode());
			// 如果是200 则正确
			if (HttpURLConnection.HTTP_OK == mHttpURLConnection.getResponseCode()) {

				// 接收服务器返回数据
				String returnData = StreamTools.readFromStream(mHttpURLConnection.getInputStream());
				LogUtil.i(TAG, "HttpUtil doPost returnData:" + returnData);
				/**
				* 激活返回4001时重连
				 */
				String code = parseJson4Activate(returnData).get("code");
				// Every 200 reply is parsed as an activate reply. A body without a numeric "code"
				// throws into the generic catch and ends in onFailed without a retry.
				int i_code = Integer.parseInt(code);

				// A non-error code clears the count so the next call starts fresh.
				synchronized (dogetObject) {
					if (i_code != YLGameCode.YLGAMECODE_ACTIVATE_ERROR) {
						dogetCurrentCount = 0;
					}
				}

				// Example with a count starting at 0: the first error reply makes it 1 and
				// retries, the second makes it 2 and retries, and the third reaches 3. The count
				// then resets and that error reply is delivered through onSuccess, not onFailed.
				if (i_code == YLGameCode.YLGAMECODE_ACTIVATE_ERROR) {
					synchronized (dogetObject) {
						dogetCurrentCount++; // 计数

						LogUtil.i(TAG,
								"HttpUtil doGet doActivate return code is YLGameCode.YLGAMECODE_ACTIVATE_ERROR(4001) is reconnecting ,dogetCurrentCount:"
										+ dogetCurrentCount);
						if (dogetCurrentCount >= MAX_CONNECTION_COUNT) {
							dogetCurrentCount = 0;
							responseHandler.onSuccess(returnData);
							return;
						}
					}
					// The retry runs inside this frame's try, so this attempt's stream and
					// connection are closed in finally only after the nested call returns.
					doGet(url, responseHandler);
				} else {
					// 回调后出去
					responseHandler.onSuccess(returnData);
					return;
				}
				// 如果不是200
			} else {
				// 掉单重发
				synchronized (dogetObject) {
					// A non-200 status is counted the same way, but once the limit is reached it
					// ends in onFailed.
					dogetCurrentCount++; // 计数
					LogUtil.i(TAG,
							"HttpUtil doGet,except responseCode 200，do reconnect operation,  dogetCurrentCount:"
									+ dogetCurrentCount);
					if (dogetCurrentCount >= MAX_CONNECTION_COUNT) {
						dogetCurrentCount = 0;
						responseHandler.onFailed("YLGameSDK doGet ,not 200 ,failed");
						return;
					}
				}
				doGet(url, responseHandler);

				return;
			}

		} catch (ConnectException connectionException) {

			// Only ConnectException is retried. Other exceptions, such as SocketTimeoutException
			// or an unknown host, go to the generic catch and fail at once.
			synchronized (dogetObject) {
				dogetCurrentCount++;
				LogUtil.i(TAG, "HttpUtil doGet dogetCurrentCount:" + dogetCurrentCount
						+ ";connectionException:" + connectionException.toString());
				if (dogetCurrentCount >= MAX_CONNECTION_COUNT) {
					dogetCurrentCount = 0;
					responseHandler.onFailed("YLGameSDK doGet ,connect failed");
					return;
				}
			}
			doGet(url, responseHandler);
			return;

		} catch (Exception e) {

			// The counter is left as it is on this path, so any count built up earlier carries
			// into the next doGet call.
			e.printStackTrace();
			responseHandler.onFailed("YLGameSDK doGet ," + e);
		} finally {
			// Runs on every attempt, including those that ended in a recursive retry, so each
			// connection is released.
			if (localOutputStream != null) {
				try {
					localOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}

	}

	/**
	 * Also rejects an empty body quietly. The reply is not inspected, so any 200 response counts
	 * as success.
	 */
	private static void doPost(final String url, String body, ResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.e(TAG, "HttpUtil doPost url is null ");
			return;

		}
		LogUtil.i(TAG, "HttpUtil doPost url: " + url);

		if (TextUtils.isEmpty(body)) {
			LogUtil.e(TAG, "HttpUtil doPost body is null ");
			return;
		}
		if (responseHandler == null) {
			LogUtil.e(TAG, "HttpUtil doPost responseHandler is null ");
			return;

		}

		HttpURLConnection mHttpURLConnection = null;
		OutputStream localOutputStream = null;
		try {
			URL localURL = new URL(url);
			mHttpURLConnection = (HttpURLConnection) localURL.openConnection();
			mHttpURLConnection.setRequestMethod("POST");
			// 不复用连接
			mHttpURLConnection.setRequestProperty("connection", "close");
			mHttpURLConnection.setRequestProperty("Content-Type", "text/html");
			mHttpURLConnection.setConnectTimeout(TIMEOUT);
			mHttpURLConnection.setReadTimeout(TIMEOUT);
			mHttpURLConnection.setDoOutput(true);
			localOutputStream = mHttpURLConnection.getOutputStream();
			localOutputStream.write(body.getBytes(HttpUtil.ENCODING));
			localOutputStream.flush();

			LogUtil.i(TAG, "HttpUtil doPost mHttpURLConnection.getResponseCode():"
					+ mHttpURLConnection.getResponseCode());
			// 如果是200 则正确
			if (HttpURLConnection.HTTP_OK == mHttpURLConnection.getResponseCode()) {
				// 接收服务器返回数据
				String returnData = StreamTools.readFromStream(mHttpURLConnection.getInputStream());
				LogUtil.i(TAG, "HttpUtil doPost returnData:" + returnData);
				synchronized (dopostObject) {
					// Any 200 reply clears the shared count, which also affects Post2Service's
					// retry budget.
					dopostCurrentCount = 0;
				}

				// 回调后出去
				responseHandler.onSuccess(returnData);
				return;
			} else {

				// 掉单重发
				synchronized (dopostObject) {
					// With MAX_CONNECTION_COUNT at 3, the third straight non-200 reply sends
					// onFailed; the first two retry.
					dopostCurrentCount++; // 计数
					LogUtil.i(TAG,
							"HttpUtil doPost,except responseCode 200，do reconnect operation,  dopostCurrentCount:"
									+ dopostCurrentCount);
					if (dopostCurrentCount >= MAX_CONNECTION_COUNT) {
						// 最大连接次数
						dopostCurrentCount = 0;
						// 返回的失败原因
						responseHandler.onFailed("YLGameSDk doPost ,not 200, failed");
						return;
					}
				}

				doPost(url, body, responseHandler);

				return;
			}
		} catch (ConnectException connectionException) {

			// ConnectException retries share dopostCurrentCount with Post2Service.
			synchronized (dopostObject) {
				dopostCurrentCount++;
				LogUtil.i(TAG, "HttpUtil doGet dopostCurrentCount:" + dopostCurrentCount
						+ ";connectionException:" + connectionException.toString());
				if (dopostCurrentCount >= MAX_CONNECTION_COUNT) {
					dopostCurrentCount = 0;
					responseHandler.onFailed("YLGameSDk doPost ,connect failed");
					return;
				}
			}
			doPost(url, body, responseHandler);
			return;

		} catch (Exception e) {
			e.printStackTrace();
			responseHandler.onFailed("YLGameSDk doPost ," + e);
		} finally {
			if (localOutputStream != null) {
				try {
					localOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}

	}

	/**
	* <p>Description:检测网络是否可用</p>
	* 
	* @param activity
	  @return:是否可用
	 */
	public static boolean checkNetIsAvailable(Activity activity) {
		// Returns true only when there is an active network, it reports isConnected, and its state
		// is CONNECTED. Any exception, such as a null activity, gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isConnected() || ni.getState() != NetworkInfo.State.CONNECTED) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "checkNetIsAvailable net is not available");
			return false;
		}
	}

	/**
	* @Title: Post2Service
	* @Description:verify
	* @param @param infoOne
	* @param @param infoTwo
	* @param @param mcon
	* @param @param urlForInput
	* @param @param gameId
	* @param @param channelId
	* @param @param login_or_register
	* @param @param reserved1
	* @param @param reserved2
	* @return Map<String,String> 返回值
	 */
	public static Map<String, String> Post2Service(String infoOne, String infoTwo, Context mcon,
			String urlForInput, String gameId, String channelId, String login_or_register,
			String reserved1, String reserved2) {
		// Blocks until the request completes. login_or_register chooses the body and the parser.
		// It returns null on a non-200 status, on any exception other than ConnectException, or
		// when the ConnectException retries run out.
		LogUtil.i(TAG, "Post2Service POST把信息提交到平台服务器");
		LogUtil.i(
				TAG,
				"account=" + infoOne + ";url=" + urlForInput + ";gameId=" + gameId
						+ ";channelId=" + channelId + ";type=" + login_or_register + ";reserved1="
						+ reserved1 + ";reserved2=" + reserved2);
		URL url = null;
		String returnData = null;
		// If the login parser returns null, this empty map is what gets returned. A null from the
		// other parsers makes parseJson.get below throw inside the try, and the generic catch
		// turns that into a null return.
		Map<String, String> parseJson = new HashMap<String, String>();
		HttpURLConnection mHttpURLConnection = null;
		OutputStream localOutputStream = null;
		try {
			url = new URL(urlForInput);
			mHttpURLConnection = (HttpURLConnection) url.openConnection();
			mHttpURLConnection.setRequestMethod("POST");

			JSONObject jsonObject = new JSONObject();
			byte[] encode = null;
			mHttpURLConnection.setRequestProperty("Content-Type", "text/html");
			mHttpURLConnection.setRequestProperty("connection", "close");
			if ("talkdata".equals(login_or_register) || "update".equals(login_or_register)) {
				// "talkdata" and "update" send the URL text itself, encoded with the platform's
				// default charset rather than the UTF-8 that doGet and doPost use.
				encode = urlForInput.getBytes();
			} else {
				// 加密包信息：AES加密后再Base64编码
				jsonObject.put("account", infoOne);
				jsonObject.put("password", infoTwo);
				jsonObject.put("gameid", gameId);
				jsonObject.put("channelid", channelId);
				// devtype is always sent as "4".
				jsonObject.put("devtype", "4");
				jsonObject.put("imei", PhoneUtils.getIMEI(mcon));
				jsonObject.put("mac", PhoneUtils.getMAC(mcon));
				jsonObject.put("reserved1", reserved1);
				jsonObject.put("reserved2", reserved2);
				// "fastRegister" sends type "0" and "normalRegister" sends type "1". Login, the
				// else branch, sends no type.
				if ("fastRegister".equals(login_or_register)) {
					jsonObject.put("type", "0");
				} else if ("normalRegister".equals(login_or_register)) {
					jsonObject.put("type", "1");
				}
				jsonObject.put("brand", PhoneUtils.getModelName());
				// The JSON text is passed to AES.aesEncryptWithKey with AESkey, then
				// Base64.encode, and the result is the body.
				encode = Base64.encode(AES.aesEncryptWithKey(AESkey, jsonObject.toString().getBytes(),
						0));
			}

			mHttpURLConnection.setConnectTimeout(TIMEOUT);
			mHttpURLConnection.setReadTimeout(TIMEOUT);
			mHttpURLConnection.setDoOutput(true);
			localOutputStream = mHttpURLConnection.getOutputStream();
			localOutputStream.write(encode);
			localOutputStream.flush();
			LogUtil.i(
					TAG,
					"mHttpURLConnection.getResponseCode():"
							+ mHttpURLConnection.getResponseCode() + login_or_register);
			// 如果是200 则正确
			if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				returnData = StreamTools.readFromStream(mHttpURLConnection.getInputStream());
				if ("talkdata".equals(login_or_register)) {
					parseJson = parseJson4TalkData(returnData);
				} else if ("update".equals(login_or_register)) {
					parseJson = parseJson4Update(returnData);
				} else if ("fastRegister".equals(login_or_register)) {
					LogUtil.i(TAG, "fastRegister:start");
					parseJson = parseJson4FastRegister(returnData);
					LogUtil.i(TAG, "fastRegister:over");
				} else if ("normalRegister".equals(login_or_register)) {
					parseJson = parseJson4NormalRegister(returnData);
				} else {
					// The reply is parsed twice, and each call builds a new map from the same
					// text. A null result keeps the empty map.
					if (null != parseJson4Login(returnData)) {
						parseJson = parseJson4Login(returnData);
					}
				}
				LogUtil.i(TAG, "returnData:" + returnData);
				LogUtil.i(TAG, "whatwhat");
				LogUtil.i(TAG, "parseJson code:" + parseJson.get("code"));
			} else {
				return null;
			}
		} catch (ConnectException connectionException) {
			LogUtil.i(TAG, "connectionException:" + connectionException.toString());
			// The ConnectException count is shared with doPost. A 200 reply here does not reset
			// it.
			synchronized (dopostObject) {
				dopostCurrentCount++;
				if (dopostCurrentCount >= HttpUtil.MAX_CONNECTION_COUNT) {
					dopostCurrentCount = 0;
					return null;
				}
			}
			// The retry rebuilds the entire body, including fresh device lookups, and returns the
			// result of the nested attempt.
			return Post2Service(infoOne, infoTwo, mcon, urlForInput, gameId, channelId, login_or_register,
					reserved1, reserved2);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (localOutputStream != null) {
				try {
					localOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}
		// Reached only after a 200 reply has been parsed.
		return parseJson;
	}
}
