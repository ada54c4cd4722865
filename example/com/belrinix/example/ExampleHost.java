/*
 * Runs the example game under Robolectric against a local PlatformServer and prints what comes
 * back, without asserting anything. It builds the activity with the server's base address. It then
 * pumps the main looper every 20 ms until the game has received all six listed message codes or 30
 * seconds pass. Next it pauses, cuts the network and buys again to show the toast that results.
 * Finally it drains the analytics controller thread so that queued records reach the records file
 * before that file is printed.
 */
package com.belrinix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belrinix.platform.PlatformServer;
import com.tendcloud.tenddata.TalkingDataGA;
import com.tendcloud.tenddata.game.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The host's part: runs the example game under Robolectric against the platform server
 * stand-in (stubs/platform), and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlatformServer server = new PlatformServer("1.1", "EXAMPLE_APP_ID");
		setNetwork(app, true);
		Intent intent = new Intent(app, ExampleGameActivity.class)
				.putExtra(ExampleGameActivity.EXTRA_SERVER, server.url(""));
		ActivityController<ExampleGameActivity> controller =
				Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
		ExampleGameActivity game = controller.get();
		long deadline = System.currentTimeMillis() + 30000;
		// Messages posted to the main looper are delivered only when the test idles it, so this
		// loop both waits and pumps; on timeout it moves on rather than failing.
		while (!game.received.containsAll(Arrays.asList(4000, 1600, 1200, 1700, 1723, 1801))
				&& System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		controller.pause();

		setNetwork(app, false);
		game.buy();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());

		// Idling the controller thread's looper first lets queued analytics work write its lines
		// before the file is read.
		shadowOf(TalkingDataGA.controllerThread.getLooper()).idle();
		System.out.println("analytics records:");
		for (String line : Files.readAllLines(new File(app.getFilesDir(), ServiceManager.RECORDS_FILE).toPath())) {
			System.out.println(line);
		}
		server.stop();
	}

	/**
	 * Replaces the active network reported by ConnectivityManager with a Wi-Fi entry whose
	 * detailed and plain states are both connected or both disconnected.
	 */
	private static void setNetwork(Application app, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}
}
