/*
 * Robolectric tests that drive TalkingDataMessageReceiver with real broadcasts. Each test sends
 * push intents through the application and idles the main looper so the receiver runs. It then
 * checks what reached SharedPreferences, the Records entries by type, the shadow notification
 * manager and the queue of started activities. setUp calls Records.reset and TalkingDataGA.init
 * before every test. Taps and dismissals are simulated by rebroadcasting the intents saved inside
 * a notification's PendingIntents.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tendcloud.tenddata.game.PreferenceStore;
import com.tendcloud.tenddata.game.WebDataDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataMessageReceiverTest {
  private Application app;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    Records.reset();
    app = RuntimeEnvironment.getApplication();
    // The shadow exposes posted notifications, so tests can read titles and PendingIntents and
    // count what is still showing.
    notifications = shadowOf(app.getSystemService(NotificationManager.class));
    TalkingDataGA.init(app, "APP1", "ch1");
  }

  /**
   * sendBroadcast only queues delivery on the main looper; idle() runs that queue so the receiver
   * has handled the intent before the assertions that follow.
   */
  private void broadcast(Intent intent) {
    app.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Registers the component as a MAIN/LAUNCHER activity, so a package-manager lookup for that
   * package's launch activity finds it.
   */
  private void addLauncher(ComponentName launcher) {
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
  }

  private void pushMessage(String json) {
    broadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", json));
  }

  @Test
  public void pushIdsAreStoredUnlessTheAppKeyDiffers() throws Exception {
    broadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
        .putExtra("cn.jpush.android.REGISTRATION_ID", "jp1"));
    // The appkey "OTHER" differs from "APP1" given to init, so this token is expected to be
    // dropped: no "nick" entry and still one push_id record.
    broadcast(new Intent("android.mpushservice.action.media.TOKEN")
        .putExtra("message_string", "nick1").putExtra("appkey", "OTHER"));

    assertEquals("jp1", PreferenceStore.getString(app, "td_push", "jpush", null));
    assertEquals("jpush", Records.last("push_id").getString("channel"));
    assertNull(PreferenceStore.getString(app, "td_push", "nick", null));
    assertEquals(1, Records.of("push_id").size());
  }

  @Test
  public void notificationTapRecordsClickAndOpensTheLaunchActivity() throws Exception {
    ComponentName launcher = new ComponentName(app, "com.belrinix.sdk.Launcher");
    addLauncher(launcher);

    // Type 1 is expected to be shown as a system notification and to record ARRIVED; "custom" is
    // an empty object.
    pushMessage("{\"sign\":\"s1\",\"type\":1,\"title\":\"Gift\",\"content\":\"Come back\",\"custom\":{}}");
    assertEquals("ARRIVED", Records.last("notification").getString("action"));
    Notification notification = notifications.getAllNotifications().get(0);
    assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));

    // getSavedIntent returns the intent wrapped by the PendingIntent, and broadcasting it stands
    // in for the user tapping the notification.
    broadcast(shadowOf(notification.contentIntent).getSavedIntent());
    JSONObject click = Records.last("notification");
    assertEquals("CLICK", click.getString("action"));
    assertEquals("s1", click.getString("sign"));
    // The tap is expected to remove the notification as well as record CLICK with the message's
    // sign.
    assertEquals(0, notifications.size());
    assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

    // The delete intent stands in for a swipe-away and must still record CANCEL after the tap has
    // already removed the notification.
    broadcast(shadowOf(notification.deleteIntent).getSavedIntent());
    assertEquals("CANCEL", Records.last("notification").getString("action"));
  }

  @Test
  public void messageTapOpensItsUri() throws Exception {
    pushMessage("{\"sign\":\"s2\",\"type\":3,\"content\":\"News\",\"url\":\"talkingdata://uri/https://example.com/news\"}");
    Notification notification = notifications.getAllNotifications().get(0);

    broadcast(shadowOf(notification.contentIntent).getSavedIntent());

    assertEquals("talkingdata://uri/https://example.com/news", Records.last("notification").getString("url"));
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.com/news", opened.getDataString());
  }

  @Test
  public void messageTapOpensTheLaunchActivityOfTheAppItNames() throws Exception {
    ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
    addLauncher(other);
    pushMessage("{\"sign\":\"s3\",\"type\":3,\"content\":\"Sale\",\"url\":\"talkingdata://app/com.other.game\"}");

    broadcast(shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent());

    assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
  }

  @Test
  public void webDataIsDownloadedIntoTdwebdata() throws Exception {
    File source = File.createTempFile("page", ".html");
    Files.write(source.toPath(), "<p>hi</p>".getBytes());

    // source.toURI() gives a file: URL, so the download reads the temp file without any network
    // access.
    pushMessage("{\"type\":4,\"url\":\"" + source.toURI() + "\"}");

    // Polls for up to 250 × 20 ms = 5 s, idling the main looper each round so the task's
    // main-thread callbacks can run and clear the running flag.
    for (int i = 0; i < 250 && WebDataDownloader.running; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The message has no "name", so the expected file name is the last segment of the source URL,
    // which is the temp file's own name.
    File target = new File(app.getFilesDir(), "tdwebdata/" + source.getName());
    assertEquals("<p>hi</p>", new String(Files.readAllBytes(target.toPath())));
  }
}
