/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): the open
 * analytics session.
 */
package com.tendcloud.tenddata.game;

import android.os.SystemClock;

import java.util.UUID;

public final class SdkSession {
  public static SdkSession currentSession;
  final String id = UUID.randomUUID().toString();
  private final long startTime = System.currentTimeMillis();
  private final long startClock = SystemClock.elapsedRealtime();

  /** Ends the open session, if any, and opens a new one. */
  static synchronized void begin() {
    end();
    currentSession = new SdkSession();
    ServiceManager.record("session_start", "session", currentSession.id, "start", currentSession.startTime);
  }

  /** Records the end and length of the open session, and clears it. */
  public static synchronized void end() {
    SdkSession session = currentSession;
    if (session == null)
      return;
    currentSession = null;
    ServiceManager.record("session_end", "session", session.id, "start", session.startTime,
        "duration", SystemClock.elapsedRealtime() - session.startClock);
  }

  static String idOf(SdkSession session) {
    return session == null ? null : session.id;
  }
}
