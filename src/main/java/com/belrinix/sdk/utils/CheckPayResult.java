/*
 * Polls a payment-check endpoint for one order on a Timer every 5 seconds and posts a Message to
 * the handler after each query. Polling stops once the server returns QYSDKCODE_CHECK_PAY_SUCCESS
 * or after 24 queries. The static count and code hold the poll state between ticks, are shared by
 * every call, and are reset to 0 when polling stops.
 */
package com.belrinix.sdk.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrinix.sdk.common.YLGameCode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 检查支付结果
 * 
 */
public class CheckPayResult {

	/**
	 * Ticks since the last reset.
	 */
	public static int count = 0;
	/**
	 * Result code of the most recent doGet.
	 */
	public static int code = 0;

	/**
	 * 每5秒查询一次支付结果，最多查询24次或直到返回1800
	 */
	public static void getPayResult(final String orderId, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Timer timer = new Timer();
				// The first tick runs at once and later ticks every 5000 ms on the Timer's own
				// thread. The enclosing thread only schedules and then ends.
				timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						Log.i("commonInfo", "code==" + code);
						// count rises before the test, so ticks 1 to 24 each query and tick 25
						// (count 25 > 24) stops.
						count++;
						// The test reads the code from the previous tick. If tick 3's query
						// returns success, tick 4 cancels the timer.
						if (code == YLGameCode.QYSDKCODE_CHECK_PAY_SUCCESS || count > 24) {
							if (code == YLGameCode.QYSDKCODE_CHECK_PAY_SUCCESS) {
								timer.cancel();
								// The reset lets a later getPayResult start from zero.
								count = 0;
								code = 0;
							} else if (count > 24) {
								timer.cancel();
								count = 0;
								code = 0;
							}
						} else {
							Log.i("commonInfo", "count==" + count);
							code = doGet(orderId, handler);
						}
					}
				}, 0, 5000);
			}
		}.start();

	}

	/**
	 * Each call sends exactly one Message to the handler and returns the server's code. A non-200
	 * reply or any exception yields QYSDKCODE_CHECK_PAY_PAYING.
	 */
	public static int doGet(String orderId, Handler handler) {
		Message msg = Message.obtain();
		String httpArg = RequestUrl.CheckPayUrl + "?orderId=" + orderId;

		HttpURLConnection mHttpURLConnection = null;

		BufferedReader reqReader = null;

		OutputStream localOutputStream = null;
		URL targetUrl;
		try {
			byte[] entityBytes = httpArg.getBytes("UTF-8");

			targetUrl = new URL(httpArg);
			mHttpURLConnection = (HttpURLConnection) targetUrl
					.openConnection();
			mHttpURLConnection.setRequestMethod("GET");
			mHttpURLConnection.setRequestProperty("connection", "close");
			mHttpURLConnection.setRequestProperty("Content-Type", "text/html");
			mHttpURLConnection.setConnectTimeout(5000);
			mHttpURLConnection.setReadTimeout(5000);
			mHttpURLConnection.setDoOutput(true);
			localOutputStream = mHttpURLConnection.getOutputStream();
			localOutputStream.write(entityBytes);
			localOutputStream.flush();
			Log.i("commonInfo", "HttpUtil doGet mHttpURLConnection.getResponseCode():" + mHttpURLConnection.getResponseCode());
			// Only a 200 reply has its body read. Any other status counts as still paying.
			if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream localInputStream = mHttpURLConnection
						.getInputStream();
				reqReader = new BufferedReader(new InputStreamReader(
						localInputStream));

				// Only the first line is read. It must be a JSON object with a "code" field, which
				// getString accepts as a number or a string.
				String msg_value = reqReader.readLine();
				reqReader.close();
				localInputStream.close();
				JSONObject jsonobj = new JSONObject(msg_value);
                Log.i("commonInfo", msg_value);
				// The handler sees only SUCCESS or PAYING. Yet the raw code is returned, so any
				// other value keeps the poll running.
				if(Integer.parseInt(jsonobj.getString("code")) == YLGameCode.QYSDKCODE_CHECK_PAY_SUCCESS) {
					msg.what = YLGameCode.QYSDKCODE_CHECK_PAY_SUCCESS;
					handler.sendMessage(msg);
				} else {
					msg.what = YLGameCode.QYSDKCODE_CHECK_PAY_PAYING;
					handler.sendMessage(msg);
				}
				return Integer.parseInt(jsonobj.getString("code"));	
			} else {
				msg.what = YLGameCode.QYSDKCODE_CHECK_PAY_PAYING;
				handler.sendMessage(msg);
				return YLGameCode.QYSDKCODE_CHECK_PAY_PAYING;
			}

		} catch (Exception localException) {
			// Network, timeout and parse failures are all reported as still paying, so polling
			// continues.
			localException.printStackTrace();
			msg.what = YLGameCode.QYSDKCODE_CHECK_PAY_PAYING;
			handler.sendMessage(msg);
			return YLGameCode.QYSDKCODE_CHECK_PAY_PAYING;
		}
	}
}
