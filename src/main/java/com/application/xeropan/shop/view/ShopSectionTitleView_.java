/*
 * Makes ShopSectionTitleView usable. The constructors register the view with its own notifier, and
 * the first onFinishInflate() inflates view_shop_section_title into it and fires that notifier.
 * onViewChanged() then stores simpleTitle and resizableTitle. No init() or click handling follows,
 * so the base class's setters find the fields set once inflation has happened. Before that the
 * fields are null, and the setters' null checks make them do nothing.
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
 * Inflates view_shop_section_title into this view and binds its two titles.
 */
public final class ShopSectionTitleView_ extends ShopSectionTitleView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public ShopSectionTitleView_(Context context) {
        super(context);
        init_();
    }

    public ShopSectionTitleView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ShopSectionTitleView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use these factories when creating the view in code: they trigger inflation, which the plain
     * constructors do not.
     */
    public static ShopSectionTitleView build(Context context) {
        ShopSectionTitleView_ instance = new ShopSectionTitleView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ShopSectionTitleView build(Context context, AttributeSet attrs) {
        ShopSectionTitleView_ instance = new ShopSectionTitleView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ShopSectionTitleView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ShopSectionTitleView_ instance = new ShopSectionTitleView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_shop_section_title, this);
            // Fires only once per instance and reaches onViewChanged() through the listener added
            // in init_().
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration has to happen in the constructor, before onFinishInflate() fires the notifier,
     * or the titles would never be bound.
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
        // An id missing from the layout leaves its field null.
        simpleTitle = hasViews.internalFindViewById(R.id.simpleTitle);
        resizableTitle = hasViews.internalFindViewById(R.id.resizableTitle);
    }
}
