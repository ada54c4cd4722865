/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): string
 * values kept in SharedPreferences.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

public final class PreferenceStore {

  public static void putString(Context context, String file, String key, String value) {
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  public static String getString(Context context, String file, String key, String defValue) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
  }
}
