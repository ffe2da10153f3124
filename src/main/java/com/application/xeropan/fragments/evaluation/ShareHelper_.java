/*
 * Creates ShareHelper objects and sets their web service from the given context. getInstance_
 * clears the current view notifier while it builds the helper, then restores the previous one.
 */
package com.application.xeropan.fragments.evaluation;

import android.content.Context;

import com.application.xeropan.net.WebServerService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShareHelper_ extends ShareHelper {
  /**
   * Kept only so init_ can hand it to WebServerService_.
   */
  private Context context_;

  private ShareHelper_(Context context) {
    context_ = context;
  }

  /**
   * A new helper for every call.
   */
  public static ShareHelper_ getInstance_(Context context) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    ShareHelper_ instance_ = new ShareHelper_(context);
    instance_.init_();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance_;
  }

  private void init_() {
    webServerService = WebServerService_.getInstance_(context_);
  }
}
