/*
 * Renders one shop product card from a BillingVM. A subscription shows its month count, its
 * monthly price and a charge line that bolds and recolors the whole price; any other product shows
 * lifetime package texts and the whole price. The owner calls initializeCard to set the position
 * and click callback, then bind to fill the card and optionally fade it in, and reset to return it
 * to a loading state before the next bind. The card at position 0 takes one of two palettes,
 * chosen by whether SalesFlowManager reports a best-deal product, and clicks go back through
 * ProductCallback.
 */
package com.application.xeropan.shop.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.CustomTypefaceSpan;
import com.application.xeropan.utils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_shop_procuct_card)
public class ShopProductCardView extends FrameLayout {

    /**
     * Position index that gets the highlighted palette, the header fade-in and the discounted
     * original-price row.
     */
    public static final int HIGHLIGHTED_CARD_POSITION = 0;

    /**
     * Called by onCardClick with the card's position and the bound model, only after bind has
     * accepted a model.
     */
    public interface ProductCallback {
        void productClicked(int position, BillingVM productDTO);
    }

    @ViewById
    protected LinearLayout header;

    @ViewById
    protected TextView monthCounter;

    @ViewById
    protected TextView monthLabel;

    @ViewById
    protected TextView footer;

    @ViewById
    protected ConstraintLayout cardRoot;

    @ViewById
    protected AppCompatTextView originalPrice;

    @ViewById
    protected TextView cardHeaderLabel;

    @ViewById
    protected TextView cardDiscountLabel;

    @ViewById
    protected ConstraintLayout originalPriceContainer;

    @ViewById
    protected TextView annualLabel;

    @ViewById
    protected CircularProgressView loading;

    @ViewById
    protected AppCompatTextView price;

    /**
     * Injected; whether it has a best-deal product decides the highlighted palette, the discount
     * label and the original-price row.
     */
    @Bean
    protected SalesFlowManager salesFlowManager;

    /**
     * Milliseconds, passed both to each fade animator and to the AnimatorSet that plays them.
     */
    private static final int FADE_IN_TIME = 200;

    /**
     * Last model accepted by bind; it stays null until a bind gets a model with product info,
     * which gates clicks and setDiscountedPriceIt, and reset does not clear it.
     */
    private BillingVM billingVM;

    /**
     * Defaults to 0 until initializeCard runs, so a card that was never initialized is treated as
     * the highlighted one.
     */
    private int position;

    private ProductCallback callback;

    public ShopProductCardView(Context context) {
        super(context);
    }

