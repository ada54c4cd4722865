/*
 * Checks YLMessage's senders through a handler that stores each message instead of dispatching it.
 * The first test calls eight fixed senders in order and matches each stored message, by position,
 * against one YLGameCode constant and its text under the msg key. The second test shows that
 * sendMessage keeps a msg already present in the caller's bundle, fills in the default when the
 * bundle lacks one, and attaches no data when it is given only a code.
 */
package com.belrinix.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YLMessageTest {
	private final List<Message> messages = new ArrayList<>();
	/**
	 * Overriding sendMessageAtTime catches sendMessage and its delayed forms, which all pass
	 * through it; returning true reports success without queuing.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			messages.add(msg);
			return true;
		}
	};

	@Test
	public void channelSendersUseTheirCodesAndTexts() {
		YLMessage.sendLoginFailMessage(handler);
		YLMessage.sendLoginCancleMessage(handler);
		YLMessage.sendLoginOutMessage(handler);
		YLMessage.sendChannelPayPaying(handler);
		YLMessage.sendChannelPaySuccess(handler);
		YLMessage.sendChannelPayFailed(handler);
		YLMessage.sendChannelPayCannel(handler);
		YLMessage.sendPlatformOrderFailMessage(handler);

		int[] whats = { YLGameCode.YLGAMECODE_LOGIN_FAIL, YLGameCode.YLGAMECODE_LOGIN_CANCEL,
				YLGameCode.YLGAMECODE_LOGIN_OUT, YLGameCode.QYSDKCODE_PAY_PAYING, YLGameCode.QYSDKCODE_PAY_SUCCESS,
				YLGameCode.QYSDKCODE_PAY_FAILED, YLGameCode.QYSDKCODE_PAY_CANCEL,
				YLGameCode.YLGAMECODE_PLATFORM_ORDER_ERROR };
		String[] texts = { YLMessage.LOGIN_FAIL_MSG, YLMessage.LOGIN_CANCEL_MSG, YLMessage.LOGIN_OUT_MSG,
				YLMessage.CHANNLE_PAY_PAYING, YLMessage.CHANNLE_PAY_SUCCESS, YLMessage.CHANNEL_PAY_FAILED,
				YLMessage.CHANNEL_PAY_CANCEL, "平台下单失败" };
		// Positions line up because the senders above were called in the same order as the entries
		// in both arrays.
		for (int i = 0; i < whats.length; i++) {
			assertEquals(whats[i], messages.get(i).what);
			assertEquals(texts[i], messages.get(i).getData().getString("msg"));
		}
	}

	@Test
	public void sendMessageKeepsTheCallersMsgAndAddsOneOtherwise() {
		Bundle own = new Bundle();
		own.putString("msg", "mine");
		YLMessage.sendMessage(handler, 1, "default", own);
		YLMessage.sendMessage(handler, 2, "default", new Bundle());
		YLMessage.sendMessage(handler, 3);

		assertEquals("mine", messages.get(0).getData().getString("msg"));
		assertEquals("default", messages.get(1).getData().getString("msg"));
		// peekData returns null where getData would create an empty Bundle, so this shows no data
		// was set.
		assertNull(messages.get(2).peekData());
	}
}
