/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): records the
 * app's launch.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

import com.tendcloud.tenddata.TalkingDataGA;

public final class StartupTask implements Runnable {
  private final Context context = TalkingDataGA.getAppContext();
  private final boolean firstLaunch = LaunchRecord.getFirstLaunchTime(context) == 0;

  @Override
  public void run() {
    ServiceManager.record("launch", "deviceId", DeviceInfo.getDeviceId(context), "firstLaunch", firstLaunch);
  }
}
