package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.interfaces.ProBannerVisibilityListener;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The PRO banner on top of the library. A tap opens the shop. While the free lesson time is used
 * up, it shows the time left until the free lessons restart instead of its offer text.
 */
@EViewGroup(R.layout.view_pro_banner)
public class ProBannerView extends FrameLayout {

    public enum VisibilityState {
        VISIBLE,
        NOT_VISIBLE
    }

    private static final int ANIM_TIME = 300;

    @ViewById
    protected View proBannerRoot;
    @ViewById
    protected TextView proBannerTitle;
    @ViewById
    protected TextView proBannerTimer;

    private XActivity activity;
    private VisibilityState visibilityState = VisibilityState.NOT_VISIBLE;
    private boolean boundAsLessonLimitTimer;
    private boolean lessonTimerOutAnimRunning;
    private ProBannerVisibilityListener proBannerVisibilityListener;

    public ProBannerView(Context context) {
        super(context);
    }

    public ProBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The banner stays hidden until a bind asks for it.
     */
    @AfterViews
    protected void init() {
        setVisibility(GONE);
    }

    /**
     * Shows or hides the banner. A banner bound as the lesson time limit stays visible until the
     * timer's out-animation ends.
     */
    public void bind(XActivity activity, VisibilityState visibilityState) {
        this.activity = activity;
        this.visibilityState = visibilityState;
        if (boundAsLessonLimitTimer || lessonTimerOutAnimRunning) {
            return;
        }
        boolean visible = visibilityState == VisibilityState.VISIBLE;
        if (visible && getVisibility() != View.VISIBLE) {
            try {
                AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.PRO_BANNER_APPEARS);
            } catch (Exception ignored) {
            }
        }
        showBanner(visible);
    }

    /**
     * Binds again with the last state, for example when the screen comes back.
     */
    public void restart(XActivity activity) {
        if (boundAsLessonLimitTimer && proBannerTimer != null) {
            proBannerTimer.setAlpha(1f);
        }
        if (!boundAsLessonLimitTimer && lessonTimerOutAnimRunning) {
            lessonTimerOutAnimRunning = false;
            if (proBannerTimer != null && proBannerTitle != null) {
                proBannerTimer.setVisibility(GONE);
                proBannerTitle.setVisibility(VISIBLE);
            }
        }
        bind(activity, visibilityState);
    }

    /**
     * Stops a running timer fade while the screen is not shown; restart() binds again.
     */
    public void pause() {
        if (proBannerTimer != null) {
            proBannerTimer.animate().cancel();
        }
    }

    public boolean isBoundAsLessonLimitTimer() {
        return boundAsLessonLimitTimer;
    }

    /**
     * Switches to the timer look and shows the banner.
     */
    public void startLessonTimerInAnim() {
        boundAsLessonLimitTimer = true;
        pause();
        lessonTimerOutAnimRunning = false;
        if (proBannerTitle != null && proBannerTimer != null) {
            proBannerTitle.setVisibility(GONE);
            proBannerTimer.setAlpha(0f);
            proBannerTimer.setVisibility(VISIBLE);
            proBannerTimer.animate().alpha(1f).setDuration(ANIM_TIME).start();
        }
        showBanner(true);
    }

    /**
     * Leaves the timer look; the banner then shows as its last bind asked.
     */
    public void startLessonTimerOutAnim() {
        boundAsLessonLimitTimer = false;
        if (proBannerTitle != null && proBannerTimer != null) {
            lessonTimerOutAnimRunning = true;
            proBannerTimer.animate().alpha(0f).setDuration(ANIM_TIME).withEndAction(() -> {
                lessonTimerOutAnimRunning = false;
                if (proBannerTimer != null && proBannerTitle != null) {
                    proBannerTimer.setVisibility(GONE);
                    proBannerTitle.setVisibility(VISIBLE);
                }
                bind(activity, visibilityState);
            }).start();
        } else {
            bind(activity, visibilityState);
        }
    }

    public void setRemainingTimeUntilSessionRestart(String remainingTime) {
        if (proBannerTimer != null) {
            proBannerTimer.setText(getResources().getString(R.string.pro_banner_timer_text, remainingTime));
        }
    }

    public void setProBannerVisibilityListener(ProBannerVisibilityListener proBannerVisibilityListener) {
        this.proBannerVisibilityListener = proBannerVisibilityListener;
    }

    @Click(R.id.proBannerRoot)
    protected void onBannerClick() {
        try {
            AnalyticsManager_.getInstance_(getContext()).trackEvent(boundAsLessonLimitTimer ? AnalyticsManager.CTAEvent.PRO_BANNER_TIMER : AnalyticsManager.CTAEvent.PRO_BANNER);
        } catch (Exception ignored) {
        }
        if (activity != null && !activity.isFinishing()) {
            activity.showShop();
        }
    }

    private void showBanner(boolean visible) {
        int newVisibility = visible ? VISIBLE : GONE;
        if (getVisibility() != newVisibility) {
            setVisibility(newVisibility);
            if (proBannerVisibilityListener != null) {
                proBannerVisibilityListener.onVisibilityChange(visible);
            }
        }
    }
}
