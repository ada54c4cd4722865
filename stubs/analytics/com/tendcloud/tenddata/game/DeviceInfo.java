/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): one stable
 * id per device.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceInfo {
  private static final String FILE = "td_device";

  /** ANDROID_ID, else an id generated once and kept. */
  public static synchronized String getDeviceId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (TextUtils.isEmpty(id)) {
      id = PreferenceStore.getString(context, FILE, "device_id", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        PreferenceStore.putString(context, FILE, "device_id", id);
      }
    }
    return id;
  }
}
