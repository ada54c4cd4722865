/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): runs tasks
 * off the caller's thread.
 */
package com.tendcloud.tenddata.game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskScheduler {
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static void schedule(Runnable task) {
    executor.execute(task);
  }
}
