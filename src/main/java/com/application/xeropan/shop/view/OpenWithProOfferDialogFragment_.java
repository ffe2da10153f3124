/*
 * Concrete subclass that supplies the wiring behind the parent's annotations. onCreate injects the
 * four helpers and registers for view changes. onCreateView inflates
 * fragment_open_with_pro_offer_dialog, and onViewCreated triggers onViewChanged, which looks up
 * the views, attaches the close-button click and runs init. onDestroyView clears the view fields,
 * which the parent's null checks guard against. The three overridden CTA methods move their work
 * to a background executor or to the UI thread before calling the parent.
 */
package com.application.xeropan.shop.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.shop.helper.CtaTitleHelper_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpenWithProOfferDialogFragment_
        extends OpenWithProOfferDialogFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, when every
     * lookup returns null.
     */
    private View contentView_;

    /**
     * The builder returns this subclass, so the injection and view wiring below take effect.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that registration lands on this fragment's
        // notifier, then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Helpers are fetched for the current activity before super.onCreate, so they are set
        // before any view callback or init runs.
        ctaTitleHelper = CtaTitleHelper_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When super returns no view, the layout is inflated here without attaching it to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_open_with_pro_offer_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists so that the lookups succeed; this is where init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields means a late background callback finds null views, which the
        // parent's isAdded and null checks handle.
        contentView_ = null;
        notchContainer = null;
        finePrintLabel = null;
        shopButton = null;
        titleTextView = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        notchContainer = hasViews.internalFindViewById(R.id.notchContainer);
        finePrintLabel = hasViews.internalFindViewById(R.id.finePrintLabel);
        shopButton = hasViews.internalFindViewById(R.id.shopButton);
        titleTextView = hasViews.internalFindViewById(R.id.titleTextView);
        // The close button is not kept in a field; it only gets the click listener when it is
        // present in the layout.
        View view_headerCloseButton = hasViews.internalFindViewById(R.id.headerCloseButton);
        if (view_headerCloseButton != null) {
            view_headerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenWithProOfferDialogFragment_.this.onCloseClick();
                }
            });
        }
        init();
    }

    /**
     * Builds the subclass and passes on the collected arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, OpenWithProOfferDialogFragment> {


        @Override
        public OpenWithProOfferDialogFragment build() {
            OpenWithProOfferDialogFragment_ fragment_ =
                    new OpenWithProOfferDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void setBestDealProductForCtaCall() {
        // Runs the parent's lookup on the background executor with no delay. Any throwable is
        // passed to the default uncaught-exception handler instead of being swallowed.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OpenWithProOfferDialogFragment_.super.setBestDealProductForCtaCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    @Override
    public void proPopupCTATitleReady(final BillingVM product, final String ctaTitle, final boolean bestDealProduct) {
        // Posts the parent call to the UI thread with no delay; the parameters are final so the
        // runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OpenWithProOfferDialogFragment_.super.proPopupCTATitleReady(product, ctaTitle, bestDealProduct);
            }
        }, 0L);
    }

    @Override
    public void proPopupCTATitleFailedToLoad(final String dollarPrice, final boolean onTrialBestDeal) {
        // Like the ready callback, this posts to the UI thread, so the failure handler can be
        // called from the background lookup.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OpenWithProOfferDialogFragment_.super.proPopupCTATitleFailedToLoad(dollarPrice, onTrialBestDeal);
            }
        }, 0L);
    }

}
