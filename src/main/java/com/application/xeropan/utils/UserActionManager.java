package com.application.xeropan.utils;

import android.util.Log;

import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports the user's actions to the server and copies the user's server-side options into the
 * local Settings.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserActionManager {

    private static final String TAG = UserActionManager.class.getSimpleName();

    /**
     * Server option names that have a local copy in Settings.
     */
    static final String OPTION_RATING_COMPLETE = "rating_complete";
    static final String OPTION_FIRST_FREE_MINI_GRAMMAR_SHOWED = "first_free_mini_grammar_showed";
    static final String OPTION_CLASSROOM_INTEREST_CHOOSER_SHOWN = "classroom_interest_chooser_shown";

    @App
    XeropanApplication app;

    @Bean
    WebServerService webServerService;

    /**
     * Sends the action with the current time. value is logged with it (the caller passes the
     * user's virtual cash). The answer is not stored: a failure only goes to the log.
     */
    public void sendUserAction(final UserActionType actionType, final int value) {
        webServerService.sendUserAction(actionType, System.currentTimeMillis() / 1000L, new Callback<UserDTO>() {
            @Override
            public void success(UserDTO userDTO, Response response) {
                Log.d(TAG, "User action sent: " + actionType + " (" + value + ")");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "User action failed: " + actionType + " (" + value + ")");
            }
        });
    }

    /**
     * Loads the given user's options and keeps the flags the app also reads locally (rating done,
     * free mini grammar used, classroom topic chooser seen). Options the server does not send
     * leave the local values as they are. Does nothing for a missing or invalid user.
     */
    public void updateLocalSettings(UserDTO user) {
        if (user == null || !user.isValid()) {
            return;
        }
        webServerService.getSettings(new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO options, Response response) {
                if (options == null) {
                    return;
                }
                Settings settings = app.getSettings();
                if (options.contains(OPTION_RATING_COMPLETE)) {
                    settings.setRatingCompleted(options.getValue(OPTION_RATING_COMPLETE));
                }
                if (options.contains(OPTION_FIRST_FREE_MINI_GRAMMAR_SHOWED)) {
                    settings.setFirstFreeMiniGrammarShowed(options.getValue(OPTION_FIRST_FREE_MINI_GRAMMAR_SHOWED));
                }
                if (options.contains(OPTION_CLASSROOM_INTEREST_CHOOSER_SHOWN)) {
                    settings.setClassroomInterestChooserShown(options.getValue(OPTION_CLASSROOM_INTEREST_CHOOSER_SHOWN));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Loading the user's options failed");
            }
        });
    }
}
