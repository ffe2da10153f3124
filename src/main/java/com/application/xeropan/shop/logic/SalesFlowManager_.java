/*
 * Gives SalesFlowManager its collaborators for a given context: each getInstance_ call constructs
 * one, and init_ sets the application and a web service bean for the current context_.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.WebServerService_;

/**
 * A new instance for each injection point. It injects the application and the web service bean.
 */
public final class SalesFlowManager_ extends SalesFlowManager {
  private Context context_;
  private Object rootFragment_;

  private SalesFlowManager_(Context context) {
    context_ = context;
    init_();
  }

  private SalesFlowManager_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static SalesFlowManager_ getInstance_(Context context) {
    return new SalesFlowManager_(context);
  }

  public static SalesFlowManager_ getInstance_(Context context, Object rootFragment) {
    return new SalesFlowManager_(context, rootFragment);
  }

  private void init_() {
    app = XeropanApplication_.getInstance();
    webServerService = WebServerService_.getInstance_(context_);
  }

  /**
   * Only context_ is replaced; init_ then fetches a web service for the new context, while
   * rootFragment_ stays as it was.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
