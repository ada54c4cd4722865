/*
 * Stand-in for the analytics vendor's internals (stubs/, not the vendor's code): page start
 * and end for every Activity of the app.
 */
package com.tendcloud.tenddata.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

  @Override
  public void onActivityResumed(Activity activity) {
    TalkingDataGA.sendResumeEvent(activity, activity.getLocalClassName());
  }

  @Override
  public void onActivityPaused(Activity activity) {
    TalkingDataGA.sendPauseEvent(activity, activity.getLocalClassName());
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
