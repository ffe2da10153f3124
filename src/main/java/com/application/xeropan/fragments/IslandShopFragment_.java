/*
 * Adds the wiring for the island shop page. onCreate reads up to three builder arguments, then
 * injects the application, services, subscription component, sales flow manager and analytics
 * manager, all before the base onCreate runs. After the view exists, onViewChanged binds twelve
 * view fields and attaches up to three click handlers, and onDestroyView nulls the same twelve
 * fields. The shop state methods and the loading calls are posted to the main thread, so the base
 * methods run there whatever thread calls them. Arguments go from FragmentBuilder_ into the Bundle
 * and back out in injectFragmentArguments_ under the same key constants.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.ProPopUpFactory;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires the island hub's shop page the same way as UxShopFragment_. The pager creates it by class, so it has a public no-argument constructor.
 */
public final class IslandShopFragment_ extends IslandShopFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_. If one string
     * changes on only one side, that argument is silently dropped.
     */
    public static final String PROVIDE_FOR_ARG = "provideFor";
    public static final String PRO_POPUP_TYPE_ARG = "proPopupType";
    public static final String TEACHER_IMAGE_URL_ARG = "teacherImageUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    /**
     * Entry point for creating the shop page with arguments. The builder returns this subclass, so
     * the injection below applies to it.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ registers on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first, so provideFor, proPopupType and teacherImageUrl are set before
        // the services are injected and before the base onCreate runs.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // The beans are built from getActivity(), so the fragment must be attached when onCreate
        // runs.
        baseSubscriptionComponent = SubscriptionComponent_.getInstance_(getActivity(), this);
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity(), this);
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        // With no arguments Bundle, each argument field keeps the value it had from the base
        // class.
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each key is checked on its own. A builder that sets only provideFor leaves
            // proPopupType and teacherImageUrl untouched.
            if (args_.containsKey(PROVIDE_FOR_ARG)) {
                provideFor = (ShopProvider.ProvideFor) args_.getSerializable(PROVIDE_FOR_ARG);
            }
            if (args_.containsKey(PRO_POPUP_TYPE_ARG)) {
                proPopupType = (ProPopUpFactory.Type) args_.getSerializable(PRO_POPUP_TYPE_ARG);
            }
            if (args_.containsKey(TEACHER_IMAGE_URL_ARG)) {
                // A key stored with a null string still passes containsKey, so in that case
                // teacherImageUrl becomes null.
                teacherImageUrl = args_.getString(TEACHER_IMAGE_URL_ARG);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_shop, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base onViewCreated, so binding, setupBase and init happen
        // once for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // These are the twelve fields that onViewChanged binds. Both lists must stay in step, or
        // the fragment keeps views of a destroyed hierarchy.
        notchContainer = null;
        mainTitle = null;
        proViewPager = null;
        productsView = null;
        alreadyPROUserHint = null;
        compareTableView = null;
        buttonsTitle = null;
        buttonsContainer = null;
        buyProGradientView = null;
        alreadyProUserView = null;
        bottomView = null;
        closeButton = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView every lookup returns null.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        notchContainer = hasViews.internalFindViewById(R.id.notchContainer);
        mainTitle = hasViews.internalFindViewById(R.id.mainTitle);
        proViewPager = hasViews.internalFindViewById(R.id.proViewPager);
        productsView = hasViews.internalFindViewById(R.id.productsView);
        alreadyPROUserHint = hasViews.internalFindViewById(R.id.alreadyPROUserHint);
        compareTableView = hasViews.internalFindViewById(R.id.compareTableView);
        buttonsTitle = hasViews.internalFindViewById(R.id.buttonsTitle);
        buttonsContainer = hasViews.internalFindViewById(R.id.buttonsContainer);
        buyProGradientView = hasViews.internalFindViewById(R.id.buyProGradientView);
        alreadyProUserView = hasViews.internalFindViewById(R.id.alreadyProUserView);
        bottomView = hasViews.internalFindViewById(R.id.bottomView);
        closeButton = hasViews.internalFindViewById(R.id.closeButton);
        // The button views exist here only as locals for their listeners. If the layout lacks an
        // id, that handler is simply not set.
        View moreAboutProButton_ = hasViews.internalFindViewById(R.id.moreAboutProButton);
        if (moreAboutProButton_ != null) {
            moreAboutProButton_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is routed to the base class's handler on this instance.
                    IslandShopFragment_.this.onMoreAboutProClick();
                }
            });
        }
        View manageSubscriptionButton_ = hasViews.internalFindViewById(R.id.manageSubscriptionButton);
        if (manageSubscriptionButton_ != null) {
            manageSubscriptionButton_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IslandShopFragment_.this.onManageSubscriptionClick();
                }
            });
        }
        // closeButton is looked up a second time here for its listener, separately from the field
        // binding above.
        View closeButton_ = hasViews.internalFindViewById(R.id.closeButton);
        if (closeButton_ != null) {
            closeButton_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IslandShopFragment_.this.onCloseClick();
                }
            });
        }
        // setupBase and init run last, after every view is bound.
        setupBase();
        init();
    }

    @Override
    protected void setShopScreenEnabled(final boolean enabled) {
        // This override and the ones below post the base call to the main thread with no delay.
        // The base call then runs after the caller returns rather than inside the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.setShopScreenEnabled(enabled);
            }
        }, 0L);
    }

    @Override
    protected void onProductsLoaded(final List<BillingVM> products) {
        // The list reference is captured and read only when the posted task runs. If the caller
        // changes the list before then, the base method sees the change.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.onProductsLoaded(products);
            }
        }, 0L);
    }

    @Override
    protected void bindGradientView(final BillingVM product) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.bindGradientView(product);
            }
        }, 0L);
    }

    @Override
    protected void refreshShopState() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.refreshShopState();
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.showXLoading(fadeDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.showXLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.hideXLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeDuration, final float darkness) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.showFullScreenLoading(fadeDuration, darkness);
            }
        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IslandShopFragment_.super.hideFullScreenLoading(doneCallback, removeAfterDone);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IslandShopFragment> {
        @Override
        public IslandShopFragment build() {
            // build returns the subclass with the argument Bundle filled by the setters below.
            IslandShopFragment_ fragment_ = new IslandShopFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores provideFor as a Serializable under PROVIDE_FOR_ARG. Each setter returns the
         * builder, so calls chain before build.
         */
        public FragmentBuilder_ provideFor(ShopProvider.ProvideFor provideFor) {
            args.putSerializable(PROVIDE_FOR_ARG, provideFor);
            return this;
        }

        public FragmentBuilder_ proPopupType(ProPopUpFactory.Type proPopupType) {
            args.putSerializable(PRO_POPUP_TYPE_ARG, proPopupType);
            return this;
        }

        /**
         * putString accepts null, and injectFragmentArguments_ then sets teacherImageUrl to null.
         */
        public FragmentBuilder_ teacherImageUrl(String teacherImageUrl) {
            args.putString(TEACHER_IMAGE_URL_ARG, teacherImageUrl);
            return this;
        }
    }
}
