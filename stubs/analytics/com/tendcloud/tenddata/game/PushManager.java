/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): push ids and
 * the push message thread.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.os.Handler;

import com.tendcloud.tenddata.TalkingDataGA;

public final class PushManager {
  public enum PushChannel { baidu, jpush, getui, nick }

  private static final String FILE = "td_push";
  private static Handler handler;

  public static synchronized void init() {
    if (handler == null)
      handler = new Handler(TalkingDataGA.sPushMessage.getLooper());
  }

  /** Runs task on the push message thread. */
  public static void runTask(Runnable task) {
    handler.post(task);
  }

  /** Stores id under its channel and records it. */
  public static void registerPushId(Context context, String id, PushChannel channel) {
    PreferenceStore.putString(context, FILE, channel.name(), id);
    ServiceManager.record("push_id", "channel", channel.name(), "id", id);
  }
}
