/*
 * Runs the ad break as one chain of calls. init prepares the views and starts the subscription
 * component, then initializeAdvertisement asks the ad service through a promise that is resolved
 * with true or false. onNativeAdLoadFinished picks the native ad view or the own promotion, and
 * both paths end in startAnimation, which fades the chosen view in and starts a timer of
 * COUNTDOWN_MILLIS. onTimerComplete then opens the exits. Two fields are shared along the way:
 * nativeAd, set by the loader, read when showing and destroyed with the screen; and closable,
 * false until the countdown ends. Every exit the screen makes itself goes through closeScreen.
 */
package com.application.xeropan;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.fragments.UxShopFragment;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.models.dto.AdvertisementDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.shop.helper.CtaTitleHelper;
import com.application.xeropan.shop.helper.SubscriptionTrackingHelper;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.logic.SubscriptionComponent;
import com.application.xeropan.shop.logic.SubscriptionManagerAdapter;
import com.application.xeropan.shop.model.BillingVM;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.UxProfileImage;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * The ad break: a native ad from the ad service, or when none comes, the app's own PRO promotion
 * with the user's picture. A countdown runs first; then the close hint (its "close" part closes
 * the screen) and, for users who are not PRO, the PRO button appear. Tapping the promotion or the
 * PRO button closes the screen asking for the shop: the result intent carries GOTO_SHOP_EXTRA.
 * runOutTimeAdvertisement shows the variant for a user whose free lesson time ran out.
 */
@EActivity(R.layout.activity_advertisement)
public class AdvertisementActivity extends XActivity {

    /**
     * What the screen shows: the ad service's native ad or the own promotion.
     */
    public enum AdvertisementType {
        /**
         * Chosen when the loader delivered an ad; startAnimation then fades in googleAdContainer.
         */
        NATIVE_AD,
        /**
         * Chosen when no ad came; startAnimation then fades in selfAdvertisementView instead.
         */
        SELF_PROMOTION
    }

    /**
     * Key of the boolean in the result intent: true after a tap on the promotion or the PRO
     * button, false after the hint's link or Back.
     */
    public static final String GOTO_SHOP_EXTRA = "gotoShop";
    /**
     * The ad service's sample native ad unit.
     */
    static final String NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
    /**
     * Countdown length in milliseconds. It is also used as the progress bar's maximum and starting
     * value, so the bar begins full: 5000 of 5000.
     */
    static final int COUNTDOWN_MILLIS = 5000;
    /**
     * Fade-in time in milliseconds, shared by the ad, the close hint and the PRO button.
     */
    private static final int FADE_IN_DURATION = 300;

    /**
     * Started in init with an adapter that overrides nothing, and cleared in onDestroy.
     * showProButton hands it to ctaTitleHelper to find the best offer, so it must already be
     * started by then.
     */
    @Bean
    SubscriptionComponent baseSubscriptionComponent;
    /**
     * Consulted in onTimerComplete to decide whether the PRO button appears at all.
     */
    @Bean
    SalesFlowManager salesFlowManager;
    /**
     * Looks up the best offer whose title replaces the PRO button's fixed label.
     */
    @Bean
    CtaTitleHelper ctaTitleHelper;

    @Extra
    AdvertisementDTO advertisement;
    /**
     * Title for the title bar; when it is null, the default advertisement title string is used
     * instead.
     */
    @Extra
    String title;
    /**
     * When true, the run-out header is shown together with runOutAdvertisementContainer. When
     * false, the ordinary header is shown and the container is hidden.
     */
    @Extra
    boolean runOutTimeAdvertisement;

    TitleBar titleBar;
    @ViewById
    RelativeLayout root;
    @ViewById
    ButtonView proButton;
    @ViewById
    TextView headerText;
    @ViewById
    TextView closeHint;
    @ViewById
    CardView selfAdvertisementView;
    @ViewById
    TextView advertisementTitle;
    @ViewById
    TextView advertisementDescription;
    @ViewById
    CircularProgressView progressBar;
    @ViewById
    LinearLayout advertisementTextContainer;
    @ViewById
    RoundedImageView advertisementBg;
    @ViewById
    FrameLayout googleAdContainer;
    @ViewById
    UxProfileImage selfUserImage;
    @ViewById
    ImageView crownImage;
    @ViewById
    ConstraintLayout runOutAdvertisementContainer;

