/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): one custom
 * event with its session and account.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;

import java.util.Map;

public final class EventData {
  final SdkSession session;
  final TDGAAccount account;
  final String eventId;
  final Map params;

  public EventData(SdkSession session, TDGAAccount account, String eventId, Map params) {
    this.session = session;
    this.account = account;
    this.eventId = eventId;
    this.params = params;
  }
}
