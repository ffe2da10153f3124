package com.application.xeropan;

import sdk.response.core.JsonCallbacks;
import sdk.response.core.ResponseInfo;

public final class SplashResponseHandler
  implements JsonCallbacks.ResponseListener
{
  
  private final SplashActivity activity;
  
  public SplashResponseHandler(SplashActivity activity) {
    this.activity = activity;
  }

  /**
   * Passes the response and its info unchanged to the activity's onResponse.
   */
  @Override
  public final void onResponse(org.json.c_2 response, ResponseInfo info) {
    activity.onResponse(response, info);
  }
}
