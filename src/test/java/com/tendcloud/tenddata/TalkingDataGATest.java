/*
 * Tests the analytics class TalkingDataGA under Robolectric by reading back, through Records, the
 * JSON records its controller thread writes. setUp clears the static state and creates an activity
 * without starting it, so each test decides when lifecycle callbacks fire. The tests cover init
 * and activity tracking, the manifest fallback when resumed before init, session splitting by idle
 * time, event parameter merging, onKill, and the device id.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tendcloud.tenddata.game.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataGATest {
  private Application app;
  private ActivityController<Activity> controller;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    Records.reset();
    app = RuntimeEnvironment.getApplication();
    // Only create() is called, so a resume happens only when a test asks for it.
    controller = Robolectric.buildActivity(Activity.class).create();
    activity = controller.get();
  }

  @Test
  public void initStoresKeysRecordsLaunchAndTracksActivities() throws Exception {
    TalkingDataGA.init(activity, "APP1", "ch1");

    assertTrue(TalkingDataGA.isInitialized());
    assertEquals("APP1", TalkingDataGA.getAppId());
    assertEquals("ch1", TalkingDataGA.getChannelId());
    // The app id is also persisted in shared preferences, in file td_pefercen_profile under key
    // appkey.
    assertEquals("APP1", PreferenceStore.getString(app, "td_pefercen_profile", "appkey", null));
    assertEquals("APP1", Records.last("init").getString("appId"));
    JSONObject launch = Records.last("launch");
    assertTrue(launch.getBoolean("firstLaunch"));
    assertEquals(TalkingDataGA.getDeviceId(app), launch.getString("deviceId"));
    // The framework's own resume produces the page_start here, without a direct onResume call,
    // which shows init registered activity tracking.
    controller.start().resume();
    assertEquals(activity.getLocalClassName(), Records.last("page_start").getString("page"));
  }

  @Test
  public void onResumeBeforeInitReadsManifestMetaData() throws Exception {
    Bundle metaData = new Bundle();
    metaData.putString("TDGA_APP_ID", "META_APP");
    metaData.putString("TDGA_CHANNEL_ID", "meta_ch");
    // Meta-data set on this package info is what the package manager then returns for the app.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;

    TalkingDataGA.onResume(activity);

    assertEquals("META_APP", TalkingDataGA.getAppId());
    assertEquals("meta_ch", TalkingDataGA.getChannelId());
    assertEquals(activity.getLocalClassName(), Records.last("page_start").getString("page"));

    // The reset clears appId and channelId so the next onResume reads meta-data again; with no
    // channel entry the channel falls back to TalkingData.
    Records.reset();
    metaData.remove("TDGA_CHANNEL_ID");
    TalkingDataGA.onResume(activity);
    assertEquals("TalkingData", TalkingDataGA.getChannelId());
  }

  @Test
  public void pagesOpenANewSessionAfterTheInterval() throws Exception {
    TalkingDataGA.init(app, "APP1", "ch1");
    TalkingDataGA.onResume(activity);
    String first = Records.last("page_start").getString("session");
    // Durations follow the simulated clock: 30 s between resume and pause is recorded as 30000 ms.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
    TalkingDataGA.onPause(activity);
    assertEquals(30000, Records.last("page_end").getLong("duration"));

    // A 1-minute gap keeps the same session, while the 6-minute gap below starts a new one and
    // writes session_end for the old one.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    TalkingDataGA.onResume(activity);
    TalkingDataGA.onPause(activity);
    assertEquals(first, Records.last("page_start").getString("session"));

    ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
    TalkingDataGA.onResume(activity);
    assertNotEquals(first, Records.last("page_start").getString("session"));
    assertEquals(first, Records.last("session_end").getString("session"));
  }

  @Test
  public void eventsMergeGlobalValuesUnderTheirOwn() throws Exception {
    TalkingDataGA.init(app, "APP1", "ch1");
    TalkingDataGA.onResume(activity);
    String session = Records.last("page_start").getString("session");
    TDGAAccount.setAccount("acc1");
    TalkingDataGA.setGlobalKV("level", 3);
    TalkingDataGA.setGlobalKV("server", "s1");
    Map<String, Object> own = new HashMap<>();
    own.put("server", "s2");
    own.put("item", "sword");

    TalkingDataGA.onEvent("buy", own);
    JSONObject buy = Records.last("event");
    // Own parameters override global values with the same key: server s2 wins over s1, and level 3
    // is added.
    assertEquals("{\"item\":\"sword\",\"level\":3,\"server\":\"s2\"}", buy.getJSONObject("params").toString());
    assertEquals(session, buy.getString("session"));
    assertEquals("acc1", buy.getString("account"));

    TalkingDataGA.removeGlobalKV("level");
    // After level is removed, an event without parameters still carries the remaining global
    // server value.
    TalkingDataGA.recordEvent("quit");
    assertEquals("{\"server\":\"s1\"}", Records.last("event").getJSONObject("params").toString());

    // An event with an empty name is dropped, leaving the two earlier events.
    TalkingDataGA.onEvent("", own);
    assertEquals(2, Records.of("event").size());
  }

  @Test
  public void onKillEndsTheSessionAndStopsRecording() throws Exception {
    TalkingDataGA.init(app, "APP1", "ch1");
    TalkingDataGA.onResume(activity);
    String session = Records.last("page_start").getString("session");
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));

    // onKill writes session_end with the 5 s elapsed, and events after it are not recorded.
    TalkingDataGA.onKill();

    JSONObject end = Records.last("session_end");
    assertEquals(session, end.getString("session"));
    assertEquals(5000, end.getLong("duration"));
    TalkingDataGA.recordEvent("after_kill");
    assertTrue(Records.of("event").isEmpty());
  }

  @Test
  public void deviceIdIsStable() {
    String id = TalkingDataGA.getDeviceId(app);
    assertFalse(id.isEmpty());
    // The id is the same whether read through the application or through an activity context.
    assertEquals(id, TalkingDataGA.getDeviceId(activity));
  }
}
