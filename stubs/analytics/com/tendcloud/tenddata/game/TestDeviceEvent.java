/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): this device
 * was marked as a test device.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TalkingDataGA;

public final class TestDeviceEvent {
  final String deviceId = TalkingDataGA.getDeviceId(TalkingDataGA.getAppContext());
}
