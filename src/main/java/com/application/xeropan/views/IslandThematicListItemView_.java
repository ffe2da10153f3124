/*
 * Builds an IslandThematicListItemView from code or from XML with its children bound. The three
 * constructors pass their arguments to the matching base constructor and then register the view
 * with a notifier of its own. The first onFinishInflate() inflates view_island_thematic_list_item
 * into the view and fires that notifier, whose callback onViewChanged() looks up the nine child
 * views into the base fields and then calls init(). Before that, the fields are null.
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
 * Inflates view_island_thematic_list_item into this view, binds the child fields, then calls init().
 */
public final class IslandThematicListItemView_ extends IslandThematicListItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate(); later calls skip the inflation and the field binding and
     * only run the parent's onFinishInflate().
     */
    private boolean alreadyInflated_ = false;

    public IslandThematicListItemView_(Context context) {
        super(context);
        init_();
    }

    public IslandThematicListItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public IslandThematicListItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework never calls onFinishInflate() on a view made in code, so each build() overload
     * calls it right after the constructor, and the returned view already holds its children.
     */
    public static IslandThematicListItemView build(Context context) {
        IslandThematicListItemView_ instance = new IslandThematicListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static IslandThematicListItemView build(Context context, AttributeSet attrs) {
        IslandThematicListItemView_ instance = new IslandThematicListItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static IslandThematicListItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        IslandThematicListItemView_ instance = new IslandThematicListItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_island_thematic_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is put back right after registration, so the swap affects only the
        // registration of this view.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches this view's own subtree, which holds the layout's children once inflation is
        // done.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        innerRoot = hasViews.internalFindViewById(R.id.innerRoot);
        itemHeader = hasViews.internalFindViewById(R.id.itemHeader);
        itemImage = hasViews.internalFindViewById(R.id.itemImage);
        itemName = hasViews.internalFindViewById(R.id.itemName);
        itemProgress = hasViews.internalFindViewById(R.id.itemProgress);
        itemBadge = hasViews.internalFindViewById(R.id.itemBadge);
        expandContainer = hasViews.internalFindViewById(R.id.expandContainer);
        itemDescription = hasViews.internalFindViewById(R.id.itemDescription);
        itemOpenButton = hasViews.internalFindViewById(R.id.itemOpenButton);
        // init() runs after all nine lookups, so it can use any of these fields.
        init();
    }

}
