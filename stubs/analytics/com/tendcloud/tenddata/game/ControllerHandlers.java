/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): turns the
 * controller thread's messages into records.
 */
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.tendcloud.tenddata.TalkingDataGA;

public final class ControllerHandlers {
  private static final int PAGE_START = 1;
  private static final int PAGE_END = 2;
  private static final int EVENT = 5;
  private static final int NOTIFICATION = 17;
  private static final int TEST_DEVICE = 18;
  private static final int INIT_DONE = 100;
  private static Handler handler;
  private static long pageStart;
  private static long lastPageEnd;

  public static synchronized Handler getHandler() {
    if (handler == null) {
      handler = new Handler(TalkingDataGA.controllerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
          handle(msg);
        }
      };
    }
    return handler;
  }

  private static void handle(Message msg) {
    long now = SystemClock.elapsedRealtime();
    switch (msg.what) {
      case PAGE_START:
        if (SdkSession.currentSession == null
            || (lastPageEnd > 0 && now - lastPageEnd > TalkingDataGA.SESSION_INTERVAL))
          SdkSession.begin();
        pageStart = now;
        ServiceManager.record("page_start", "page", msg.obj, "session", SdkSession.idOf(SdkSession.currentSession));
        break;
      case PAGE_END:
        lastPageEnd = now;
        ServiceManager.record("page_end", "page", msg.obj, "duration", now - pageStart,
            "session", SdkSession.idOf(SdkSession.currentSession));
        break;
      case EVENT:
        EventData event = (EventData) msg.obj;
        ServiceManager.record("event", "eventId", event.eventId, "params", event.params,
            "session", SdkSession.idOf(event.session),
            "account", event.account == null ? null : event.account.getAccountId());
        break;
      case NOTIFICATION:
        NotificationEvent notification = (NotificationEvent) msg.obj;
        ServiceManager.record("notification", "sign", notification.sign, "url", notification.url,
            "action", notification.action.name(), "duration", notification.duration);
        break;
      case TEST_DEVICE:
        ServiceManager.record("test_device", "deviceId", ((TestDeviceEvent) msg.obj).deviceId);
        break;
      case INIT_DONE:
        ServiceManager.record("init", "appId", TalkingDataGA.getAppId(), "channelId", TalkingDataGA.getChannelId());
        break;
      default:
        break;
    }
  }
}
