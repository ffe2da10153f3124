/*
 * Holds one ClassRoomWebServerService_ per process: the first getInstance_ call builds it, sets
 * app and runs init(), which selects the classroom client; later calls return that instance.
 */
package com.application.xeropan.classroom.net;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomWebServerService_ extends ClassRoomWebServerService {
  private Context context_;
  private static ClassRoomWebServerService_ instance_;

  private ClassRoomWebServerService_(Context context) {
    context_ = context;
  }

  public static ClassRoomWebServerService_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new ClassRoomWebServerService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    app = XeropanApplication_.getInstance();
    init();
  }

}
