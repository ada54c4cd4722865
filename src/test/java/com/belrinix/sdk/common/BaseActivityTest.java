/*
 * Tests BaseActivity's request flows against a local PlatformServer under Robolectric. The handler
 * passed to init never dispatches anything: it appends each message the SDK sends to messages, so
 * tests can read codes and data in order. Replies arrive on other threads, so the helpers poll.
 * until idles the main looper and sleeps until a condition holds, await waits for a code and
 * returns its data, and settle waits a fixed half second for late arrivals. setUp resets the
 * analytics static state, starts a fresh server and initialises the game in test mode without an
 * analytics app id.
 */
package com.belrinix.sdk.common;

import static com.belrinix.platform.PlatformServer.ACTIVATE;
import static com.belrinix.platform.PlatformServer.CHECK_PAY;
import static com.belrinix.platform.PlatformServer.LOGIN;
import static com.belrinix.platform.PlatformServer.PAY;
import static com.belrinix.platform.PlatformServer.UPDATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrinix.platform.PlatformServer;
import com.belrinix.sdk.utils.LogUtil;
import com.belrinix.sdk.utils.RequestUrl;
import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.Records;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * An empty subclass is enough: the tests only need a real activity that carries BaseActivity's
	 * methods.
	 */
	public static class Game extends BaseActivity {
	}

	/**
	 * Copy-on-write because senders on other threads may append while the test thread iterates
	 * over the list in whats.
	 */
	private final List<Message> messages = new CopyOnWriteArrayList<>();
	/**
	 * Returning true without queuing makes each send report success while keeping the message and
	 * its data for inspection; handleMessage never runs.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			messages.add(msg);
			return true;
		}
	};
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private PlatformServer server;
	private Game game;

	@Before
	public void setUp() throws Exception {
		Records.reset();
		server = new PlatformServer("1.1", "APP1");
		game = Robolectric.buildActivity(Game.class).setup().get();
		setNetwork(true);
		// isTest is true and the app id is null; the first test shows this selects the test
		// platform and leaves analytics uninitialised.
		game.init(game, handler, true, "g1", "c1", null, () -> calls.add("init"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void setNetwork(boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/**
	 * 500 tries of 20 ms give about ten seconds; the final assert fails the test if the condition
	 * still does not hold.
	 */
	private void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<Integer> whats() {
		List<Integer> whats = new ArrayList<>();
		for (Message message : messages) {
			whats.add(message.what);
		}
		return whats;
	}

	private Bundle await(int what) throws InterruptedException {
		until(() -> whats().contains(what));
		// Uses the first message with that code, so a code sent twice yields the earlier message's
		// data.
		return messages.get(whats().indexOf(what)).getData();
	}

	/** Lets a request that was answered finish on its thread. */
	private void settle() throws InterruptedException {
		// Unlike until, this waits a fixed half second with nothing to meet, so a test can then
		// assert that no further request or message came.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void initPicksThePlatformSwitchesLoggingAndStartsAnalyticsWithAnAppId() {
		assertEquals(List.of("init"), calls);
		assertSame(handler, BaseActivity.handler);
		assertTrue(RequestUrl.CheckPayUrl.startsWith("https://sdk-test.belrinix.com/"));
		// Exactly one of these two lines reaches the log, because each init switches LogUtil by
		// isTest: on after the test-mode init, off after the release one.
		LogUtil.i("T", "on");
		assertFalse(TalkingDataGA.isInitialized());

		// The release init with an app id starts analytics with c1 as its channel and points
		// CheckPayUrl at the release platform.
		game.init(game, handler, false, "g1", "c1", "APP1", () -> calls.add("init"));
		assertTrue(RequestUrl.CheckPayUrl.startsWith("https://sdk.belrinix.com/"));
		LogUtil.i("T", "off");
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertEquals("APP1", TalkingDataGA.getAppId());
		assertEquals("c1", TalkingDataGA.getChannelId());
	}

	@Test
	public void activationSucceedsOrFailsAfterThreeTries() throws Exception {
		game.doActivate(game, server.url(ACTIVATE));
		await(4000);
		assertEquals(1, server.count(ACTIVATE));

		// With an empty game id, activation fails. After one request for the first call and three
		// more here, the server counts 4 before 4001 is sent.
		game.init(game, handler, true, "", "c1", null, () -> {});
		game.doActivate(game, server.url(ACTIVATE));
		await(4001);
		assertEquals(4, server.count(ACTIVATE));
	}

	@Test
	public void withoutNetworkActivationAndChargeToastAndSendNothing() throws Exception {
		setNetwork(false);
		game.doActivate(game, server.url(ACTIVATE));
		// The toast is checked right after the call, with no looper idling, so the network check
		// happens before any request is started.
		assertEquals(BaseActivity.NET_ERROR_MSG, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		game.doCharge(6, "s1", "info", "gold", server.url(PAY), "u1", "1.0", "r1", calls::add);
		assertEquals(BaseActivity.NET_ERROR_MSG, ShadowToast.getTextOfLatestToast());
		// Waits so that a request started by mistake would show up in the server counts or in
		// messages.
		settle();
		assertEquals(0, server.count(ACTIVATE) + server.count(PAY));
		assertTrue(messages.isEmpty());
	}

	@Test
	public void updateAnswersEachOfItsThreeCodes() throws Exception {
		// The server was created with version 1.1. So 1.0 gets 1600 with the 1.1 download address,
		// 1.1 gets 1602, and a null version gets 1601.
		game.doUpdate(server.url(UPDATE), "1.0");
		assertEquals(server.url("/download/1.1"), await(1600).getString("updateUrl"));
		game.doUpdate(server.url(UPDATE), "1.1");
		await(1602);
		game.doUpdate(server.url(UPDATE), null);
		await(1601);
	}

	@Test
	public void loginSendsTheUserAndMakesItTheAnalyticsAccount() throws Exception {
		// Re-initialised with an app id so that analytics is running and the login can set its
		// account.
		game.init(game, handler, true, "g1", "c1", "APP1", () -> {});
		BaseActivity.sendUserInfo2Server(server.url(LOGIN), "player1", "", "",
				(userId, account, sign) -> calls.add(userId + " " + account + " " + sign));

		// The 1200 message carries account, userid and sign. The callback receives those same
		// values, and the analytics account becomes the userid.
		Bundle data = await(1200);
		assertEquals("player1", data.getString("account"));
		String userId = data.getString("userid");
		until(() -> calls.contains(userId + " player1 " + data.getString("sign")));
		assertEquals(userId, TDGAAccount.currentAccount.getAccountId());
		// Records.last waits up to 5 s for the controller thread to write the account_name record.
		assertEquals("player1", Records.last("account_name").getString("name"));
	}

	@Test
	public void loginAnsweredOtherThan1200SendsLoginFailWithTheServersCode() throws Exception {
		// An empty account makes the server answer 1206 with "invalid account". The SDK forwards
		// both under 1211, sends nothing else, and the callback never runs.
		BaseActivity.sendUserInfo2Server(server.url(LOGIN), "", "", "", (userId, account, sign) -> calls.add(userId));
		Bundle data = await(1211);
		assertEquals("1206", data.getString("code"));
		assertEquals("invalid account", data.getString("msg"));
		settle();
		assertEquals(List.of(1211), whats());
		assertEquals(List.of("init"), calls);
	}

	@Test
	public void unreachableServerEndsActivationAndLoginInOverTime() throws Exception {
		// With the server stopped, each request fails to connect and ends in -2, one message per
		// flow.
		server.stop();
		game.doActivate(game, server.url(ACTIVATE));
		await(-2);
		BaseActivity.sendUserInfo2Server(server.url(LOGIN), "player1", "", "", (userId, account, sign) -> calls.add(userId));
		until(() -> whats().size() == 2);
		assertEquals(List.of(-2, -2), whats());
	}

	@Test
	public void repliesOutsideTheUsualFormStillEndInAMessage() throws Exception {
		// Reply bodies by path: activation with a non-numeric code, a login of 1200 with no other
		// fields, a pay reply whose code is a number, and a 1702 pay reply.
		Map<String, String> replies = Map.of(ACTIVATE, "{\"code\":\"busy\"}", LOGIN, "{\"code\":\"1200\"}",
				PAY, "{\"code\":1700,\"msg\":\"ordered\"}", "/closed", "{\"code\":\"1702\",\"msg\":\"closed\"}");
		// A second server on a free loopback port serves those fixed bodies; it consumes each
		// request body before answering.
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] out = replies.get(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		other.start();
		String url = "http://" + other.getAddress().getHostString() + ":" + other.getAddress().getPort();
		try {
			game.doActivate(game, url + ACTIVATE);
			await(-2);
			BaseActivity.sendUserInfo2Server(url + LOGIN, "player1", "", "", (userId, account, sign) -> calls.add(userId));
			// Waits by count because both failures use -2, and await would return as soon as the
			// first arrived.
			until(() -> whats().size() == 2);
			game.doCharge(6, "s1", "info", "gold", url + PAY, "u1", "1.0", "r1", calls::add);
			String orderId = await(1700).getString("orderId");
			until(() -> calls.contains(orderId));
			game.doCharge(6, "s1", "info", "gold", url + "/closed", "u1", "1.0", "r1", calls::add);
			await(1701);
			// The numeric 1700 is handled like the string form, the channel charge runs, and 1702
			// ends in 1701.
			assertEquals(List.of(-2, -2, 1700, 1723, 1701), whats());
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void chargeOrdersThenStartsTheChannelChargeUnless1701() throws Exception {
		// A price of 6 gets 1700 with an orderId, then 1723, and the channel charge callback
		// receives that orderId. A price of 0 gets only 1701, with no 1723 and no callback.
		game.doCharge(6, "s1", "info", "gold", server.url(PAY), "u1", "1.0", "r1", calls::add);
		String orderId = await(1700).getString("orderId");
		await(1723);
		until(() -> calls.contains(orderId));

		game.doCharge(0, "s1", "info", "gold", server.url(PAY), "u1", "1.0", "r1", calls::add);
		await(1701);
		settle();
		assertEquals(List.of(1700, 1723, 1701), whats());
		assertEquals(List.of("init", orderId), calls);
	}

	@Test
	public void checkPayPollsWhileWaitingAndStopsOncePaid() throws Exception {
		// Set by hand because init pointed CheckPayUrl at the test platform.
		RequestUrl.CheckPayUrl = server.url(CHECK_PAY);
		game.doCheckPayOrder("o1");
		// An unpaid order yields 1801 and the SDK keeps querying, so the count reaches 2. After
		// markPaid it sends 1800, and a count that stays unchanged for six seconds shows polling
		// stopped.
		await(1801);
		until(() -> server.count(CHECK_PAY) == 2);
		server.markPaid("o1");
		await(1800);
		int queries = server.count(CHECK_PAY);
		Thread.sleep(6000);
		assertEquals(queries, server.count(CHECK_PAY));
	}

	@Test
	public void onResumeAndOnPauseRecordThePage() throws Exception {
		// Analytics is started directly here, because setUp's init had no app id.
		TalkingDataGA.init(game.getApplicationContext(), "APP1", "c1");
		game.onResume(game);
		game.onPause(game);
		assertEquals(game.getLocalClassName(), Records.last("page_start").getString("page"));
		assertEquals(game.getLocalClassName(), Records.last("page_end").getString("page"));
	}
}
