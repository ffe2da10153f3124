/*
 * Builds TestVolumeHelper instances by hand: getInstance_ constructs one with the given context,
 * and init_ copies that context into the inherited context field that the volume check and the
 * toast use.
 */
package com.application.xeropan.tests;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestVolumeHelper_ extends TestVolumeHelper {
  private Context context_;

  private TestVolumeHelper_(Context context) {
    context_ = context;
  }

  /**
   * A new helper for every call, bound to the given context.
   */
  public static TestVolumeHelper_ getInstance_(Context context) {
    // While the helper is set up, no view-change notifier is current; the caller's notifier is put
    // back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    TestVolumeHelper_ instance_ = new TestVolumeHelper_(context);
    instance_.init_();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    return instance_;
  }

  private void init_() {
    context = context_;
  }
}