    public ShopProductCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopProductCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopProductCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A best-deal product gives dark text on the highlighted backgrounds; without one, the text is
     * gold and white on the plain card backgrounds. The original-price row shows only with a best
     * deal and a bound subscription; before any bind, its visibility is left as it was.
     */
    private void restyleHighlightedCard() {
        boolean isDiscountedProduct = salesFlowManager.getBestDealProduct() != null;

        cardHeaderLabel.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.goldColor) : getResources().getColor(R.color.ux_extra_dark_text_color));
        monthCounter.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.white));
        monthLabel.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.white));
        price.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.goldColor));
        footer.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.goldColor));
        loading.setColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.goldColor));
        annualLabel.setTextColor(isDiscountedProduct ? getResources().getColor(R.color.ux_extra_dark_text_color) : getResources().getColor(R.color.white));
        cardRoot.setBackground(isDiscountedProduct ? getResources().getDrawable(R.drawable.shop_highlighted_card_bg) : getResources().getDrawable(R.drawable.shop_product_bg_card));
        header.setBackground(isDiscountedProduct ? getResources().getDrawable(R.drawable.shop_highlighted_item_header_bg) : getResources().getDrawable(R.drawable.shop_item_header_bg));

        if (billingVM != null) {
            originalPriceContainer.setVisibility(isDiscountedProduct && billingVM.isSubscription() ? VISIBLE : GONE);
        }
    }

    /**
     * cardRoot is null until the annotated views are injected, so restyling is skipped then; bind
     * and reset restyle the card again later.
     */
    private void setHighlightedCard() {
        if (this.cardRoot != null) {
            restyleHighlightedCard();
        }
    }

    /**
     * The set's duration overrides each animator's own, and an empty list starts nothing.
     */
    private void startAnimations(List<ObjectAnimator> animatorList) {
        if (animatorList.size() > 0) {
            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator[] objectAnimators = new ObjectAnimator[animatorList.size()];

            animatorSet.playTogether(animatorList.toArray(objectAnimators));
            animatorSet.setDuration(FADE_IN_TIME);
            animatorSet.start();
        }
    }

    /**
     * A null model, or one without product info, is ignored, leaving the earlier content and
     * spinner as they were. The header label falls back to a default string when the best-deal
     * label is null or empty.
     */
    public void bind(BillingVM billingVM, boolean animation) {

        if (billingVM != null && billingVM.getProductInfoDTO() != null) {
            this.billingVM = billingVM;

            String featureText = "";
            String mainText = "";

            if (billingVM.getProductInfoDTO().getBestDealLabel() != null && !billingVM.getProductInfoDTO().getBestDealLabel().isEmpty()) {
                cardHeaderLabel.setText(billingVM.getProductInfoDTO().getBestDealLabel());
            } else {
                cardHeaderLabel.setText(getResources().getString(R.string.specail_offer_fallback));
            }

            if (billingVM.isSubscription()) {
                featureText = String.valueOf(billingVM.getProductInfoDTO().getMonthPeriod());
                mainText = billingVM.getFormattedMonthlyPrice();

                // Only a period above 1 gets the plural label, so a period of 1, 0 or less reads
                // as singular.
                if (billingVM.getProductInfoDTO().getMonthPeriod() > 1) {
                    monthLabel.setText(getContext().getString(R.string.months));
                } else {
                    monthLabel.setText(getContext().getString(R.string.month));
                }

                setPaidPeriod(billingVM);

                // The discount label needs both a best-deal product and a non-empty best-deal id,
                // and takes its percentage from the best-deal product.
                if (salesFlowManager.hasBestDealProduct()) {

                    if (salesFlowManager.getBestDealProductId() != null && !salesFlowManager.getBestDealProductId().isEmpty()) {
                        cardDiscountLabel.setText(getResources().getString(R.string.higlighted_product_discount_label, salesFlowManager.getBestDealProduct().getDiscountPercentage()));
                        cardDiscountLabel.setVisibility(VISIBLE);
                    } else {
                        cardDiscountLabel.setVisibility(GONE);
                    }
                } else {
                    cardDiscountLabel.setVisibility(GONE);
                }

            } else {

                featureText = getResources().getString(R.string.lifetime_subscription_title);
                mainText = billingVM.getFormattedWholePrice();
                originalPriceContainer.setVisibility(GONE);
                monthLabel.setText("");
                annualLabel.setText(getResources().getString(R.string.lifetime_subscription_footer));
                footer.setText(getResources().getString(R.string.lifetime_subscription_package_info));

                cardDiscountLabel.setVisibility(GONE);
            }

            monthCounter.setText(featureText);

            // Restyle runs after billingVM is stored, so the original-price row is judged against
            // the new model.
            if (position == HIGHLIGHTED_CARD_POSITION) {
                restyleHighlightedCard();
            }

            price.setText(mainText);
            // INVISIBLE rather than GONE, so the spinner keeps its space in the layout.
            loading.setVisibility(INVISIBLE);

            // The header fades only on the highlighted card; the price uses its own helper
            // animation.
            if (animation) {

                List<ObjectAnimator> animatorList = new ArrayList<>();
                animatorList.add(AnimationHelper.buildAlphaFadeInAnimation(monthCounter, FADE_IN_TIME));
                animatorList.add(AnimationHelper.buildAlphaFadeInAnimation(monthLabel, FADE_IN_TIME));
                animatorList.add(AnimationHelper.buildAlphaFadeInAnimation(annualLabel, FADE_IN_TIME));
                animatorList.add(AnimationHelper.buildAlphaFadeInAnimation(footer, FADE_IN_TIME));

                if (position == HIGHLIGHTED_CARD_POSITION) {
                    animatorList.add(AnimationHelper.buildAlphaFadeInAnimation(header, FADE_IN_TIME));
                }

                startAnimations(animatorList);
                AnimationHelper.alphaFadeInWithBlowAnimation(price, FADE_IN_TIME);
            } else {

                // reset leaves the month views INVISIBLE, so without animation they are shown here
                // directly.
                monthCounter.setVisibility(VISIBLE);
                monthLabel.setVisibility(VISIBLE);
            }
        }
    }

    public BillingVM getBillingVM() {
        return billingVM;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns null while no model has been bound.
     */
    public ProductInfoDTO getProduct() {
        return billingVM != null ? billingVM.getProductInfoDTO() : null;
    }

    /**
     * The highlighted card is styled at once, so its palette is right even before the first bind.
     */
    public void initializeCard(int position, ProductCallback callback) {
        this.position = position;
        this.callback = callback;

        if (position == HIGHLIGHTED_CARD_POSITION) {
            setHighlightedCard();
        }
    }

    /**
     * Clicks are ignored until both a callback and a bound model exist.
     */
    @Click(R.id.cardRoot)
    protected void onCardClick() {
        if (callback != null && billingVM != null) {
            callback.productClicked(position, billingVM);
        }
    }

    /**
     * Skipped until views are injected (monthCounter is null). Hides the month views and footer,
     * shows the spinner and hides the discount and original-price rows. Other cards also hide
     * their price, while the highlighted card keeps its price visible.
     */
    public void reset() {

        if (monthCounter != null) {

            monthCounter.setVisibility(INVISIBLE);
            monthLabel.setVisibility(INVISIBLE);

            if (position == HIGHLIGHTED_CARD_POSITION) {
                cardHeaderLabel.setText("");
                annualLabel.setTextColor(getResources().getColor(R.color.white));
                price.setTextColor(getResources().getColor(R.color.goldColor));
                footer.setTextColor(getResources().getColor(R.color.white));
                loading.setColor(getResources().getColor(R.color.goldColor));
                cardRoot.setBackground(getResources().getDrawable(R.drawable.shop_product_bg_card));
                header.setBackground(getResources().getDrawable(R.drawable.shop_item_header_bg));
            } else {
                price.setVisibility(INVISIBLE);
            }
            footer.setText(getResources().getString(R.string.shop_card_footer));
            footer.setVisibility(INVISIBLE);

            loading.setVisibility(VISIBLE);
            originalPriceContainer.setVisibility(GONE);
            cardDiscountLabel.setText("");
            cardDiscountLabel.setVisibility(GONE);

            // Running last lets the best-deal palette override the default colors and backgrounds
            // set above; because billingVM survives reset, this may show the original-price row
            // again for a previously bound subscription.
            if (position == HIGHLIGHTED_CARD_POSITION) {
                restyleHighlightedCard();
            }
        }
    }

    /**
     * Only a bound subscription is changed: with a best deal the price fills the original-price
     * row and shows it, otherwise the row is hidden; ShopProductionsView calls this only on the
     * highlighted card.
     */
    public void setDiscountedPriceIt(String price) {

        if (originalPrice != null && billingVM != null) {
            if (billingVM.isSubscription()) {
                if (salesFlowManager.hasBestDealProduct()) {
                    originalPrice.setText(price);
                    originalPriceContainer.setVisibility(VISIBLE);
                } else {
                    originalPriceContainer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Expects product info to be present, as bind checks before calling. Periods 1, 3, 6, 9 and 12
     * each pick their own charge string.
     */
    public void setPaidPeriod(BillingVM product) {

        if (annualLabel != null) {

            String text = "";

            BidiFormatter bidiFormatter = BidiFormatter.getInstance();

            // For example, a period of 3 formats charged_3_months with the wrapped whole price;
            // any other period makes annualLabel INVISIBLE and leaves text empty, so the label
            // keeps its old text.
            switch (product.getProductInfoDTO().getMonthPeriod()) {

                case 1:

                    try {
                        // unicodeWrap keeps the price's text direction inside the sentence; if
                        // formatting throws, the resource is formatted with the unwrapped price
                        // instead.
                        text = String.format(getResources().getString(R.string.charged_monthly), bidiFormatter.unicodeWrap(product.getFormattedWholePrice()));
                    } catch (Exception e) {
                        text = getResources().getString(R.string.charged_monthly, product.getFormattedWholePrice());
                    }

                    break;

                case 3:

                    try {
                        text = String.format(getResources().getString(R.string.charged_3_months), bidiFormatter.unicodeWrap(product.getFormattedWholePrice()));
                    } catch (Exception e) {
                        text = getResources().getString(R.string.charged_3_months, product.getFormattedWholePrice());
                    }

                    break;

                case 6:

                    try {
                        text = String.format(getResources().getString(R.string.charged_6_months), bidiFormatter.unicodeWrap(product.getFormattedWholePrice()));
                    } catch (Exception e) {
                        text = getResources().getString(R.string.charged_6_months, product.getFormattedWholePrice());
                    }

                    break;

                case 9:

                    try {
                        text = String.format(getResources().getString(R.string.charged_9_months), bidiFormatter.unicodeWrap(product.getFormattedWholePrice()));
                    } catch (Exception e) {
                        text = getResources().getString(R.string.charged_9_months, product.getFormattedWholePrice());
                    }

                    break;

                case 12:

                    try {
                        text = String.format(getResources().getString(R.string.charged_12_months), bidiFormatter.unicodeWrap(product.getFormattedWholePrice()));
                    } catch (Exception e) {
                        text = getResources().getString(R.string.charged_12_months, product.getFormattedWholePrice());
                    }

                    break;

                default:
                    annualLabel.setVisibility(INVISIBLE);
            }

            // The Roboto-Bold typeface is loaded from assets each time a charge line is built.
            if (!text.isEmpty()) {
                Typeface robotoBold = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Roboto-Bold.ttf");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                // A null result means the price was not located, so the text is set without spans;
                // otherwise the spans cover the price's length from that index.
                Integer boldFrom = UiUtils.findTargetTextStartIndexForSpannable(product.getFormattedWholePrice(), text);

                if (boldFrom != null) {
                    // The price is dark only on the highlighted card while a best deal exists,
                    // matching restyleHighlightedCard's palette; otherwise it is gold.
                    boolean isHighlighted = salesFlowManager.getBestDealProduct() != null && position == HIGHLIGHTED_CARD_POSITION;

                    // Bold and recolor the whole price inside the charge text
                    spannableStringBuilder.setSpan(new CustomTypefaceSpan("", robotoBold),
                            boldFrom, boldFrom + product.getFormattedWholePrice().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(isHighlighted ? R.color.ux_extra_dark_text_color : R.color.goldColor)),
                            boldFrom, boldFrom + product.getFormattedWholePrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                annualLabel.setText(spannableStringBuilder);
            }
        }
    }
}
