package com.application.xeropan.views;

import android.content.Context;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ExpressionLearnerTab;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_expression_learner_tab into this view, binds the child fields, then calls init().
 */
public final class ExpressionLearnerTabView_ extends ExpressionLearnerTabView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public ExpressionLearnerTabView_(Context context, ExpressionLearnerTab tab, int tabsSize) {
        super(context, tab, tabsSize);
        init_();
    }

    public static ExpressionLearnerTabView build(Context context, ExpressionLearnerTab tab, int tabsSize) {
        ExpressionLearnerTabView_ instance = new ExpressionLearnerTabView_(context, tab, tabsSize);
        // A view made in code has no children until onFinishInflate() is called.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_expression_learner_tab, this);
            // Binds the fields and then calls init(), so init() always sees the bound views.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped so this view registers on its own notifier, then
        // restored so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabTitle = hasViews.internalFindViewById(R.id.tabTitle);
        tabCounter = hasViews.internalFindViewById(R.id.tabCounter);
        init();
    }
}
