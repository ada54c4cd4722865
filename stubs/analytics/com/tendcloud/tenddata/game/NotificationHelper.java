/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): shows push
 * notifications and messages whose tap and dismissal come back to TalkingDataMessageReceiver.
 */
package com.tendcloud.tenddata.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tendcloud.tenddata.TalkingDataMessageReceiver;

import org.json.JSONObject;

import java.util.List;

public final class NotificationHelper {
  private static final String CHANNEL_ID = "tdga_push";
  private static int nextId = 1;

  /** A notification whose tap and dismissal are broadcast to the receiver. */
  public static void showNotification(Context context, JSONObject json) {
    int id = nextId++;
    Intent click = broadcast(context, TalkingDataMessageReceiver.NOTIFICATION_CLICK_ACTION, json)
        .putExtra("id", id)
        .putExtra("custom", json.optString("custom", null));
    Intent cancel = broadcast(context, TalkingDataMessageReceiver.NOTIFICATION_CANCEL_ACTION, json);
    Notification notification = builder(context, json)
        .setContentIntent(pending(context, 2 * id, click))
        .setDeleteIntent(pending(context, 2 * id + 1, cancel))
        .build();
    manager(context).notify(id, notification);
  }

  /** A notification whose tap broadcasts the message's url to the receiver. */
  public static void showMessage(Context context, JSONObject json, boolean isInApp) {
    int id = nextId++;
    Intent click = broadcast(context, TalkingDataMessageReceiver.MESSAGE_CLICK_ACTION, json)
        .putExtra("url", json.optString("url"))
        .putExtra("isinapp", isInApp);
    Notification notification = builder(context, json)
        .setContentIntent(pending(context, 2 * id, click))
        .setAutoCancel(true)
        .build();
    manager(context).notify(id, notification);
  }

  public static boolean isAppInForeground(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    if (processes == null)
      return false;
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (context.getPackageName().equals(process.processName))
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
    return false;
  }

  private static Intent broadcast(Context context, String action, JSONObject json) {
    return new Intent(action)
        .setClass(context, TalkingDataMessageReceiver.class)
        .putExtra("sign", json.optString("sign", null))
        .putExtra("appkey", PreferenceStore.getString(context, "td_pefercen_profile", "appkey", null));
  }

  private static PendingIntent pending(Context context, int requestCode, Intent intent) {
    return PendingIntent.getBroadcast(context, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private static Notification.Builder builder(Context context, JSONObject json) {
    return new Notification.Builder(context, CHANNEL_ID)
        .setSmallIcon(android.R.drawable.stat_notify_chat)
        .setContentTitle(json.optString("title"))
        .setContentText(json.optString("content"));
  }

  private static NotificationManager manager(Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
    return nm;
  }
}
