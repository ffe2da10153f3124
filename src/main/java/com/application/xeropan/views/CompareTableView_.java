/*
 * Adds layout inflation and view binding to CompareTableView through the AndroidAnnotations view
 * API. Each constructor registers this view with its own OnViewChangedNotifier. onFinishInflate
 * inflates view_compare_table once and then fires that notifier, which calls onViewChanged to look
 * up the title field. The build factories are for creating the view in code; they call
 * onFinishInflate themselves.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_compare_table into this view and binds its title.
 */
public final class CompareTableView_ extends CompareTableView
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during construction, here only this view, and calls them
     * after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public CompareTableView_(Context context) {
        super(context);
        init_();
    }

    public CompareTableView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CompareTableView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * A view constructed in code never gets onFinishInflate from an XML inflater, so build calls
     * it to inflate the layout and bind the title before returning.
     */
    public static CompareTableView build(Context context) {
        CompareTableView_ instance = new CompareTableView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CompareTableView build(Context context, AttributeSet attrs) {
        CompareTableView_ instance = new CompareTableView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CompareTableView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CompareTableView_ instance = new CompareTableView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_compare_table, this);
            // Runs onViewChanged, so compareTableTitle is set before the base class finishes
            // inflating.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one just long enough to register this view, then
        // restores the previous notifier, so the registration never lands on another view's
        // notifier.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the normal view tree, so they only find ids inside the inflated
        // layout.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        compareTableTitle = hasViews.internalFindViewById(R.id.compareTableTitle);
    }
}
