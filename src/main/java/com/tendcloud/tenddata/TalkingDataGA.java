/*
 * Static entry point for a game-analytics SDK. init checks that it runs in the main process and
 * has the INTERNET permission, then stores the app and channel ids, registers an
 * activity-lifecycle tracker by reflection when it can, records the first launch and starts the
 * background services. Page, custom-event and test-device reports are each wrapped in a Message
 * and posted to the handler from ControllerHandlers, so the work happens off the caller's thread.
 * Public calls check sdkInitialized and initializing, and drop their report while both are false.
 * The one exception is onResume, which first tries to initialize from manifest meta-data.
 */
package com.tendcloud.tenddata;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.game.ActivityLifecycleTracker;
import com.tendcloud.tenddata.game.ControllerHandlers;
import com.tendcloud.tenddata.game.DeviceInfo;
import com.tendcloud.tenddata.game.EventData;
import com.tendcloud.tenddata.game.LaunchRecord;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.PermissionChecker;
import com.tendcloud.tenddata.game.PreferenceStore;
import com.tendcloud.tenddata.game.PushManager;
import com.tendcloud.tenddata.game.SdkSession;
import com.tendcloud.tenddata.game.ServiceManager;
import com.tendcloud.tenddata.game.StartupTask;
import com.tendcloud.tenddata.game.TaskScheduler;
import com.tendcloud.tenddata.game.TestDeviceEvent;
import com.tendcloud.tenddata.game.TestDeviceWatcher;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TalkingDataGA {
  static Handler messageHandler;
  public static final int PLATFORM_TYPE_NATIVE = 0;
  public static final int PLATFORM_TYPE_COCOS2DX = 1;
  public static final int PLATFORM_TYPE_UNITY = 2;
  public static final int PLATFORM_TYPE_AIR = 3;
  public static final int PLATFORM_TYPE_PHONEGAP = 4;
  public static Context appContext;
  public static String appId;
  static String channelId;
  /**
   * Becomes true only as the last state change in a successful init. Together with initializing,
   * it gates every public reporting call.
   */
  static AtomicBoolean sdkInitialized = new AtomicBoolean(false);
  public static boolean initializing = false;
  static boolean mainProcess = false;
  public static final boolean DEBUG = false;
  static final String TAG = "TDGA";
  public static boolean firstLaunch = false;
  /**
   * 5 * 60 * 1000 = 300000 ms, which is five minutes.
   */
  public static final long SESSION_INTERVAL = 5 * 60 * 1000;
  private static final String META_APP_ID = "TDGA_APP_ID";
  private static final String META_CHANNEL_ID = "TDGA_CHANNEL_ID";
  public static int sPlatformType = PLATFORM_TYPE_NATIVE;
  /**
   * Set once reflective registration of ActivityLifecycleTracker succeeds. After that, manual
   * onResume/onPause return at once and page tracking is left to the registered callbacks object.
   */
  private static boolean lifecycleRegistered = false;
  /**
   * Both threads are started in the static initializer, so they run from class load onward,
   * whether or not init is ever called.
   */
  public static HandlerThread controllerThread = new HandlerThread("Controller Message Processing Thread");
  public static HandlerThread sPushMessage = new HandlerThread("Controller sPushMessage Processing Thread");
  /**
   * A TreeMap with natural ordering, so entries stay sorted by key and a null key is rejected with
   * NullPointerException.
   */
  protected static final Map globalKeyValues = new TreeMap();

  static {
    controllerThread.start();
    sPushMessage.start();
  }

  public static void setVerboseLogDisabled() {
    Logger.verboseLogDisabled = true;
  }

  public static final Context getAppContext() {
    return appContext;
  }

  public static final String getAppId() {
    return appId;
  }

  public static final String getChannelId() {
    return channelId;
  }

  /**
   * Unlike onPause, this lazily initializes the SDK from manifest meta-data when no init has
   * happened or is in progress. The page report is still sent, with the activity's local class
   * name as its payload.
   */
  public static final void onResume(Activity activity) {
    try {
      if (lifecycleRegistered)
        return;
      if (!isInitialized() && !initializing)
        initFromManifest(activity);
      Logger.info("TalkingDataGA.onResume# " + activity.getLocalClassName());
      sendResumeEvent(activity.getApplicationContext(), activity.getLocalClassName());
    } catch (Exception e) {
      Logger.info("TalkingDataGA.onResume# " + e.getMessage());
    }
  }

  /**
   * Rejects an empty appId before anything else. Otherwise it behaves like onResume(Activity), but
   * initializes with the ids passed in instead of reading the manifest.
   */
  protected static final void onResume(final Activity activity, String appId, String channelId) {
    if (TextUtils.isEmpty(appId)) {
      Logger.error("APP ID not allow empty. Please check it.");
      return;
    }
    try {
      if (lifecycleRegistered)
        return;
      if (!isInitialized() && !initializing) {
        init(activity, appId, channelId);
      }
      Logger.info("TalkingDataGA.onResume# " + activity.getLocalClassName());
      sendResumeEvent(activity.getApplicationContext(), activity.getLocalClassName());
    } catch (Exception e) {
      Logger.error("TalkingDataGA.onResume#", e.getMessage());
    }
  }

  public static String getNullStub() {
    Log.d("TDGA", "null method called");
    return null;
  }

  /**
   * Resume and pause reports differ only in the message code: 1 here, 2 in sendPauseEvent.
   */
  public static final void sendResumeEvent(Context context, String activity) {
    sendPageMessage(context, activity, 1);
  }

  /**
   * Never triggers initialization. A pause that arrives before init is logged and dropped.
   */
  public static final void onPause(Activity activity) {
    try {
      if (lifecycleRegistered)
        return;
      if (!isInitialized() && !initializing) {
        Logger.error("TalkingDataGA.onPause()#SDK not initialized");
        return;
      }
      Logger.info("TalkingDataGA.onResume# " + activity.getLocalClassName());
      sendPauseEvent(activity.getApplicationContext(), activity.getLocalClassName());
    } catch (Exception e) {
      Logger.error("TalkingDataGA.onPause#", e.getMessage());
    }
  }

  /**
   * Ends the current session before stopping the services.
   */
  public static final void onKill() {
    try {
      if (!isInitialized() && !initializing) {
        Logger.error("TalkingDataGA.onKill()#SDK not initialized.");
        return;
      }
      SdkSession.end();
      ServiceManager.stop();
    } catch (Exception e) {
      Logger.error("TalkingDataGA.onKill() #" + e.getMessage());
      e.printStackTrace();
    }
  }

  public static final void sendPauseEvent(Context context, String activity) {
    sendPageMessage(context, activity, 2);
  }

  /**
   * Neither this nor removeGlobalKV checks initialization. A null value is stored as is, and a
   * null key makes the TreeMap throw to the caller, because there is no catch here.
   */
  public static void setGlobalKV(String key, Object value) {
    if (key != null && value != null) {
      Logger.info("TalkingDataGA.setGlobalKV# key:" + key + " value:" + value.toString());
    }
    globalKeyValues.put(key, value);
  }

  public static void removeGlobalKV(String key) {
    if (key != null) {
      Logger.info("TalkingDataGA.removeGlobalKV# key:" + key);
    }
    globalKeyValues.remove(key);
  }

  public static void recordEvent(String eventId) {
    onEvent(eventId, null);
  }

  /**
   * Sets the shared appContext as a side effect. EventData captures the current session and
   * account at call time, and the event is handed to the controller handler as message code 5.
   */
  private static void onEvent(Context context, String eventId, Map kvArgs) {
    try {
      if (TextUtils.isEmpty(eventId)) {
        Logger.error("TalkingDataGA.onEvent()# event id is empty.");
        return;
      }
      appContext = context.getApplicationContext();
      Map<String, Object> map = kvArgs;
      // Global pairs are copied first and per-call pairs second, so a per-call value wins on a
      // shared key. For example, global {level:3} plus args {level:5} gives {level:5}. With no
      // globals, kvArgs is passed through unchanged, possibly null.
      if (globalKeyValues.size() > 0) {
        map = new TreeMap();
        map.putAll(globalKeyValues);
        if (kvArgs != null && kvArgs.size() > 0) {
          map.putAll(kvArgs);
        }
      }
      if (!Logger.verboseLogDisabled) {
        StringBuilder formatStrBuilder = new StringBuilder();
        formatStrBuilder.append("TalkingDataGA.onEvent()# eventid:" + eventId);
        if (map != null && map.size() > 0) {
          formatStrBuilder.append(" map size:" + map.size());
        }
        Logger.info(formatStrBuilder.toString());
      }
      EventData evt = new EventData(SdkSession.currentSession, TDGAAccount.currentAccount, eventId, map);

      Handler handler = ControllerHandlers.getHandler();
      Message msg = Message.obtain(handler, 5, evt);
      handler.sendMessage(msg);
    } catch (Exception e) {
      Logger.error("TalkingDataGA.onEvent#", e.getMessage());
    }
  }

  /**
   * Relies on appContext, which init or an earlier page call has set.
   */
  public static void onEvent(String eventId, Map kvArgs) {
    try {
      if (!isInitialized() && !initializing) {
        Logger.error("TalkingDataGA.onEvent()#SDK not initialized. ");
        return;
      }
      onEvent(appContext, eventId, kvArgs);
    } catch (Exception e) {
      Logger.error("TalkingDataGA.onEvent#", e.getMessage());
    }
  }

  public static String getDeviceId(Context context) {
    Logger.verbose("TalkingDataGA.getDeviceId#Called.");
    if (context == null) {
      return null;
    } else {
      return DeviceInfo.getDeviceId(context);
    }
  }

  protected static String getDeviceId() {
    Context context = appContext;
    if (context != null) {
      return DeviceInfo.getDeviceId(context);
    }
    return null;
  }

  /**
   * Synchronized, so concurrent callers run one at a time and only the first successful call gets
   * past the sdkInitialized check. Outside the main process it returns without any state change.
   * If the permission check fails, initializing is reset and sdkInitialized stays false, so a
   * later onResume can try again.
   */
  public static synchronized void init(Context context, String appId, String channelId) {
    mainProcess = isMainProcess(context);

    if (!sdkInitialized.get()) {

      if (!mainProcess) {
        return;
      }

      initializing = true;
      Logger.info("TalkingData Game Analytics init# SDK Version:", "3.0.0.53", "   APPID:", appId, "   Channel:", channelId, " Type: Type:Android_Native_SDK");
      appContext = context.getApplicationContext();

      if (!PermissionChecker.hasPermission(context, Manifest.permission.INTERNET)) {
        Logger.error("stop working...application do not have permission to send data, you must add <uses-permission android:name=\"android.permission.INTERNET\"/> to your AndroidManifest.xml.");
        initializing = false;
        return;
      } else {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
        // TalkingDataMessageReceiver reads this stored key and ignores broadcasts whenever it is
        // missing or differs from the intent's appkey.
        PreferenceStore.putString(context, "td_pefercen_profile", "appkey", TalkingDataGA.appId);
        // Registration needs an Activity to reach its Application, and API 14 or higher for the
        // callbacks interface. An Application or service context always leaves lifecycleRegistered
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (context instanceof Activity)) {
          // Register the lifecycle tracker through reflection
          try {
            Application application = ((Activity) context).getApplication();
            String targetType = "android.app.Application$ActivityLifecycleCallbacks";
            // The tracker is built through its no-argument constructor. Any reflection failure is
            // printed and skipped, and manual onResume/onPause reporting stays active.
            Class aClassObj = Class.forName(ActivityLifecycleTracker.class.getCanonicalName());
            Class aClassIface = Class.forName(targetType);
            Class appClassObj = application.getClass();
            Class[] ps = {aClassIface};
            Method m = appClassObj.getMethod("registerActivityLifecycleCallbacks", ps);
            Object obj = aClassObj.newInstance();
            Object[] pargs = {obj};
            m.invoke(application, pargs);
            lifecycleRegistered = true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      LaunchRecord.init(appContext);
      long currentTimeMs = System.currentTimeMillis();
      TDGAAccount.currentAccount = TDGAAccount.loadAccount(appContext);
      PushManager.init();
      // A stored first-launch time of 0 means none was recorded. In that case StartupTask goes
      // through TaskScheduler, the time is saved and firstLaunch is flagged. On later launches the
      // task goes through PushManager instead.
      if (LaunchRecord.getFirstLaunchTime(appContext) == 0) {
        TaskScheduler.schedule(new StartupTask());
        LaunchRecord.setFirstLaunchTime(appContext, currentTimeMs);
        firstLaunch = true;
      } else {
        PushManager.runTask(new StartupTask());
      }
      ServiceManager.start();
      Logger.info("TalkingDataGA.init()# TDGA Initialized Completed.");
      // initializing is cleared before sdkInitialized is set. Between these two lines, the public
      // gates briefly see both flags false.
      initializing = false;
      sdkInitialized.set(true);

      Handler handler = ControllerHandlers.getHandler();
      Message msg = Message.obtain(handler, 100);
      handler.sendMessage(msg);
      TestDeviceWatcher watcher = TestDeviceWatcher.getInstance(appContext);

      // When a test device is added, a TestDeviceEvent is posted as message code 18 on the same
      // controller handler.
      watcher.setListener(new TestDeviceWatcher.TestDeviceListener() {

        @Override
        public void onTestDeviceAdded() {
          TestDeviceEvent te = new TestDeviceEvent();
          Handler handler = ControllerHandlers.getHandler();
          Message msg = Message.obtain(handler, 18);
          msg.obj = te;
          handler.sendMessage(msg);

          Logger.error("TalkingDataGA.init()# onAddTestDeviceEvent.");
        }

      });
    }
  }

  public static boolean isInitialized() {
    return sdkInitialized.get();
  }

  /**
   * what is the page code (1 or 2) and obj is the activity name. The appContext refresh lets later
   * event calls use it.
   */
  private static final void sendPageMessage(Context context, String activity, int msgTag) {
    appContext = context.getApplicationContext();
    Handler handler = ControllerHandlers.getHandler();
    Message msg = Message.obtain(handler, msgTag, activity);
    handler.sendMessage(msg);
  }

  /**
   * Keys are matched case-insensitively and the first match wins. String.valueOf turns numeric
   * meta-data, such as an all-digit id that the manifest stores as a number, into text. A null
   * value becomes the text "null". A missing bundle or key gives "".
   */
  private static String getMetaDataValue(Bundle metaData, String key) {
    if (metaData == null) return "";
    Set set =metaData.keySet();
    Iterator iterator =set.iterator();
    while (iterator.hasNext()) {
      String aKey = (String) iterator.next();
      if (aKey.equalsIgnoreCase(key)) {
        return String.valueOf(metaData.get(aKey));
      }
    }
    return "";
  }

  /**
   * An empty channel falls back to a fixed default channel name. Any Throwable, including a
   * failure inside init, is logged as a meta-data failure and swallowed.
   */
  protected static void initFromManifest(Context activity) {
    try {
      ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      Bundle aBundle = ai.metaData;
      String appId = getMetaDataValue(aBundle,META_APP_ID);
      String channelId = getMetaDataValue(aBundle,META_CHANNEL_ID);
      if (TextUtils.isEmpty(appId)) {
        Logger.error("TalkingDataGA.initSDK()#TDGA_APP_ID not found in AndroidManifest.xml!");
      } else {
        if (TextUtils.isEmpty(channelId))
          channelId = "TalkingData";
        init(activity, appId, channelId);
      }

    } catch (Throwable e) {
      Logger.error("TalkingDataGA.initSDK()#Failed to load meta-data");
      return;
    }

  }

  @SuppressWarnings("deprecation")
  private static boolean isMainProcess(final Context context) {
    try {
      ActivityManager activityManager = (ActivityManager)context.getSystemService
              (Context.ACTIVITY_SERVICE);
      String mainProcessName = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).processName;
      int myPid = android.os.Process.myPid();
      List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
      if (runningProcesses != null) {
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
          if (myPid == processInfo.pid && processInfo.processName.equals(mainProcessName)) {
            return true;
          }
        }
      }
    } catch (Exception exp) {

    }

    return false;
  }

}
