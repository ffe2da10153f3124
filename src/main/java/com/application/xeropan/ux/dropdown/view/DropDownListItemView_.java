/*
 * Row view that fills itself from view_drop_down_list_item and then looks up its child views. Each
 * constructor registers the row with the row's own notifier; onFinishInflate inflates the layout
 * and fires that notifier, which calls onViewChanged to assign checkIcon, nextIcon, separator,
 * switchButton and title in the parent class. A row made with the plain constructor gets no
 * children or fields until onFinishInflate runs, which is why build calls it.
 */
package com.application.xeropan.ux.dropdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates view_drop_down_list_item into the row when it is inflated from XML or
 * built with build(), and binds the inner views.
 */
public final class DropDownListItemView_
    extends DropDownListItemView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DropDownListItemView_(Context context) {
        super(context);
        init_();
    }

    public DropDownListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DropDownListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Builds a row in code. onFinishInflate is called by hand, as the inflater would.
     */
    public static DropDownListItemView build(Context context) {
        DropDownListItemView_ instance = new DropDownListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The inner layout is inflated only once, even when onFinishInflate runs again.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_drop_down_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The row's notifier is swapped in as the current one just long enough to register the
        // row, and the previous notifier is put back so other registrations are untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives the notifier a lookup over this row's children, which exist only after the inflate
        // above.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until this runs the inherited view fields are null, so the row cannot be bound before
        // onFinishInflate.
        checkIcon = hasViews.internalFindViewById(R.id.checkIcon);
        nextIcon = hasViews.internalFindViewById(R.id.nextIcon);
        separator = hasViews.internalFindViewById(R.id.separator);
        switchButton = hasViews.internalFindViewById(R.id.switchButton);
        title = hasViews.internalFindViewById(R.id.title);
    }
}
