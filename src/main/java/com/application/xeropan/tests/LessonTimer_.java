/*
 * Supplies the app-wide LessonTimer instance, creating it on first request and giving it its
 * WebServerService before any caller gets it.
 */
package com.application.xeropan.tests;

import android.content.Context;

import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonTimer_ extends LessonTimer {
  private Context context_;
  private static LessonTimer_ instance_;

  private LessonTimer_(Context context) {
    context_ = context;
  }

  /**
   * Created on the first call and reused afterwards. It keeps only the application context.
   */
  public static LessonTimer_ getInstance_(Context context) {
    if (instance_ == null) {
      // No notifier is current while the bean is created, so nothing in it registers with a view's
      // notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new LessonTimer_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    webServerService = WebServerService_.getInstance_(context_);
  }
}
