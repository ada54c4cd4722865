/*
 * Drives a sample game through the SDK calls it inherits from BaseActivity. onCreate reads the
 * server address from the intent, runs init, and then asks for activation, an update check and a
 * login in one go. Every reply arrives on gameHandler on the main looper, which adds its code to
 * received. A 1200 reply stores its userid and places an order through buy, and a 1700 reply
 * starts the payment check for its orderId. So buy relies on userId from an earlier 1200 message.
 */
package com.belrinix.example;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrinix.sdk.common.BaseActivity;
import com.belrinix.sdk.utils.RequestUrl;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏: 先init, 再激活、检查更新、登录; 登录成功后下单, 下单成功后查询支付结果
 */
public class ExampleGameActivity extends BaseActivity {
	/** 平台地址 */
	public static final String EXTRA_SERVER = "server";
	public static final String VERSION = "1.0";
	/** 收到的消息 */
	public final List<Integer> received = new ArrayList<Integer>();
	private String server;
	private String userId;

	private final Handler gameHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("message " + msg.what + " " + msg.peekData());
			received.add(msg.what);
			if (msg.what == 1200) {
				userId = msg.getData().getString("userid");
				buy();
			} else if (msg.what == 1700) {
				doCheckPayOrder(msg.getData().getString("orderId"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		server = getIntent().getStringExtra(EXTRA_SERVER);
		init(this, gameHandler, true, "1001", "88", "EXAMPLE_APP_ID",
				() -> System.out.println("channel init"));
		// Must follow init: the SDK tests show that init resets CheckPayUrl to a platform address,
		// so setting it earlier would be overwritten.
		RequestUrl.CheckPayUrl = server + "/pay/check";
		doActivate(this, server + "/activate");
		doUpdate(server + "/update", VERSION);
		sendUserInfo2Server(server + "/login", "player1", "", "",
				(id, account, sign) -> System.out.println("login callback " + id + " " + account + " " + sign));
		TalkingDataGA.recordEvent("enter_game");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the inherited one-argument overload; the SDK tests show it records a page_start
		// for this activity.
		onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPause(this);
	}

	/** 买60金币 */
	public void buy() {
		doCharge(6, "s1", "gold60", "60 gold", server + "/pay", userId, VERSION, "role1",
				orderId -> System.out.println("channel charge " + orderId));
	}
}
