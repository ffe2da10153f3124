/*
 * Binds ShopProductionsView to view_shop_productions in two steps. Construction registers the view
 * with its own notifier. The first onFinishInflate() inflates the layout and fires that notifier,
 * which runs onViewChanged(). That method rebuilds the cards list from up to four card ids, binds
 * freeTrialCancelHint and only then calls init(), so init() sees the list already filled. build()
 * starts the same steps for views made in code.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_shop_productions into this view, collects the four cards in id order, binds the
 * cancel hint, then calls init().
 */
public final class ShopProductionsView_ extends ShopProductionsView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Guards against a second inflation, which would attach the layout's children again and
     * rebuild the card list.
     */
    private boolean alreadyInflated_ = false;

    public ShopProductionsView_(Context context) {
        super(context);
        init_();
    }

    public ShopProductionsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ShopProductionsView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ShopProductionsView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static ShopProductionsView build(Context context) {
        ShopProductionsView_ instance = new ShopProductionsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ShopProductionsView build(Context context, AttributeSet attrs) {
        ShopProductionsView_ instance = new ShopProductionsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_shop_productions, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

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
        // Cards missing from the layout are left out, so the list keeps the id order of the rest.
        cards = new ArrayList<>();
        // Example: with cardTwo absent the list holds cardOne, cardThree, cardFour, so its size is
        // 3 and cards.get(1) is cardThree.
        ShopProductCardView cardOne = hasViews.internalFindViewById(R.id.cardOne);
        if (cardOne != null) {
            cards.add(cardOne);
        }
        ShopProductCardView cardTwo = hasViews.internalFindViewById(R.id.cardTwo);
        if (cardTwo != null) {
            cards.add(cardTwo);
        }
        ShopProductCardView cardThree = hasViews.internalFindViewById(R.id.cardThree);
        if (cardThree != null) {
            cards.add(cardThree);
        }
        ShopProductCardView cardFour = hasViews.internalFindViewById(R.id.cardFour);
        if (cardFour != null) {
            cards.add(cardFour);
        }
        // A missing hint leaves the field null; it is not checked here.
        freeTrialCancelHint = hasViews.internalFindViewById(R.id.freeTrialCancelHint);
        // Last, so init() runs with the cards and the hint already bound.
        init();
    }
}
