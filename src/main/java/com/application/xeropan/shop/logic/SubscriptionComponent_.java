/*
 * Fixes the threads on which SubscriptionComponent's work runs: handleVerificationSuccessful and
 * getProductsPriceWithDiscountedProductId are posted to the main thread, while
 * triggerProPopupSalesFlow, verifySubscriptionWithServer and getProductsAsync run on the
 * background executor. init_ wires the application, a SalesFlowManager_ built from the same
 * context and root fragment, and the web service, and rebind repeats that wiring for a new
 * context. Each override only hands its arguments on to the superclass body on that thread, so
 * results reach callers through the callback or deferred they pass, never as a return value.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.jdeferred.Deferred;

/**
 * A new instance for each injection point. It injects the beans and moves the @Background methods
 * to the background executor and the @UiThread methods to the main thread.
 */
public final class SubscriptionComponent_ extends SubscriptionComponent {
  private Context context_;
  private Object rootFragment_;

  private SubscriptionComponent_(Context context) {
    context_ = context;
    init_();
  }

  private SubscriptionComponent_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static SubscriptionComponent_ getInstance_(Context context) {
    return new SubscriptionComponent_(context);
  }

  public static SubscriptionComponent_ getInstance_(Context context, Object rootFragment) {
    return new SubscriptionComponent_(context, rootFragment);
  }

  private void init_() {
    app = XeropanApplication_.getInstance();
    // Each wiring builds a new SalesFlowManager_, so after rebind the field points at a fresh one,
    // and popups added to the old one are not closed through it.
    salesFlowManager = SalesFlowManager_.getInstance_(context_, rootFragment_);
    webServerService = WebServerService_.getInstance_(context_);
  }

  /**
   * rootFragment_ is kept, so the rebuilt SalesFlowManager_ gets the root fragment given at
   * construction.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  protected void handleVerificationSuccessful(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final SubscriptionPurchaseDTO subscriptionPurchaseDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, final boolean enableError) {
    // Posted to the main thread with no delay; the call returns without waiting.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        // The qualified super form is needed to reach the superclass body from inside the
        // anonymous Runnable.
        SubscriptionComponent_.super.handleVerificationSuccessful(purchase, verifySubscriptionRequestDTO, subscriptionPurchaseDTO, productInfoDTO, skuDetails, enableError);
      }
    }, 0L);
  }

  @Override
  protected void getProductsPriceWithDiscountedProductId(final List<ProductInfoDTO> products, final Deferred<List<BillingVM>, String, Object> deferred) {
    // This wrapper never settles the deferred; that is left to the superclass body, which runs
    // later on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SubscriptionComponent_.super.getProductsPriceWithDiscountedProductId(products, deferred);
      }
    }, 0L);
  }

  @Override
  public void triggerProPopupSalesFlow(final UserActionType actionType, final SubscriptionComponent.TriggerProPopupSalesFlowCallback callback) {
    // Runs the superclass body on the background executor. Any Throwable goes to the default
    // uncaught handler. The other background wrappers below follow the same pattern.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SubscriptionComponent_.super.triggerProPopupSalesFlow(actionType, callback);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void verifySubscriptionWithServer(final Purchase purchase, final VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, final ProductInfoDTO productInfoDTO, final SkuDetails skuDetails, final boolean enableError) {
    // Because this runs on this object, any call it makes to handleVerificationSuccessful goes
    // through the override above and comes back to the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SubscriptionComponent_.super.verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfoDTO, skuDetails, enableError);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void getProductsAsync(final Deferred<List<BillingVM>, String, Object> deferred) {
    // The deferred is settled by the superclass body, not here, and possibly after this method has
    // already returned.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SubscriptionComponent_.super.getProductsAsync(deferred);
        } catch (final Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
