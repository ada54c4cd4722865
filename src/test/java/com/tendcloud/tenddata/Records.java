package com.tendcloud.tenddata;

import static org.robolectric.Shadows.shadowOf;

import com.tendcloud.tenddata.game.SdkSession;
import com.tendcloud.tenddata.game.ServiceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: clears TalkingDataGA's static state and reads back the records in the store. */
public final class Records {

  /**
   * Returns TalkingDataGA to its uninitialized state so that each test starts fresh.
   */
  public static void reset() throws Exception {
    TalkingDataGA.sdkInitialized.set(false);
    TalkingDataGA.initializing = false;
    TalkingDataGA.appContext = null;
    TalkingDataGA.appId = null;
    TalkingDataGA.channelId = null;
    TalkingDataGA.globalKeyValues.clear();
    TDGAAccount.currentAccount = null;
    SdkSession.currentSession = null;
    // lifecycleRegistered is private, so it is cleared by reflection.
    Field registered = TalkingDataGA.class.getDeclaredField("lifecycleRegistered");
    registered.setAccessible(true);
    registered.setBoolean(null, false);
  }

  /** The records of type, once the controller thread has handled what it was sent. */
  public static List<JSONObject> of(String type) throws Exception {
    // Idles the controller thread first so that queued records are in the file.
    shadowOf(TalkingDataGA.controllerThread.getLooper()).idle();
    List<JSONObject> records = new ArrayList<>();
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), ServiceManager.RECORDS_FILE);
    // No file yet means no records; each line holds one JSON record.
    for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
      JSONObject record = new JSONObject(line);
      if (type.equals(record.getString("type")))
        records.add(record);
    }
    return records;
  }

  /** The last record of type, waiting up to 5 s for one. */
  public static JSONObject last(String type) throws Exception {
    // 250 tries of 20 ms give the 5 s stated above.
    for (int i = 0; i < 250; i++) {
      List<JSONObject> records = of(type);
      if (!records.isEmpty())
        return records.get(records.size() - 1);
      Thread.sleep(20);
    }
    throw new AssertionError("no " + type + " record");
  }
}
