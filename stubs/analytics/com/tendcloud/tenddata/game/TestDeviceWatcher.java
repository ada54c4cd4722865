/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): tells when
 * the store (SharedPreferences "td_test_device", key "test_device") marks this device as a
 * test device. The vendor's server marks it; here only a test's own write does.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.SharedPreferences;

public final class TestDeviceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
  public interface TestDeviceListener {
    void onTestDeviceAdded();
  }

  private static final String FILE = "td_test_device";
  private static final String KEY_TEST_DEVICE = "test_device";
  private static TestDeviceWatcher instance;
  private final SharedPreferences preferences;
  private TestDeviceListener listener;

  private TestDeviceWatcher(Context context) {
    preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    preferences.registerOnSharedPreferenceChangeListener(this);
  }

  public static synchronized TestDeviceWatcher getInstance(Context context) {
    if (instance == null)
      instance = new TestDeviceWatcher(context.getApplicationContext());
    return instance;
  }

  public void setListener(TestDeviceListener listener) {
    this.listener = listener;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    if (KEY_TEST_DEVICE.equals(key) && preferences.getBoolean(key, false) && listener != null)
      listener.onTestDeviceAdded();
  }
}
