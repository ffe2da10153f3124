/*
 * Creates CtaTitleHelper with its SalesFlowManager filled in from the context and the optional
 * root fragment given at creation.
 */
package com.application.xeropan.shop.helper;

import android.content.Context;

import com.application.xeropan.shop.logic.SalesFlowManager_;

/**
 * A new instance for each injection point. It injects the sales flow bean.
 */
public final class CtaTitleHelper_ extends CtaTitleHelper {
  private Context context_;
  /**
   * Stays null when the one-argument getInstance_ is used, and is passed on to SalesFlowManager_
   * as is.
   */
  private Object rootFragment_;

  private CtaTitleHelper_(Context context) {
    context_ = context;
    init_();
  }

  private CtaTitleHelper_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static CtaTitleHelper_ getInstance_(Context context) {
    return new CtaTitleHelper_(context);
  }

  public static CtaTitleHelper_ getInstance_(Context context, Object rootFragment) {
    return new CtaTitleHelper_(context, rootFragment);
  }

  private void init_() {
    salesFlowManager = SalesFlowManager_.getInstance_(context_, rootFragment_);
  }

  /**
   * Swaps the context and builds a new SalesFlowManager with it, keeping the root fragment.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
