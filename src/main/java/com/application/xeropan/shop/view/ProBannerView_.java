/*
 * Wires ProBannerView to its layout in a fixed order. Each constructor registers the view as a
 * listener on its own notifier. The first onFinishInflate() inflates view_pro_banner and fires
 * that notifier, which calls onViewChanged() to look up the banner's views, hook the root's click
 * and finally run init(). Views created in code go through build(), which starts the same
 * inflation step; views inflated from XML get onFinishInflate() from the layout inflater.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_pro_banner into this view, binds its views, forwards taps on proBannerRoot to onBannerClick(), then calls init().
 */
public final class ProBannerView_ extends ProBannerView
        implements HasViews, OnViewChangedListener {

    /**
     * Gets this view as its listener during init_(), so notifyViewChanged() reaches this
     * instance's onViewChanged().
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public ProBannerView_(Context context) {
        super(context);
        init_();
    }

    public ProBannerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProBannerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static ProBannerView build(Context context) {
        ProBannerView_ instance = new ProBannerView_(context);
        // Without this call a view made in code would never be inflated or bound, because only XML
        // inflation calls onFinishInflate() by itself.
        instance.onFinishInflate();
        return instance;
    }

    public static ProBannerView build(Context context, AttributeSet attrs) {
        ProBannerView_ instance = new ProBannerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProBannerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ProBannerView_ instance = new ProBannerView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_pro_banner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener() adds to whichever notifier is current, so this one is
        // made current for the call and the earlier one is put back afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups search this view's own tree, which holds the layout inflated into it.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        proBannerRoot = hasViews.internalFindViewById(R.id.proBannerRoot);
        proBannerTitle = hasViews.internalFindViewById(R.id.proBannerTitle);
        proBannerTimer = hasViews.internalFindViewById(R.id.proBannerTimer);
        if (proBannerRoot != null) {
            proBannerRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProBannerView_.this.onBannerClick();
                }
            });
        }
        // Runs last, after the three fields and the click listener are set, so init() can use
        // them.
        init();
    }
}
