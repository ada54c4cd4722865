/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): takes the
 * analytics records into a local store, one JSON record a line in the app's files dir. The
 * vendor's server is not rebuilt: the records end there.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TalkingDataGA;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ServiceManager {
  public static final String RECORDS_FILE = "tdga_records.jsonl";
  private static final int IDLE = 0;
  private static final int RUNNING = 1;
  private static final int STOPPED = 2;
  private static int state = IDLE;
  private static final List<String> pending = new ArrayList<String>();

  /** Writes the records kept so far, then each new one. */
  public static synchronized void start() {
    state = RUNNING;
    for (String line : pending) {
      write(line);
    }
    pending.clear();
  }

  /** Nothing more is taken. */
  public static synchronized void stop() {
    state = STOPPED;
    pending.clear();
  }

  /** One record of the given type, with key, value pairs. */
  public static synchronized void record(String type, Object... keyValues) {
    if (state == STOPPED)
      return;
    JSONObject json = new JSONObject();
    try {
      json.put("type", type);
      json.put("time", System.currentTimeMillis());
      for (int i = 0; i + 1 < keyValues.length; i += 2) {
        json.put((String) keyValues[i], JSONObject.wrap(keyValues[i + 1]));
      }
    } catch (JSONException e) {
      Logger.error("ServiceManager.record#", e.getMessage());
      return;
    }
    if (state == RUNNING)
      write(json.toString());
    else
      pending.add(json.toString());
  }

  private static void write(String line) {
    File file = new File(TalkingDataGA.getAppContext().getFilesDir(), RECORDS_FILE);
    try (FileWriter writer = new FileWriter(file, true)) {
      writer.write(line + "\n");
    } catch (IOException e) {
      Logger.error("ServiceManager.write#", e.getMessage());
    }
  }
}
