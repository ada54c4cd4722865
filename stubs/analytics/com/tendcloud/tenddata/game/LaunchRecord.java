/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): the app's
 * first launch time, kept across restarts.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

public final class LaunchRecord {
  private static final String FILE = "td_launch";
  private static final String KEY_FIRST_LAUNCH = "first_launch_time";
  private static long firstLaunchTime;

  /** Loads the stored first launch time. */
  public static void init(Context context) {
    firstLaunchTime = Long.parseLong(PreferenceStore.getString(context, FILE, KEY_FIRST_LAUNCH, "0"));
  }

  /** 0 before the first launch. */
  public static long getFirstLaunchTime(Context context) {
    return firstLaunchTime;
  }

  public static void setFirstLaunchTime(Context context, long timeMs) {
    firstLaunchTime = timeMs;
    PreferenceStore.putString(context, FILE, KEY_FIRST_LAUNCH, String.valueOf(timeMs));
  }
}
