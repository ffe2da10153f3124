/*
 * A purchase call-to-action panel made of a button that starts a purchase for one product, a
 * fine-print text and an optional discount badge. The layout is inflated and the three views are
 * looked up before init runs; init styles the button and puts it into a loading state. Later, bind
 * fills the texts from a BillingVM, shows or hides the badge and ends the loading. The product
 * passed to bind is kept in a field, so the button's click listener and stopButtonLoading both
 * depend on a product having been bound. Purchases are handed to a StartPurchaseCallback supplied
 * by the caller.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.shop.helper.FinePrintHelper;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.UxButtonWithOptionalChooseView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_buy_pro_gradient)
public class BuyProGradientView extends FrameLayout {

    /**
     * The view fields are assigned from the layout by the subclass's onViewChanged and stay null
     * until then, which is what the null checks on buyProButton guard against.
     */
    @ViewById
    protected UxButtonWithOptionalChooseView buyProButton;
    @ViewById
    protected TextView informationText;
    @ViewById
    protected DiscountLabel buttonDiscountLabel;
    /**
     * Holds the last non-null product passed to bind and is null until then. While it is null,
     * stopButtonLoading does nothing and the click listener does not start a purchase.
     */
    private BillingVM bestDealProduct;
    /**
     * Duration handed to the information text's fade-in in bind.
     */
    private static final int FADE_IN_TIME = 200;

    public BuyProGradientView(@NonNull Context context) {
        super(context);
    }

    public BuyProGradientView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyProGradientView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BuyProGradientView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * When loading, shows the button's progress bar and disables the button; otherwise hides the
     * bar and re-enables it. Does nothing before the button view is bound.
     */
    private void setButtonLoading(boolean loading){
        if (buyProButton != null){
            buyProButton.getUxButton().setProgressBarVisibility(loading);
            if (loading){
                buyProButton.getUxButton().disableButton(false);
            } else {
                buyProButton.getUxButton().enableButton();
            }
        }
    }

    /**
     * A null product leaves the panel unchanged, including its loading state. Trial products get
     * the free-trial button text and the trial dismiss text; other products get a button text
     * formatted with the monthly price. A discount of 30, for example, shows the short badge label
     * built from 30, while 0 hides the badge.
     */
    public void bind(final BillingVM bestDealProduct, @Nullable ClickableStringCallback clickableCallback, int discount, final StartPurchaseCallback startPurchaseCallback){
        if (bestDealProduct != null) {
            this.bestDealProduct = bestDealProduct;

            String dismissText = bestDealProduct.getProductInfoDTO().hasTrialPeriod() ? getContext().getResources().getString(R.string.find_out_more_about_pro_dismiss_trial) : getContext().getResources().getString(R.string.find_out_more_about_pro_dismiss_not_trial);
            String price = bestDealProduct.getFormattedWholePrice();
            String buttonText = bestDealProduct.getProductInfoDTO().hasTrialPeriod() ? getResources().getString(R.string.start_free_trial) : getResources().getString(R.string.start_not_trial, bestDealProduct.getFormattedMonthlyPrice());

            // The fine print uses the whole price and the month period, with trial or non-trial
            // wording chosen by hasTrialPeriod.
            informationText.setText(FinePrintHelper.getFinePrintText(getContext(), bestDealProduct.getProductInfoDTO().hasTrialPeriod(), price, bestDealProduct.getProductInfoDTO().getMonthPeriod()));
            // The fade-in runs only when the text is not yet visible, so a repeated bind does not
            // replay the animation.
            if (informationText.getVisibility() != VISIBLE) {
                AnimationHelper.alphaFadeInWithBlowAnimation(informationText, FADE_IN_TIME);
            }

            if (buttonDiscountLabel != null) {
                if (discount != 0) {
                    buttonDiscountLabel.bind(getResources().getString(R.string.short_discount_label, discount));
                    buttonDiscountLabel.setVisibility(VISIBLE);
                } else {
                    buttonDiscountLabel.setVisibility(GONE);
                }
            }

            // The listener reads the field rather than the parameter, so it starts the purchase
            // with whatever product is stored when the click happens.
            buyProButton.bind(buttonText, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (startPurchaseCallback != null && BuyProGradientView.this.bestDealProduct != null) {
                        startPurchaseCallback.startPurchaseFlow(BuyProGradientView.this.bestDealProduct);
                    }
                }
            }, dismissText, clickableCallback);

            // Bottom padding is _7sdp, but it shrinks to _2sdp when the discount badge was just
            // made visible, so this must come after the badge step.
            int informationTextPaddingBottom = Math.round(getResources().getDimension(R.dimen._7sdp));
            if (buttonDiscountLabel.getVisibility() == VISIBLE) {
                 informationTextPaddingBottom = Math.round(getResources().getDimension(R.dimen._2sdp));
            }

            informationText.setPadding(informationText.getPaddingLeft(), informationText.getPaddingTop(), informationText.getPaddingRight(), informationTextPaddingBottom);
            // Loading ends only here, after the texts and the click listener are in place.
            setButtonLoading(false);
        }

    }

    /**
     * Replaces the button's clickable hint with the trial or non-trial dismiss text. It is skipped
     * when the button is not bound or no callback is given.
     */
    public void bindCancelHint(boolean hasTrial, @Nullable ClickableStringCallback clickableCallback){
        if (buyProButton != null && clickableCallback != null) {
            String dismissText = hasTrial ? getContext().getResources().getString(R.string.find_out_more_about_pro_dismiss_trial) : getContext().getResources().getString(R.string.find_out_more_about_pro_dismiss_not_trial);
            buyProButton.setClickableHint(dismissText, clickableCallback);
        }
    }



    public void setCancelHintVisibility(boolean visible){
        if (buyProButton != null) {
            buyProButton.setClickableHintVisibility(visible);
        }
    }

    /**
     * Runs once the layout views are bound. It applies the pro button look, enables the progress
     * bar and starts in the loading state, which bind or stopButtonLoading later ends.
     */
    @AfterViews
    protected void init() {
        int proCTATextColor = getResources().getColor(R.color.pro_popup_cta_text_color);
        buyProButton.setButtonBackground(getResources().getDrawable(R.drawable.pro_button_selector));
        buyProButton.setButtonTextColor(proCTATextColor, proCTATextColor);
        buyProButton.setClickableHintTextColor(getResources().getColor(R.color.white));
        buyProButton.getUxButton().setEnableProgressBar(true);
        setButtonLoading(true);
    }

    /**
     * Ends loading only after bind has stored a product, so the button is never enabled while it
     * has nothing to purchase.
     */
    public void stopButtonLoading(){
        if (bestDealProduct != null) {
            setButtonLoading(false);
        }
    }

    /**
     * Passing false leaves the margin as it is; it does not undo an earlier call with true.
     */
    public void setOnIslandMode(boolean onIslandMode) {
        if (buyProButton != null) {
            if (onIslandMode) {
                UiUtils.setMargin(buyProButton, null, null, null, 0);
            }
        }
    }

    /**
     * Receives the stored product when the button is clicked.
     */
    public interface StartPurchaseCallback {
        public void startPurchaseFlow(BillingVM product);
    }
}
