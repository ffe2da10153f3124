/*
 * Concrete subclass that wires BuyProGradientView to its layout. Each constructor registers the
 * view as a view-changed listener. The first onFinishInflate inflates view_buy_pro_gradient into
 * the view and then notifies the listener, which looks up the three child views and runs init. The
 * build factories construct an instance and call onFinishInflate themselves, while views inflated
 * from XML reach onFinishInflate through the framework.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BuyProGradientView_ extends BuyProGradientView
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listener registered in init_ and notifies it once the layout has been inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Set by the first onFinishInflate, so later calls skip re-inflating the layout and re-running
     * init.
     */
    private boolean alreadyInflated_ = false;

    public BuyProGradientView_(Context context) {
        super(context);
        init_();
    }

    public BuyProGradientView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BuyProGradientView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public BuyProGradientView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Factories for views created in code. No XML inflation calls onFinishInflate in that case, so
     * each factory calls it before returning to get the layout inflated and init run.
     */
    public static BuyProGradientView build(Context context) {
        BuyProGradientView_ instance = new BuyProGradientView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyProGradientView build(Context context, AttributeSet attrs) {
        BuyProGradientView_ instance = new BuyProGradientView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyProGradientView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BuyProGradientView_ instance = new BuyProGradientView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyProGradientView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        BuyProGradientView_ instance = new BuyProGradientView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflation happens before notifying so that the lookups in onViewChanged find the child
     * views; super runs on every call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_buy_pro_gradient, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Temporarily installs this instance's notifier as the current one so that
     * registerOnViewChangedListener attaches this view to it, then restores the previous notifier
     * for other objects being set up.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buyProButton = hasViews.internalFindViewById(R.id.buyProButton);
        informationText = hasViews.internalFindViewById(R.id.informationText);
        buttonDiscountLabel = hasViews.internalFindViewById(R.id.buttonDiscountLabel);
        init();
    }

}
