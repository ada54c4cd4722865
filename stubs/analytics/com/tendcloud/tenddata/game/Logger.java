/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): log output
 * under the tag "TDGA".
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

public final class Logger {
  private static final String TAG = "TDGA";
  public static boolean verboseLogDisabled = false;

  public static void info(String... parts) {
    if (!verboseLogDisabled)
      Log.i(TAG, join(parts));
  }

  public static void error(String... parts) {
    Log.e(TAG, join(parts));
  }

  public static void verbose(String message) {
    if (!verboseLogDisabled)
      Log.v(TAG, String.valueOf(message));
  }

  private static String join(String[] parts) {
    StringBuilder builder = new StringBuilder();
    for (String part : parts) {
      builder.append(part);
    }
    return builder.toString();
  }
}