    /**
     * Set by the loader's success listener before the promise resolves, so onNativeAdLoadFinished
     * can read it. It stays null when no ad loaded.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Back closes the screen only once the countdown is over.
     */
    private boolean closable;

    @AfterViews
    void init() {
        titleBar.init(this, title != null ? title : getString(R.string.advertisement_title));
        titleBar.hideCoin();
        headerText.setText(runOutTimeAdvertisement ? R.string.advertisement_run_out_header : R.string.advertisement_header);
        runOutAdvertisementContainer.setVisibility(runOutTimeAdvertisement ? View.VISIBLE : View.GONE);
        // The hint's clickable part reaches onCloseHintClick through this callback. The hint and
        // the PRO button then start invisible and appear only in onTimerComplete.
        bindCloseHint(new AdvertisementCloseHintCallback(this));
        closeHint.setVisibility(View.INVISIBLE);
        proButton.setVisibility(View.INVISIBLE);
        // Counted on each opening of the screen, before the ad is even requested, so a failed load
        // still counts.
        app.getSettings().increaseAdCount();
        // The component must be initialised here, long before showProButton passes it on to the
        // offer lookup.
        baseSubscriptionComponent.initComponent(new SubscriptionManagerAdapter() {
        }, SubscriptionTrackingHelper.PurchaseType.SHOP, this);
        initializeAdvertisement();
    }

    @Override
    protected void onDestroy() {
        // Both resources are released before the activity goes away. nativeAd is null when no ad
        // loaded, hence the check.
        baseSubscriptionComponent.clear();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * "Close" inside the hint is the tappable part.
     */
    private void bindCloseHint(final ClickableStringCallback callback) {
        String hint = getString(R.string.advertisement_close_hint);
        String close = getString(R.string.advertisement_close_hint_clickable);
        SpannableString text = new SpannableString(hint);
        // If the clickable word is missing from the hint, for example in a translation that words
        // it differently, no span is set and the hint shows without a link.
        int start = hint.indexOf(close);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    callback.execute();
                }
            }, start, start + close.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        closeHint.setText(text);
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        closeHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Asks the ad service for a native ad; the answer (loaded or not) goes to onNativeAdLoadFinished.
     */
    @UiThread
    protected void initializeAdvertisement() {
        // The spinner stays indeterminate while the ad loads; startAnimation later turns it into
        // the countdown bar.
        progressBar.setIndeterminate(true);
        progressBar.startAnimation();
        // Both listeners resolve the promise and neither rejects it, so a done callback alone
        // receives every outcome.
        loadNativeAd().done(new AdvertisementNativeAdLoadCallback(this));
    }

