/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): what
 * happened to a push notification or message.
 */
package com.tendcloud.tenddata.game;

public final class NotificationEvent {
  public enum Action { ARRIVED, CLICK, CANCEL, INAPP_DURATION }

  final String sign;
  final String url;
  final Action action;
  final int duration;

  public NotificationEvent(String sign, Action action) {
    this(sign, null, action, 0);
  }

  public NotificationEvent(String sign, String url, Action action) {
    this(sign, url, action, 0);
  }

  public NotificationEvent(String sign, String url, Action action, int duration) {
    this.sign = sign;
    this.url = url;
    this.action = action;
    this.duration = duration;
  }
}
