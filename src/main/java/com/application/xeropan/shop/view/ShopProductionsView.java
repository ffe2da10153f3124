/*
 * Hosts four product cards and hands them a list of models by index, forwarding their clicks to
 * one listener. After view injection, init gives the cards positions 0 to 3, so cardOne is the
 * highlighted card. cardsAlreadyInitialized is false after reset and true after bindIt: the first
 * bind after a reset fades the cards in, and clicks pass through only once it is true. Also
 * toggles a free-trial cancel hint.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.application.xeropan.R;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;

@EViewGroup(R.layout.view_shop_productions)
public class ShopProductionsView  extends FrameLayout {

    public interface ShopProductionListener {
        void productionClicked(int position, BillingVM productDTO);
    }

    /**
     * The order of the ids sets each card's index, which init uses as its position.
     */
    @ViewsById({R.id.cardOne, R.id.cardTwo, R.id.cardThree, R.id.cardFour})
    protected List<ShopProductCardView> cards;

    @ViewById
    protected TextView freeTrialCancelHint;

    private ShopProductionListener shopProductionListener;
    /**
     * Cleared by reset and set by bindIt; it picks the fade-in animation and gates click
     * forwarding.
     */
    private boolean cardsAlreadyInitialized;
    /**
     * Mirrors the visibility last applied to the hint and starts false.
     */
    private boolean freeTrialCancelHintVisible;

    public ShopProductionsView(Context context) {
        super(context);
    }

    public ShopProductionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopProductionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopProductionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Card i gets model i; a shorter list throws for the extra cards, which are then hidden, so
     * two models leave cards three and four GONE. A null list, or no injected cards, changes
     * nothing, including the flag.
     */
    public void bindIt(List<BillingVM> billingVMs) {

        if (billingVMs != null && cards != null) {

            for (int i = 0; i < cards.size(); i++) {

                try {
                    cards.get(i).bind(billingVMs.get(i), !cardsAlreadyInitialized);
                } catch (IndexOutOfBoundsException e) {
                    // Fewer products than cards: hide the unused card
                    cards.get(i).setVisibility(GONE);
                    e.printStackTrace();
                }
            }

            cardsAlreadyInitialized = true;
        }
    }

    /**
     * Drops the listener, so later card clicks are not forwarded.
     */
    public void clear() {
        this.shopProductionListener = null;
    }

    @AfterViews
    protected void init() {
        for (int i = 0; i < cards.size(); i++) {
            // Each card's callback forwards only when a listener is set and the cards have been
            // bound since the last reset.
            cards.get(i).initializeCard(i, (position, productDTO) -> {

                if (shopProductionListener != null && cardsAlreadyInitialized) {
                    shopProductionListener.productionClicked(position, productDTO);
                }
            });
            cards.get(i).setVisibility(VISIBLE);
        }
    }

    /**
     * Resets each card to loading and clears the flag, so the next bindIt animates.
     */
    public void reset() {
        if (cards != null) {

            for (int i = 0; i < cards.size(); i++) {
                cards.get(i).reset();
            }
        }

        cardsAlreadyInitialized = false;
    }

    /**
     * Only the card at the highlighted position gets the discounted price.
     */
    public void setDiscountedProductPrice(String price) {

        if (cards != null) {

            for (ShopProductCardView shopProductCardView : cards) {
                if (shopProductCardView.getPosition() == ShopProductCardView.HIGHLIGHTED_CARD_POSITION) {
                    shopProductCardView.setDiscountedPriceIt(price);
                }
            }
        }
    }

    /**
     * The view changes only when the requested visibility differs from the stored flag; since that
     * starts false, a first call with false leaves the hint's layout visibility as it is.
     */
    public void setFreeTrialCancelHintVisibility(boolean visible) {
        if (freeTrialCancelHint != null &&
                (!freeTrialCancelHintVisible && visible || freeTrialCancelHintVisible && !visible)) {

            freeTrialCancelHint.setVisibility(visible ? VISIBLE: GONE);
            freeTrialCancelHintVisible = visible;
        }
    }

    public void setShopProductionListener(ShopProductionListener shopProductionListener) {
        this.shopProductionListener = shopProductionListener;
    }
}
