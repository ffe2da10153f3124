/*
 * Keeps one WebServerService for the process, built on the first getInstance_ call with the
 * application context; every later call gets that same instance and its context is ignored.
 */
package com.application.xeropan.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebServerService_ extends WebServerService {
  private Context context_;
  private static WebServerService_ instance_;

  private WebServerService_(Context context) {
    context_ = context;
  }

  public static WebServerService_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new WebServerService_(context.getApplicationContext());
      // Initialised while the notifier is still cleared and before anyone receives the instance.
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    // Must precede init(), which may rely on app.
    app = XeropanApplication_.getInstance();
    init();
  }

}
