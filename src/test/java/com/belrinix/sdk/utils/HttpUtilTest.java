/*
 * Calls HttpUtil.Post2Service against a local PlatformServer and checks the maps it builds from
 * the replies. post fixes game id g1 and channel c1 and passes the account, password, address and
 * request type. Fast registration answers 1100 with generated credentials. Normal registration
 * returns the submitted account and password after decryption, and answers 1105 when the account
 * already exists. The generated credentials then log in with 1200.
 */
package com.belrinix.sdk.utils;

import static com.belrinix.platform.PlatformServer.LOGIN;
import static com.belrinix.platform.PlatformServer.REGISTER;
import static com.belrinix.platform.PlatformServer.TALKDATA;
import static com.belrinix.platform.PlatformServer.UPDATE;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belrinix.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	/**
	 * The server starts in the field initialiser, which is why the constructor declares Exception;
	 * each test gets its own server, and tearDown stops it.
	 */
	private final PlatformServer server = new PlatformServer("1.1", "APP1");
	private final Context context = RuntimeEnvironment.getApplication();

	public HttpUtilTest() throws Exception {
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Map<String, String> post(String account, String password, String url, String type) {
		return HttpUtil.Post2Service(account, password, context, url, "g1", "c1", type, "", "");
	}

	@Test
	public void registerReturnsTheDecryptedAccountThatThenLogsIn() {
		Map<String, String> fast = post(null, null, server.url(REGISTER), "fastRegister");
		assertEquals("1100", fast.get("code"));
		String account = fast.get("account");
		String password = fast.get("password");

		Map<String, String> normal = post("knight", "secret", server.url(REGISTER), "normalRegister");
		assertEquals("knight", normal.get("account"));
		assertEquals("secret", normal.get("password"));
		assertEquals("1105", post(account, "other", server.url(REGISTER), "normalRegister").get("code"));

		Map<String, String> login = post(account, password, server.url(LOGIN), "login");
		assertEquals("1200", login.get("code"));
		assertEquals(account, login.get("account"));
	}

	@Test
	public void updateAndTalkdataReadTheirReplies() {
		// For update and talkdata the parameters travel in the query string, and the replies' url
		// and id come back under those keys in the map.
		Map<String, String> update = post(null, null, server.url(UPDATE) + "?gameid=g1&channelid=c1&version=1.0", "update");
		assertEquals("1600", update.get("code"));
		assertEquals(server.url("/download/1.1"), update.get("url"));
		assertEquals("APP1", post(null, null, server.url(TALKDATA) + "?gameid=g1", "talkdata").get("id"));
	}
}
