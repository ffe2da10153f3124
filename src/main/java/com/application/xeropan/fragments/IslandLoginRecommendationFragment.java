package com.application.xeropan.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.game.GameActivity;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Banner at the top of the island asking a user without a Facebook or Google account to log in,
 * so the progress is kept. Its button opens the login page over the hub.
 */
@EFragment(R.layout.fragment_island_login_recommendation)
public class IslandLoginRecommendationFragment extends XFragment {

    private static final int FADE_DURATION = 300;

    @ViewById
    LinearLayout loginRecommendationRoot;
    @ViewById
    TextView loginRecommendationButton;

    @AfterViews
    void init() {
        loginRecommendationRoot.setVisibility(View.GONE);
        loginRecommendationButton.setOnClickListener(v -> {
            if (getActivity() instanceof GameActivity) {
                ((GameActivity) getActivity()).showLogin();
            }
        });
    }

    public void openContainer() {
        if (loginRecommendationRoot == null || loginRecommendationRoot.getVisibility() == View.VISIBLE) {
            return;
        }
        loginRecommendationRoot.setAlpha(0f);
        loginRecommendationRoot.setVisibility(View.VISIBLE);
        loginRecommendationRoot.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    /**
     * endListener (may be null) runs once the banner is hidden, also when it already was.
     */
    public void closeContainer(final SimpleSuccessCallback endListener) {
        if (loginRecommendationRoot == null || loginRecommendationRoot.getVisibility() != View.VISIBLE) {
            if (endListener != null) {
                endListener.success();
            }
            return;
        }
        AnimationHelper.alphaFadeOutAnimation(loginRecommendationRoot, FADE_DURATION, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (loginRecommendationRoot != null) {
                    loginRecommendationRoot.setVisibility(View.GONE);
                }
                if (endListener != null) {
                    endListener.success();
                }
            }
        });
    }
}
