/*
 * Connects ShopProductCardView to view_shop_procuct_card. Each constructor registers the view with
 * its own notifier and takes the SalesFlowManager_ instance. The first onFinishInflate() inflates
 * the layout and fires the notifier. The notifier calls onViewChanged(), which looks up the twelve
 * card views and routes taps on cardRoot to onCardClick(). Binding ends there, with no init()
 * call, and build() runs the inflation step for cards created in code.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.shop.logic.SalesFlowManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the sales flow bean, inflates view_shop_procuct_card into this view, binds the card's
 * views and forwards taps on cardRoot to onCardClick().
 */
public final class ShopProductCardView_ extends ShopProductCardView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Set on the first onFinishInflate(); later calls skip inflation and binding and only reach
     * the superclass.
     */
    private boolean alreadyInflated_ = false;

    public ShopProductCardView_(Context context) {
        super(context);
        init_();
    }

    public ShopProductCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ShopProductCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Only the one- and two-argument constructors have a build(); a card made with the others is
     * inflated only when onFinishInflate() reaches it, for example from XML.
     */
    public ShopProductCardView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static ShopProductCardView build(Context context) {
        ShopProductCardView_ instance = new ShopProductCardView_(context);
        // Inflates and binds at once, since nothing else calls onFinishInflate() on a card made in
        // code.
        instance.onFinishInflate();
        return instance;
    }

    public static ShopProductCardView build(Context context, AttributeSet attrs) {
        ShopProductCardView_ instance = new ShopProductCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_shop_procuct_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Called on every pass, inflated or not, so the superclass hook still runs.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The bean is injected in the constructor, before any view is bound.
        salesFlowManager = SalesFlowManager_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById(), that is this card's findViewById(); a
        // missing id leaves its field null, and only cardRoot is checked before use here.
        header = hasViews.internalFindViewById(R.id.header);
        monthCounter = hasViews.internalFindViewById(R.id.monthCounter);
        monthLabel = hasViews.internalFindViewById(R.id.monthLabel);
        footer = hasViews.internalFindViewById(R.id.footer);
        cardRoot = hasViews.internalFindViewById(R.id.cardRoot);
        originalPrice = hasViews.internalFindViewById(R.id.originalPrice);
        cardHeaderLabel = hasViews.internalFindViewById(R.id.cardHeaderLabel);
        cardDiscountLabel = hasViews.internalFindViewById(R.id.cardDiscountLabel);
        originalPriceContainer = hasViews.internalFindViewById(R.id.originalPriceContainer);
        annualLabel = hasViews.internalFindViewById(R.id.annualLabel);
        loading = hasViews.internalFindViewById(R.id.loading);
        price = hasViews.internalFindViewById(R.id.price);
        // Without a cardRoot in the layout the card gets no click handling at all.
        if (cardRoot != null) {
            cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopProductCardView_.this.onCardClick();
                }
            });
        }
    }
}
