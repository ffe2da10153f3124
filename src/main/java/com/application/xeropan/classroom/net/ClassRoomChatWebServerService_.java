/*
 * Holds one ClassRoomChatWebServerService_ per process: the first getInstance_ call builds it on
 * the application context, sets app and runs init(), and later calls return that same instance.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomChatWebServerService_ extends ClassRoomChatWebServerService {
  private Context context_;
  private static ClassRoomChatWebServerService_ instance_;

  private ClassRoomChatWebServerService_(Context context) {
    context_ = context;
  }

  public static ClassRoomChatWebServerService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current OnViewChangedNotifier is swapped for null while the instance is built, then
      // restored.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ClassRoomChatWebServerService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    // app is set before init() because the request interceptors built there read the locale and
    // token from it.
    app = XeropanApplication_.getInstance();
    init();
  }

}
