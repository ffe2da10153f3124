/*
 * Provides one shared instance for the whole app, created on the first call to getInstance_ and
 * then returned on every later call. Creating it also injects the application. log is overridden
 * so the base method runs as a task posted to the UI thread.
 */
package com.application.xeropan.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalyticsManager_ extends AnalyticsManager {
  private Context context_;
  private static AnalyticsManager_ instance_;

  private AnalyticsManager_(Context context) {
    context_ = context;
  }

  public static AnalyticsManager_ getInstance_(Context context) {
    if (instance_ == null) {
      // Clears the current view-change notifier while the instance is built and restores the
      // previous one afterward.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is kept rather than the caller's, so the long-lived instance holds
      // no Activity.
      instance_ = new AnalyticsManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    app = XeropanApplication_.getInstance();
  }

  @Override
  void log(final String tag, final String log) {
    // Posts with an empty id and a delay of 0, so the base log runs on the UI thread as soon as it
    // can.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AnalyticsManager_.super.log(tag, log);
      }
    }, 0L);

  }

}