    private Promise<Object, Object, Object> loadNativeAd() {
        // Resolved with true by the loaded listener or false by the failure listener.
        final Deferred<Object, Object, Object> deferred = new DeferredObject<>();
        AdLoader adLoader = new AdLoader.Builder(this, NATIVE_AD_UNIT_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Stored before resolving so that the done callback finds the ad.
                        nativeAd = ad;
                        deferred.resolve(true);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load counts as a normal result: false leads to the own
                        // promotion rather than an error.
                        deferred.resolve(false);
                    }
                })
                .build();
        // The request is asynchronous; the listeners fire later, after this method has returned
        // the promise.
        adLoader.loadAd(new AdRequest.Builder().build());
        return deferred.promise();
    }

    void onNativeAdLoadFinished(Boolean loaded) {
        // Both checks are needed: true with a null ad, or a null result passed through the
        // callback's cast, falls back to the promotion.
        if (Boolean.TRUE.equals(loaded) && nativeAd != null) {
            showNativeAd();
        } else {
            showFallbackAdsAsDefault();
        }
    }

    private void showNativeAd() {
        // Inflated with the container as parent, for its layout parameters, but not attached yet;
        // it is added below, after the old children are removed.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.view_native_advertisement, googleAdContainer, false);
        TextView headline = adView.findViewById(R.id.nativeAdHeadline);
        TextView body = adView.findViewById(R.id.nativeAdBody);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        // The headline and body views are registered with the ad view before setNativeAd binds the
        // ad to it.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setNativeAd(nativeAd);
        // Clearing the container first keeps at most one ad view in it.
        googleAdContainer.removeAllViews();
        googleAdContainer.addView(adView);
        startAnimation(AdvertisementType.NATIVE_AD, adView);
    }

    /**
     * No ad from the ad service: the own PRO promotion with the user's picture.
     */
    @UiThread
    protected void showFallbackAdsAsDefault() {
        UserDTO user = app.getCurrentUser();
        // With no current user, a null picture address is passed to the profile image.
        selfUserImage.bind(user != null ? user.getProfileImageUrl() : null);
        advertisementTitle.setText(R.string.advertisement_self_title);
        advertisementDescription.setText(R.string.advertisement_self_description);
        // The promotion has no ad view, so null is passed.
        startAnimation(AdvertisementType.SELF_PROMOTION, null);
    }

    /**
     * Fades the ad in and starts the countdown.
     */
    @UiThread
    protected void startAnimation(AdvertisementType advertisementType, UnifiedNativeAdView adView) {
        // Only the chosen view is faded in; the other one is left as the layout set it.
        View shown = advertisementType == AdvertisementType.NATIVE_AD ? googleAdContainer : selfAdvertisementView;
        AnimationHelper.alphaFadeInAnimation(shown, FADE_IN_DURATION);
        progressBar.stopAnimation();
        progressBar.setIndeterminate(false);
        progressBar.setMaxProgress(COUNTDOWN_MILLIS);
        progressBar.setProgress(COUNTDOWN_MILLIS);
        // The countdown starts only once an ad or the promotion is visible, so the wait never
        // includes loading time.
        RunTask.statTask(COUNTDOWN_MILLIS, new AdvertisementTimerCallback(this));
    }

    /**
     * The countdown is over: the screen can be closed.
     */
    void onTimerComplete() {
        // From here on, Back closes the screen.
        closable = true;
        progressBar.setVisibility(View.GONE);
        AnimationHelper.alphaFadeInAnimation(closeHint, FADE_IN_DURATION);
        // PRO users get only the close hint.
        if (!salesFlowManager.isUserPro()) {
            showProButton();
        }
    }

    /**
     * The PRO button, titled with the best offer's price once the shop knows it.
     */
    @UiThread
    protected void showProButton() {
        // The button first shows a fixed label. Tapping it closes with gotoShop true, just like
        // tapping the promotion.
        proButton.bind(getString(R.string.advertisement_pro_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen(true);
            }
        });
        AnimationHelper.alphaFadeInAnimation(proButton, FADE_IN_DURATION);
        // The title arrives through a callback that may run off the main thread, so setting it is
        // posted with runOnUiThread.
        ctaTitleHelper.provideBestDealProductForCTA(this, baseSubscriptionComponent, new UxShopFragment.CtaTitleCallback() {
            @Override
            public void ctaTitleReady(BillingVM product, final String ctaTitle, boolean onTrialBestDeal) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proButton.setTitle(ctaTitle);
                    }
                });
            }

            @Override
            public void onFail(String dollarPrice, boolean alwaysDollarPriceToPopup) {
            }
        });
    }

    @Click(R.id.selfAdvertisementView)
    void onAdvertisementViewClick() {
        // A tap on the own promotion counts as asking for the shop.
        closeScreen(true);
    }

    void onCloseHintClick() {
        // The hint's link closes without asking for the shop.
        closeScreen(false);
    }

    @Override
    public void onBackPressed() {
        // Before the countdown ends, Back is ignored completely, because super is never called.
        if (closable) {
            closeScreen(false);
        }
    }

    @UiThread
    protected void closeScreen(boolean gotoShop) {
        // The result code is always RESULT_OK; the caller tells the exits apart by
        // GOTO_SHOP_EXTRA.
        setResult(RESULT_OK, new Intent().putExtra(GOTO_SHOP_EXTRA, gotoShop));
        finish();
    }
}
