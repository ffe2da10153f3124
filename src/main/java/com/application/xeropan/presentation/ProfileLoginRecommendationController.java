package com.application.xeropan.presentation;

/**
 * A screen that shows a login recommendation (the embedded login panel) and is told how the login
 * goes.
 */
public interface ProfileLoginRecommendationController {

    /**
     * Hears when the closing animation of the recommendation has finished.
     */
    interface LoginAnimationListener {
        void onAnimationEnd();
    }

    void closeLoginRecommendation(LoginAnimationListener listener);

    void loginFailed();

    void userLoggedIn();
}
