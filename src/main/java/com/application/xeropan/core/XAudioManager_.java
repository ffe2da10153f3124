/*
 * Supplies the one shared XAudioManager: getInstance_ builds it from the application context, then
 * init_ sets its app field from the application's own instance before anything receives it.
 */
package com.application.xeropan.core;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XAudioManager_ extends XAudioManager {
  private Context context_;
  private static XAudioManager_ instance_;

  private XAudioManager_(Context context) {
    context_ = context;
  }

  /**
   * Created on the first call and reused afterwards. It keeps only the application context.
   */
  public static XAudioManager_ getInstance_(Context context) {
    if (instance_ == null) {
      // The active view-change notifier is set aside while the instance is built and put back
      // right after.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new XAudioManager_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    app = XeropanApplication_.getInstance();
  }
}
