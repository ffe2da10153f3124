package com.application.xeropan.android;

import android.content.Context;
import android.text.TextUtils;

import com.application.xeropan.chat.model.ChatBotSpeed;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.Goal;
import com.application.xeropan.modules.tooltip.TooltipType;
import com.application.xeropan.push.PushNotification;
import com.application.xeropan.utils.ChosenLevelWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dozen.dpreference.DPreference;

/**
 * Named accessors over one dPreference field. Each getter passes its key plus a literal second
 * argument. Most flags pass false, but a few pass true: animations, notifications, sounds,
 * practice reminder, follower notifications, test motivation, need lesson intro, on-boarding pro
 * offer, slow sound play and the thematic prof tutorial. Keep that argument in mind when adding or
 * changing one.
 */
public class Settings {

    public static final int NO_LEVEL = -1;

    /**
     * These string values are the keys. The value, not the Java constant name, identifies an
     * entry. Changing a value points the accessors at a different key than earlier writes used, so
     * keep spellings as they stand, odd ones included.
     */
    private static final String SETTINGS_EMAIL = "settings_email";
    private static final String SETTINGS_FACEBOOK_TOKEN = "settings_facebook_token";
    public static final String SETTINGS_FACEBOOK_SHARE = "settings_facebook_share";
    private static final String SETTINGS_ACCESS_TOKEN = "settings_access_token";
    private static final String SETTINGS_GCM_TOKEN = "settings_gcm_token";
    private static final String SETTINGS_ANIMATIONS = "settings_animations";
    private static final String SETTINGS_NOTIFICATIONS = "settings_notifications";
    private static final String SETTINGS_LESSON_SOUNDS = "settings_lesson_sounds";
    private static final String SETTINGS_ISLAND_SOUNDS = "settings_Island_sounds";
    public static final String SETTINGS_NOTIFICATION_OTHER = "other";
    public static final String SETTINGS_NOTIFICATION_STUDY_GROUP = "study_group";
    public static final String SETTINGS_NOTIFICATION_WEEKEND = "weekend";
    private static final String INVITATION_TOKEN = "invitation_token";
    public static final String CHOSEN_LEVEL = "chosen_level";
    public static final String CHOSEN_GOAL = "chosen_goal";
    public static final String DEEPLINK_INVITATION_CODE = "deeplink_invitation_code";
    public static final String CURRENT_TUTORIAL = "current_tutorial";
    public static final String TUTORIAL_FLOW_END = "tutorial_flow_end";
    public static final String SETTINGS_SURVEY_COMPLETED = "survey_complete";
    public static final String SETTINGS_RATING_COMPLETED = "rating_complete";
    public static final String SETTINGS_JOIN_BETA_TESTER_COMPLETED = "join_beta_tester_complete";
    public static final String SETTINGS_FACEBOOK_CONTACTS_FETCHED = "facebook_contacts_fetched";
    public static final String SETTINGS_GOOGLE_CONTACTS_FETCHED = "google_contacts_fetched";
    public static final String SETTINGS_PRACTICE_REMINDER = "practice_reminder";
    public static final String FOLLOWER_NOTIFICATIONS_ENABLED = "follower_notifications_enabled";
    public static final String FIRST_WRONG_ANSWER_MOTIVATION_SHOWN = "first_wrong_answer_motivation_shown";
    public static final String EXPRESSION_CARD_ONBOARDING_COUNTER = "expression_card_onboarding_counter";
    public static final String TEST_MOTIVATION_ENABLED = "motivation_enabled";
    public static final String TEST_TYPE_12_COUNTER = "test_type_12_counter";
    public static final String LANGUAGE = "language";
    private static final String CLASSROOM_CODE = "classroom_code";
    public static final String CLASSROOM_TO_JOIN_AUTOMATICALLY = "classroom_to_join";
    public static final String ON_BOARDING_PRO_OFFER_SHOWN = "on_boarding_pro_offer_shown";
    private static final String IS_EU_COUNTRY = "is_eu_country";
    public static final String NEED_TO_SEND_CHARGED_ALERT = "need_to_send_charged_alert";
    public static final String CLASSROOM_INTEREST_CHOOSER_SHOWN = "classroom_interest_chooser_shown";
    public static final String TIME_IN_APP = "time_in_app";
    private static final String TIME_IN_LESSONS = "time_in_lessons";
    private static final String TIME_IN_LESSONS_START_TIMESTAMP = "time_in_lessons_start_timestamp";

    public static final String INTRO_2_4_SHOWN = "intro_2_4_shown";
    public static final String INTRO_3_0_SHOWN = "intro_3_0_shown";
    public static final String INTRO_4_0_SHOWN = "intro_4_0_shown";
    public static final String INTRO_4_0_PRONUNCIATION_SHOWN = "intro_4_0_pronunciation_shown";
    public static final String STREAK_FLAMES = "streak_flames";
    public static final String LAST_VISITED_ISLAND = "last_visited_island_id";
    public static final String DRAG_N_DROP_LETTER_TEST_CURSOR_SHOWED = "drag_n_drop_letter_test_cursor_showed";
    public static final String EXPRESSION_FAVOURITE_ONBOARDING_DONE = "expression_favourite_onboarding_done";
    private static final String PUSH_NOTIFICATIONS = "push_notifications";
    private static final String CHAT_PUSHES = "chat_pushes";
    public static final String FIRST_FREE_MINI_GRAMMAR_SHOWED = "first_free_mini_grammar_showed";
    public static final String GRAMMAR_LESSON_INTRO_SHOWN = "grammar_lesson_intro_shown";
    public static final String EXPRESSION_LEARNER_LESSON_INTRO_SHOWN = "expression_learner_intro_shown";
    public static final String NEED_LESSON_INTRO = "need_lesson_intro";
    public static final String TUTORIAL_EXPRESSION_COMPLETED = "tutorial_expression_completed";
    public static final String DAILY_ENGLISH_LESSON_INTRO_SHOWN = "daily_english_lesson_intro_shown";
    public static final String PRONUNCIATION_LESSON_INTRO_SHOWN = "pronuncation_lesson_intro_shown";
    public static final String CHECKPOINT_LESSON_INTRO_SHOWN = "checkpoint_lesson_intro_shown";
    public static final String VIDEO_LESSON_INTRO_SHOWN = "video_lesson_intro_shown";
    public static final String AUDIO_LESSON_INTRO_SHOWN = "audio_lesson_intro_shown";
    public static final String BONUS_LESSON_INTRO_SHOWN = "bonus_lesson_intro_shown";
    public static final String GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN = "grammar_lesson_no_content_intro_shown";
    public static final String FIRST_TIME_ISLAND_ANALYTICS_SENT = "first_time_island_analytics_sent";
    public static final String OPTION_ADAPTIVE_TESTING_ENABLED = "optional_adaptive_testing_enabled";
    public static final String OPTION_ADAPTIVE_TESTING_REQUESTED_FIRST_TIME = "optional_adaptive_testing_requested_first_time";
    public static final String OPTION_ADAPTIVE_TESTING_REQUESTED_SECOND_TIME = "optional_adaptive_testing_requested_second_time";
    private static final String DAILY_TASK_IS_SHOWED_WHEN_APP_OPENED = "daily_task_is_showed_when_app_opened";
    public static final String TUTORIAL_MENU_COMPLETED = "tutorial_menu_completed";
    public static final String CONTENT_ACTIVITY_RUNNING = "content_activity_running";
    public static final String TRANSLATION_TOOLTIP_SHOWN = "translation_tooltip_shown";
    public static final String FIRST_COMIC_SEEN = "first_comic_seen";
    /**
     * The trailing underscore is part of the key string, and the accessors below use it unchanged.
     */
    public static final String FORCE_REDOWNLOAD_MAPS = "force_redownload_maps_";
    public static final String IS_2_4_USER = "is_2_4_user";
    public static final String NOTIFICATION_BADGE_COUNT = "notification_badge_count";
    public static final String LAST_RESOLVED_LESSON_RESULT = "last_resolved_lesson_result";
    public static final String LAST_RESOLVED_LESSON_ID = "last_resolved_lesson_id";
    public static final String USER_LIKED_ON_FACEBOOK = "facebook_liked";
    public static final String USER_FOLLOWED_TWITTER = "twitter_followed";
    public static final String WELCOME_TUTORIAL_DONE = "welcome_tutorial_done";
    public static final String TOO_EASY_NOTIFICATION = "too_easy_notification";
    public static final String NEEDS_TO_JOIN_TO_A_CLASS = "needs_to_join_to_a_class";
    private static final String IS_PUSH_RECEIVED = "is_push_received";
    public static final String TUTORIAL_LEVEL_JUMP_COMPLETED = "tutorial_level_jump_completed";
    public static final String TUTORIAL_ISLAND_COMPLETED = "tutorial_island_completed";
    public static final String TUTORIAL_PROFILE_COMPLETED = "tutorial_profile_completed";
    public static final String SLOW_SOUND_PLAY_ENABLED = "slow_sound_play_enabled";
    private static final String LESSON_TIMER_SESSION_STARTED = "lesson_timer_session_started";
    public static final String OPTION_IN_MARKETING = "opt_in_marketing";
    public static final String OPTION_IN_SYSTEM = "opt_in_system";
    public static final String TEACHBOT_EXPRESSION_LEARNER_LESSON_INTRO_SHOWN = "teachbot_expression_learner_intro_shown";
    public static final String TEACHBOT_LESSON_INTRO_SHOWN = "teachbot_lesson_intro_shown";
    public static final String TIMER_FLOATING_TUTORIAL_SHOWN = "timer_floating_tutorial_shown";
    public static final String FORCE_TAP_TO_FIRST_THEMATIC_SHOWN = "shown_ab_test_force_to_tap_on_the_first_thematics";
    /**
     * The value does not follow the snake_case pattern of the other keys. Keep it as is. Its
     * getter also passes true, unlike most tutorial flags.
     */
    public static final String TUTORIAL_THEMATIC_PROF_COMPLETED = "LessonListTutorial_didrun";
    public static final String CHOSEN_LEVEL_KEY_PROFESSIONAL_I = "chosen_level_PROFESSIONAL_I";
    public static final String CHOSEN_LEVEL_KEY_PROFESSIONAL_II = "chosen_level_PROFESSIONAL_II";
    public static final String CHOSEN_LEVEL_KEY_PROFESSIONAL_III = "chosen_level_PROFESSIONAL_III";
    public static final String CHOSEN_LEVEL_KEY_PROFESSIONAL_IV = "chosen_level_PROFESSIONAL_IV";
    public static final String CHOSEN_LEVEL_KEY_ADVANCED_I = "chosen_level_ADVANCED_I";
    public static final String CHOSEN_LEVEL_KEY_ADVANCED_II = "chosen_level_ADVANCED_II";
    public static final String CHOSEN_LEVEL_KEY_ADVANCED_III = "chosen_level_ADVANCED_III";
    public static final String CHOSEN_LEVEL_KEY_ADVANCED_IV = "chosen_level_ADVANCED_IV";
    public static final String CHOSEN_LEVEL_KEY_BEGINNER_I = "chosen_level_BEGINNER_I";
    public static final String CHOSEN_LEVEL_KEY_BEGINNER_II = "chosen_level_BEGINNER_II";
    public static final String CHOSEN_LEVEL_KEY_BEGINNER_III = "chosen_level_BEGINNER_III";
    public static final String CHOSEN_LEVEL_KEY_BEGINNER_IV = "chosen_level_BEGINNER_IV";

    // Chat bot
    public static final String CHAT_BOT_EVALUATION_OPENED = "chat_bot_evaluation_opened";
    public static final String CHAT_BOT_VOICE_RECOGNITION_TOOLTIP_ON_SCREEN = "chat_bot_voice_recognition_tooltip_on_screen";
    public static final String CHAT_BOT_VOICE_SPEED_TOOLTIP_ON_SCREEN = "chat_bot_voice_speed_tooltip_on_screen";
    public static final String CHAT_BOT_SPEED_OVERRIDE = "chat_bot_speed_override";
    public static final String CHAT_BOT_ONBOARDING_DONE = "chat_bot_onboarding_done";

    // Ads
    public static final String AD_COUNTER = "ad_counter";
    public static final String AD_EVALUATION_COUNTER = "ad_evaluation_counter";
    public static final String AD_SHOWING = "ad_showing";
    public static final String IS_FALLBACK = "is_fallback_needed";

    // User
    public static final String STUDENT = "student";
    public static final String USER = "user";

    private final DPreference dPreference;

    public Settings(Context context){
        dPreference = new DPreference(context, "default");
    }

    public boolean isShowAds() {
        return dPreference.getPrefBoolean(AD_SHOWING, false);
    }

    public void setAdShowing(boolean b) {
        dPreference.setPrefBoolean(AD_SHOWING, b);
    }

    /**
     * Writes 0, the same number getAdCount and increaseAdCount pass as their second argument, so
     * the next increment writes 1.
     */
    public void resetAdCount() {
        dPreference.setPrefInt(AD_COUNTER, 0);
    }

    public void resetAdEvaluationCount() {
        dPreference.setPrefInt(AD_EVALUATION_COUNTER, 0);
    }

    /**
     * Two separate calls: the current value is fetched with 0 as the second argument, then written
     * back plus one. At Integer.MAX_VALUE, the plus one wraps to Integer.MIN_VALUE.
     */
    public void increaseAdEvaluationCount() {
        dPreference.setPrefInt(AD_EVALUATION_COUNTER, dPreference.getPrefInt(AD_EVALUATION_COUNTER, 0) + 1);
    }

    /**
     * Same read-plus-one-then-write sequence as increaseAdEvaluationCount, on AD_COUNTER.
     */
    public void increaseAdCount() {
        dPreference.setPrefInt(AD_COUNTER, dPreference.getPrefInt(AD_COUNTER, 0) + 1);
    }

    public int getAdEvaluationCount() {
        return dPreference.getPrefInt(AD_EVALUATION_COUNTER, 0);
    }

    public int getAdCount() {
        return dPreference.getPrefInt(AD_COUNTER, 0);
    }

    public boolean isFallbackStored() {
        return dPreference.getPrefBoolean(IS_FALLBACK, false);
    }
    public void setIsFallbackStored(boolean isFallback) {
        dPreference.setPrefBoolean(IS_FALLBACK, isFallback);
    }

    /**
     * Passes "" as the second argument, where the token getters below pass null. Callers should
     * check emptiness for the email and null for the tokens.
     */
    public String getEmail() {
        return dPreference.getPrefString(SETTINGS_EMAIL, "");
    }

    public void setEmail(String email) {
        dPreference.setPrefString(SETTINGS_EMAIL, email);
    }

    public String getGcmToken() {
        return dPreference.getPrefString(SETTINGS_GCM_TOKEN, null);
    }

    public void setGcmToken(String gcmToken) {
        dPreference.setPrefString(SETTINGS_GCM_TOKEN, gcmToken);
    }

    public String getFacebookToken() {
        return dPreference.getPrefString(SETTINGS_FACEBOOK_TOKEN, null);
    }

    public void setFacebookToken(String facebookToken) {
        dPreference.setPrefString(SETTINGS_FACEBOOK_TOKEN, facebookToken);
    }

    public String getAccessToken() {
        return dPreference.getPrefString(SETTINGS_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        dPreference.setPrefString(SETTINGS_ACCESS_TOKEN, accessToken);
    }

    public boolean getAnimationsEnabled() {
        return dPreference.getPrefBoolean(SETTINGS_ANIMATIONS, true);
    }

    public void setAnimationsEnabled(boolean enabled) {
        dPreference.setPrefBoolean(SETTINGS_ANIMATIONS, enabled);
    }

    public boolean getNotificationsEnabled() {
        return dPreference.getPrefBoolean(SETTINGS_NOTIFICATIONS, true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        dPreference.setPrefBoolean(SETTINGS_NOTIFICATIONS, enabled);
    }

    public boolean getLessonSoundsEnabled() {
        return dPreference.getPrefBoolean(SETTINGS_LESSON_SOUNDS, true);
    }

    public void setLessonSoundsEnabled(boolean enabled) {
        dPreference.setPrefBoolean(SETTINGS_LESSON_SOUNDS, enabled);
    }

    public boolean getIslandSoundsEnabled() {
        return dPreference.getPrefBoolean(SETTINGS_ISLAND_SOUNDS, true);
    }

    public void setIslandSoundsEnabled(boolean enabled) {
        dPreference.setPrefBoolean(SETTINGS_ISLAND_SOUNDS, enabled);
    }

    public void setInvitationCode(String invitationCode) {
        dPreference.setPrefString(DEEPLINK_INVITATION_CODE, invitationCode);
    }

    public String getInvitationCode() {
        return dPreference.getPrefString(DEEPLINK_INVITATION_CODE, null);
    }

    public void setInvitationToken(String invitationToken) {
        dPreference.setPrefString(INVITATION_TOKEN, invitationToken);
    }

    public String getInvitationToken() {
        return dPreference.getPrefString(INVITATION_TOKEN, null);
    }

    public int getCurrentTutorial() {
        return dPreference.getPrefInt(CURRENT_TUTORIAL, 1);
    }

    public void setCurrentTutorial(int currentTutorial) {
        dPreference.setPrefInt(CURRENT_TUTORIAL, currentTutorial);
    }

    public boolean isTutorialFlowEnd() {
        return dPreference.getPrefBoolean(TUTORIAL_FLOW_END, false);
    }

    public void setTutorialFlowEnd(boolean tutorialFlowEnd) {
        dPreference.setPrefBoolean(TUTORIAL_FLOW_END, tutorialFlowEnd);
    }

    public boolean IsSurveyCompleted() {
        return dPreference.getPrefBoolean(SETTINGS_SURVEY_COMPLETED, false);
    }

    public void setSurveyCompleted(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_SURVEY_COMPLETED, completed);
    }

    public boolean IsRatingCompleted() {
        return dPreference.getPrefBoolean(SETTINGS_RATING_COMPLETED, false);
    }

    public void setRatingCompleted(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_RATING_COMPLETED, completed);
    }

    public boolean IsJoinBetaTesterCompleted() {
        return dPreference.getPrefBoolean(SETTINGS_JOIN_BETA_TESTER_COMPLETED, false);
    }

    public void setJoinBetaTesterCompleted(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_JOIN_BETA_TESTER_COMPLETED, completed);
    }

    /**
     * Returns an int, not a boolean, despite the is prefix. The -1 passed here is the only number
     * this class uses with it, and the setter accepts any int.
     */
    public int isPushReceived() {
        return dPreference.getPrefInt(IS_PUSH_RECEIVED, -1);
    }

    public void setIsPushReceived(int pushReceived) {
        dPreference.setPrefInt(IS_PUSH_RECEIVED, pushReceived);
    }

    public boolean isFacebookShareCompleted() {
        return dPreference.getPrefBoolean(SETTINGS_FACEBOOK_SHARE, false);
    }

    public void setFacebookShareCompleted(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_FACEBOOK_SHARE, completed);
    }

    public boolean isFacebookContactsFetched() {
        return dPreference.getPrefBoolean(SETTINGS_FACEBOOK_CONTACTS_FETCHED, false);
    }

    public void setFacebookContactsFetched(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_FACEBOOK_CONTACTS_FETCHED, completed);
    }

    public boolean isGoogleContactsFetched() {
        return dPreference.getPrefBoolean(SETTINGS_GOOGLE_CONTACTS_FETCHED, false);
    }
    public void setGoogleContactsFetched(boolean completed) {
        dPreference.setPrefBoolean(SETTINGS_GOOGLE_CONTACTS_FETCHED, completed);
    }

    public boolean getPracticeReminderEnabled() {
        return dPreference.getPrefBoolean(SETTINGS_PRACTICE_REMINDER, true);
    }

    public void setPracticeReminderEnabled(boolean enabled) {
        dPreference.setPrefBoolean(SETTINGS_PRACTICE_REMINDER, enabled);
    }

    /**
     * The CHOSEN_LEVEL entry may hold a value the int-typed call rejects with ClassCastException.
     * In that case the same key is read through the String-typed call and the text goes to
     * ChosenLevelWrapper.parseLevelFromStringToInt. The -1 on the first call equals NO_LEVEL, so
     * callers can compare the result with that constant.
     */
    public int getChosenLevel() {
        try {
            return dPreference.getPrefInt(CHOSEN_LEVEL, -1);
        } catch (ClassCastException e) {
            return ChosenLevelWrapper.parseLevelFromStringToInt(dPreference.getPrefString(CHOSEN_LEVEL, null));
        }
    }

    public boolean getFollowerNotificationEnabled() {
        return dPreference.getPrefBoolean(FOLLOWER_NOTIFICATIONS_ENABLED, true);
    }

    public void setFollowerNotificationEnabled(boolean followerNotificationEnabled) {
        dPreference.setPrefBoolean(FOLLOWER_NOTIFICATIONS_ENABLED, followerNotificationEnabled);
    }

    public void setChosenLevel(int level) {
        dPreference.setPrefInt(CHOSEN_LEVEL, level);
    }

    public int getChosenGoal() {
        return dPreference.getPrefInt(CHOSEN_GOAL, Goal.SKIP.getGoalValue());
    }


    public void setChosenGoal(int goal) {
        dPreference.setPrefInt(CHOSEN_GOAL, goal);
    }

    public boolean isFirstWrongAnswerMotivationShown() {
        return dPreference.getPrefBoolean(FIRST_WRONG_ANSWER_MOTIVATION_SHOWN, false);
    }

    public void setFirstWrongAnswerMotivationShown(boolean b) {
        dPreference.setPrefBoolean(FIRST_WRONG_ANSWER_MOTIVATION_SHOWN, b);
    }

    public int getExpressionCardOnboardingCount() {
        return dPreference.getPrefInt(EXPRESSION_CARD_ONBOARDING_COUNTER, 0);
    }

    /**
     * Same read-plus-one-then-write sequence, on EXPRESSION_CARD_ONBOARDING_COUNTER. 0 is the
     * starting point.
     */
    public void increaseExpressionCardOnboardingCount() {
        dPreference.setPrefInt(EXPRESSION_CARD_ONBOARDING_COUNTER, dPreference.getPrefInt(EXPRESSION_CARD_ONBOARDING_COUNTER, 0) + 1);
    }

    /**
     * Holds three states in an int. setTooEasyNotification writes only 1 or 0, and the -1 passed
     * here is neither, so callers can tell it apart from both.
     */
    public int getTooEasyNotification(){
        return dPreference.getPrefInt(TOO_EASY_NOTIFICATION, -1);
    }

    /**
     * Stores true as 1 and false as 0, so the getter can keep -1 as a third value.
     */
    public void setTooEasyNotification(boolean b){
        dPreference.setPrefInt(TOO_EASY_NOTIFICATION, b ? 1 : 0);
    }

    public boolean isNeedsToJoinClassAfterRestart(){
        return dPreference.getPrefBoolean(NEEDS_TO_JOIN_TO_A_CLASS, false);
    }

    public void setNeedsToJoinClassAfterRestart(boolean b){
        dPreference.setPrefBoolean(NEEDS_TO_JOIN_TO_A_CLASS, b);
    }

    public void set2_4User(boolean b) {
        dPreference.setPrefBoolean(IS_2_4_USER, b);
    }

    public boolean is2_4User(){
        return dPreference.getPrefBoolean(IS_2_4_USER, false);
    }

    public boolean is2_4IntroCompleted() {
        return dPreference.getPrefBoolean(INTRO_2_4_SHOWN, false);
    }

    public void set2_4IntroCompleted(boolean b) {
        dPreference.setPrefBoolean(INTRO_2_4_SHOWN, b);
    }

    public boolean is3_0IntroCompleted() {
        return dPreference.getPrefBoolean(INTRO_3_0_SHOWN, false);
    }

    public void set3_0IntroCompleted(boolean b) {
        dPreference.setPrefBoolean(INTRO_3_0_SHOWN, b);
    }

    public boolean is4_0IntroCompleted() {
        return dPreference.getPrefBoolean(INTRO_4_0_SHOWN, false);
    }

    public void set4_0IntroCompleted(boolean b) {
        dPreference.setPrefBoolean(INTRO_4_0_SHOWN, b);
    }

    public boolean is4_0_PronunciationShown() {
        return dPreference.getPrefBoolean(INTRO_4_0_PRONUNCIATION_SHOWN, false);
    }

    public void set4_0_PronunciationShown(boolean b) {
        dPreference.setPrefBoolean(INTRO_4_0_PRONUNCIATION_SHOWN, b);
    }

    public int getFlames() {
        return dPreference.getPrefInt(STREAK_FLAMES, 0);
    }

    public void setFlames(int flames) {
        dPreference.setPrefInt(STREAK_FLAMES, flames);
    }

    public int getLastVisitedIsland() {
        return dPreference.getPrefInt(LAST_VISITED_ISLAND, -1);
    }

    /**
     * Writes -1, the same number getLastVisitedIsland passes as its second argument, so a single
     * check against -1 covers both cases.
     */
    public void clearLastVisitedIsland() {
        dPreference.setPrefInt(LAST_VISITED_ISLAND, -1);
    }

    public void setLastVisitedIsland(int id) {
        dPreference.setPrefInt(LAST_VISITED_ISLAND, id);
    }

    public boolean getDailyTaskIsShowedWhenAppOpened(){ return dPreference.getPrefBoolean(DAILY_TASK_IS_SHOWED_WHEN_APP_OPENED, false);}

    public void setDailyTaskIsShowedWhenAppOpened(boolean bool) {
        dPreference.setPrefBoolean(DAILY_TASK_IS_SHOWED_WHEN_APP_OPENED, bool);
    }

    public boolean getDragNDropLetterTestCursorShowed() {
        return dPreference.getPrefBoolean(DRAG_N_DROP_LETTER_TEST_CURSOR_SHOWED, false);
    }

    public void setDragNDropLetterTestCursorShowed(boolean ok) {
        dPreference.setPrefBoolean(DRAG_N_DROP_LETTER_TEST_CURSOR_SHOWED, ok);
    }

    public boolean isExpressionFavouriteOnboardingDone() {
        return dPreference.getPrefBoolean(EXPRESSION_FAVOURITE_ONBOARDING_DONE, false);
    }

    public void setExpressionFavouriteOnboardingDone(boolean ok) {
        dPreference.setPrefBoolean(EXPRESSION_FAVOURITE_ONBOARDING_DONE,ok);
    }

    /**
     * Returns null when the call yields null. A non-null string must match a ChatBotSpeed constant
     * name, or valueOf throws IllegalArgumentException, which is not caught here. Renaming a
     * constant therefore affects names already written by setChatbotSpeedOverride.
     */
    public ChatBotSpeed getChatbotSpeedOverride() {
        String s = dPreference.getPrefString(CHAT_BOT_SPEED_OVERRIDE, null);
        if(s!= null){
            return ChatBotSpeed.valueOf(s);
        }
        return null;
    }

    /**
     * chatBotSpeed must be non-null, because name() on null throws NullPointerException before
     * anything is written.
     */
    public void setChatbotSpeedOverride(ChatBotSpeed chatBotSpeed) {
        dPreference.setPrefString(CHAT_BOT_SPEED_OVERRIDE, chatBotSpeed.name());
    }

    public boolean isChatBotOnboardingDone() {
        return dPreference.getPrefBoolean(CHAT_BOT_ONBOARDING_DONE, false);
    }

    public void setChatBotOnboardingDone(boolean ok) {
        dPreference.setPrefBoolean(CHAT_BOT_ONBOARDING_DONE, ok);
    }

    public boolean isTestMotivationEnabled() {
        return dPreference.getPrefBoolean(TEST_MOTIVATION_ENABLED, true);
    }
    public void setTestMotivationEnabled(boolean ok) {
        dPreference.setPrefBoolean(TEST_MOTIVATION_ENABLED, ok);
    }

    public int getTestType12Count() {
        return dPreference.getPrefInt(TEST_TYPE_12_COUNTER, 0);
    }

    /**
     * Goes through getTestType12Count, so the getter's 0 is the starting point for the first
     * increment.
     */
    public void increaseTestType12Count() {
        dPreference.setPrefInt(TEST_TYPE_12_COUNTER, getTestType12Count() + 1);
    }

    public String getLanguage() {
        return dPreference.getPrefString(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        dPreference.setPrefString(LANGUAGE, language);
    }

    /**
     * Passes true, unlike the other ..._SHOWN getters. Changing it changes what this getter yields
     * before setOnBoardingProOfferShown is ever called.
     */
    public boolean isOnBoardingProOfferShown() {
        return dPreference.getPrefBoolean(ON_BOARDING_PRO_OFFER_SHOWN, true);
    }

    public void setOnBoardingProOfferShown(boolean bool) {
        dPreference.setPrefBoolean(ON_BOARDING_PRO_OFFER_SHOWN, bool);
    }

    public boolean isEuCountry() {
        return dPreference.getPrefBoolean(IS_EU_COUNTRY, false);
    }

    public void setIsEuCountry(boolean eu) {
        dPreference.setPrefBoolean(IS_EU_COUNTRY, eu);
    }

    public boolean isFirstFreeMiniGrammarShowed() {
        return dPreference.getPrefBoolean(FIRST_FREE_MINI_GRAMMAR_SHOWED, false);
    }

    public void setFirstFreeMiniGrammarShowed(boolean consumed){
        dPreference.setPrefBoolean(FIRST_FREE_MINI_GRAMMAR_SHOWED, consumed);
    }

    public boolean isGrammarLessonIntroShown() {
        return dPreference.getPrefBoolean(GRAMMAR_LESSON_INTRO_SHOWN, false);
    }

    public void setGrammarLessonIntroShown(boolean consumed){
        dPreference.setPrefBoolean(GRAMMAR_LESSON_INTRO_SHOWN, consumed);
    }

    /**
     * The stored form is comma-joined ints, as written by serializeIntArray. Null or empty text
     * gives a new empty list. Every call returns a new list, so edits to it are kept only if they
     * are passed to storePushNotifications.
     */
    public ArrayList<Integer> getPushNotifications(){
        String storePushNotifications = dPreference.getPrefString(PUSH_NOTIFICATIONS, null);
        try{
            // Without the empty check, "" would split into one empty token, which fails parseInt
            // and prints a stack trace.
            if(storePushNotifications != null && !"".equals(storePushNotifications)){
                return parseIntArray(storePushNotifications);
            } else {
                return new ArrayList<>();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            // Goes through the null branch of storePushNotifications, which passes "" for this
            // key. "" is the value the check above routes to a new empty list, so later reads do
            // not hit the same exception again.
            storePushNotifications(null);
            return new ArrayList<>();
        }
    }

    /**
     * Drops bad tokens one at a time instead of failing the whole list. Example: "3, 4,x,5" gives
     * [3, 5], because " 4" has a leading space and fails parseInt just like "x". serializeIntArray
     * never writes spaces.
     */
    private ArrayList<Integer> parseIntArray(String storePushNotifications) {
        String[] tokens = storePushNotifications.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(tokens));
        ArrayList<Integer> result = new ArrayList<>();
        for(String token : list){
            try {
                result.add(Integer.parseInt(token));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same pattern as getPushNotifications. The stored form is one string per PushNotification,
     * joined by "/". Bad single tokens are dropped in parsePushArray. Only an exception that
     * escapes it reaches the catch, which passes "" for CHAT_PUSHES through storeChatPush(null).
     */
    public ArrayList<PushNotification> getChatPushes(){
        String storePushNotifications = dPreference.getPrefString(CHAT_PUSHES, null);
        try{
            if(storePushNotifications != null && !"".equals(storePushNotifications)){
                return parsePushArray(storePushNotifications);
            } else {
                return new ArrayList<>();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            storeChatPush(null);
            return new ArrayList<>();
        }
    }

    /**
     * Splits only on "/", the separator serializePush joins with. The string written for one
     * element must not contain "/", or it comes back as several tokens. Each token is converted on
     * its own, and any that throws is dropped without failing the rest of the list.
     */
    private ArrayList<PushNotification> parsePushArray(String storepushes) {
        String[] tokens = storepushes.split("/");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(tokens));
        ArrayList<PushNotification> result = new ArrayList<>();
        for(String token : list){
            try {
                result.add(new Gson().fromJson(token, PushNotification.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null list is written as "", and an empty list also serializes to "". Both take the empty
     * branch of getPushNotifications. Element order is kept. A null element becomes the text
     * "null", which fails parseInt and is dropped on the next read.
     */
    public void storePushNotifications(List<Integer> stored) {
        if(stored == null){
            dPreference.setPrefString(PUSH_NOTIFICATIONS, "");
        } else {
            dPreference.setPrefString(PUSH_NOTIFICATIONS, serializeIntArray(stored));
        }
    }

    /**
     * A null list is written as "", the value getChatPushes turns into a new empty list.
     */
    public void storeChatPush(List<PushNotification> stored) {
        if(stored == null){
            dPreference.setPrefString(CHAT_PUSHES, "");
        } else {
            dPreference.setPrefString(CHAT_PUSHES, serializePush(stored));
        }
    }

    /**
     * Example: [3, -2, 5] gives "3,-2,5", which parseIntArray turns back into the same list. []
     * gives "".
     */
    private String serializeIntArray(List<Integer> stored) {
        List<String> strings = new ArrayList<>();
        for(Integer i : stored){
            strings.add(String.valueOf(i));
        }
        return TextUtils.join(",", strings);
    }

    /**
     * One Gson instance is reused for every element. The separator must stay equal to the one
     * parsePushArray splits on.
     */
    private String serializePush(List<PushNotification> stored) {
        List<String> strings = new ArrayList<>();
        Gson gson = new Gson();
        for(PushNotification i : stored){
            strings.add(gson.toJson(i, PushNotification.class).replace("/", "\\u002f"));
        }
        return TextUtils.join("/", strings);
    }

    public void setNeedLessonIntro(boolean ok) {
        dPreference.setPrefBoolean(NEED_LESSON_INTRO, ok);
    }

    public boolean needLessonIntro() {
        return dPreference.getPrefBoolean(NEED_LESSON_INTRO, true);
    }

    public void setExpressionLearnerLessonIntroShown(boolean consumed) {
        dPreference.setPrefBoolean(EXPRESSION_LEARNER_LESSON_INTRO_SHOWN, consumed);
    }

    public boolean isExpressionLearnerLessonIntroShown() {
        return dPreference.getPrefBoolean(EXPRESSION_LEARNER_LESSON_INTRO_SHOWN, false);
    }

    public void setTeachbotExpressionLearnerLessonIntroShown(boolean consumed) {
        dPreference.setPrefBoolean(TEACHBOT_EXPRESSION_LEARNER_LESSON_INTRO_SHOWN, consumed);
    }

    public boolean isTeachbotExpressionLearnerLessonIntroShown() {
        return dPreference.getPrefBoolean(TEACHBOT_EXPRESSION_LEARNER_LESSON_INTRO_SHOWN, false);
    }

    public void setTeachbotLessonIntroShown(boolean consumed) {
        dPreference.setPrefBoolean(TEACHBOT_LESSON_INTRO_SHOWN, consumed);
    }

    public boolean isTeachbotLessonIntroShown() {
        return dPreference.getPrefBoolean(TEACHBOT_LESSON_INTRO_SHOWN, false);
    }

    public void setExpressionTutorialCompleted(boolean consumed) {
        dPreference.setPrefBoolean(TUTORIAL_EXPRESSION_COMPLETED, consumed);
    }

    public boolean IsExpressionTutorialCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_EXPRESSION_COMPLETED, false);
    }

    public void setDailyEnglishLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(DAILY_ENGLISH_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isDailyEnglishLessonIntroShown() {
        return dPreference.getPrefBoolean(DAILY_ENGLISH_LESSON_INTRO_SHOWN, false);
    }

    public void setPronunciationLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(PRONUNCIATION_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isPronunciationLessonIntroShown() {
        return dPreference.getPrefBoolean(PRONUNCIATION_LESSON_INTRO_SHOWN, false);
    }

    public void setCheckpointLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(CHECKPOINT_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isCheckpointLessonIntroShown() {
        return dPreference.getPrefBoolean(CHECKPOINT_LESSON_INTRO_SHOWN, false);
    }

    public void setVideoLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(VIDEO_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isVideoLessonIntroShown() {
        return dPreference.getPrefBoolean(VIDEO_LESSON_INTRO_SHOWN, false);
    }

    public void setAudioLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(AUDIO_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isAudioLessonIntroShown() {
        return dPreference.getPrefBoolean(AUDIO_LESSON_INTRO_SHOWN, false);
    }

    public void setBonusLessonIntroShown(boolean ok) {
        dPreference.setPrefBoolean(BONUS_LESSON_INTRO_SHOWN, ok);
    }

    public boolean isBonusLessonIntroShown() {
        return dPreference.getPrefBoolean(BONUS_LESSON_INTRO_SHOWN, false);
    }

    public void setGrammarLessonNoContentIntroShown(boolean ok) {
        dPreference.setPrefBoolean(GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN, ok);
    }

    public boolean isGrammarLessonNoContentIntroShown() {
        return dPreference.getPrefBoolean(GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN, false);
    }

    public void setFirstTimeIslandAnalyticsSent(boolean ok){ dPreference.setPrefBoolean(FIRST_TIME_ISLAND_ANALYTICS_SENT, ok); }

    public boolean isFirstTimeIslandAnalyticsSent(){ return dPreference.getPrefBoolean(FIRST_TIME_ISLAND_ANALYTICS_SENT, false); }

    public boolean isOptionalAdaptiveTestingEnabled() {
        return dPreference.getPrefBoolean(OPTION_ADAPTIVE_TESTING_ENABLED, false);
    }

    public void setOptionalAdaptiveTestingEnabled(boolean consumed) {
        dPreference.setPrefBoolean(OPTION_ADAPTIVE_TESTING_ENABLED, consumed);
    }

    public boolean isOptionalAdaptiveTestingRequestedFirstTime() {
        return dPreference.getPrefBoolean(OPTION_ADAPTIVE_TESTING_REQUESTED_FIRST_TIME, false);
    }

    public void setOptionalAdaptiveTestingRequestedFirstTime(boolean consumed) {
        dPreference.setPrefBoolean(OPTION_ADAPTIVE_TESTING_REQUESTED_FIRST_TIME, consumed);
    }

    public boolean isOptionalAdaptiveTestingRequestedSecondTime() {
        return dPreference.getPrefBoolean(OPTION_ADAPTIVE_TESTING_REQUESTED_SECOND_TIME, false);
    }

    public void setOptionalAdaptiveTestingRequestedSecondTime(boolean consumed) {
        dPreference.setPrefBoolean(OPTION_ADAPTIVE_TESTING_REQUESTED_SECOND_TIME, consumed);
    }

    public boolean isContentActivityRunning() {
        return dPreference.getPrefBoolean(CONTENT_ACTIVITY_RUNNING,false);
    }

    public void setContentActivityRunning(boolean isRunning) {
        dPreference.setPrefBoolean(CONTENT_ACTIVITY_RUNNING, isRunning);
    }

    public boolean getTranslationTooltipShown() {
        return dPreference.getPrefBoolean(TRANSLATION_TOOLTIP_SHOWN, false);
    }

    public boolean isChatBotEvaluationOpened() {
        return dPreference.getPrefBoolean(CHAT_BOT_EVALUATION_OPENED, false);
    }

    public boolean isChatBotVoiceRecognitionTooltipOnScreen() {
        return dPreference.getPrefBoolean(CHAT_BOT_VOICE_RECOGNITION_TOOLTIP_ON_SCREEN, false);
    }

    public boolean isChatBotVoiceSpeedTooltipOnScreen() {
        return dPreference.getPrefBoolean(CHAT_BOT_VOICE_SPEED_TOOLTIP_ON_SCREEN, false);
    }

    /**
     * The key comes from TooltipType.getUserSettingsKey(), not from the constants above. Two types
     * that return the same key share one flag. A key equal to one of the constants shares that
     * entry too. setTooltipCompleted must keep using the same key source.
     */
    public boolean isTooltipCompleted(TooltipType type) {
        return dPreference.getPrefBoolean(type.getUserSettingsKey(), false);
    }

    public void setTranslationTooltipShown(boolean consumed) {
        dPreference.setPrefBoolean(TRANSLATION_TOOLTIP_SHOWN, consumed);
    }

    /**
     * Takes no argument and writes only true. No method in this class writes false under
     * TUTORIAL_MENU_COMPLETED.
     */
    public void setTutorialMenuCompleted() {
        dPreference.setPrefBoolean(TUTORIAL_MENU_COMPLETED, true);
    }

    public boolean isTutorialMenuCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_MENU_COMPLETED, false);
    }

    public boolean isFirstComicSeen() {
        return dPreference.getPrefBoolean(FIRST_COMIC_SEEN, false);
    }

    public void setFirstComicSeen(boolean seen) {
        dPreference.setPrefBoolean(FIRST_COMIC_SEEN, seen);
    }

    public boolean isClassroomInterestChooserShown() {
        return dPreference.getPrefBoolean(CLASSROOM_INTEREST_CHOOSER_SHOWN, false);
    }

    public void setClassroomInterestChooserShown(boolean seen) {
        dPreference.setPrefBoolean(CLASSROOM_INTEREST_CHOOSER_SHOWN, seen);
    }

    public boolean isForceRedownloadMaps() {
        return dPreference.getPrefBoolean(FORCE_REDOWNLOAD_MAPS, false);
    }

    public void setForceRedownloadMaps(boolean ok) {
        dPreference.setPrefBoolean(FORCE_REDOWNLOAD_MAPS, ok);
    }

    public int getNotificationBadgeCount() {
        return dPreference.getPrefInt(NOTIFICATION_BADGE_COUNT, 0);
    }

    /**
     * Goes through getNotificationBadgeCount. clearNotificationBadgeCount writes the same 0 the
     * getter passes, so counting restarts at 1 after a clear.
     */
    public void incrementNotificationBadgeCount(){
        dPreference.setPrefInt(NOTIFICATION_BADGE_COUNT, getNotificationBadgeCount() + 1);
    }

    public void clearNotificationBadgeCount() {
        dPreference.setPrefInt(NOTIFICATION_BADGE_COUNT, 0);
    }

    public int getLastResolvedLessonResult() {
        return dPreference.getPrefInt(LAST_RESOLVED_LESSON_RESULT, 0);
    }

    /**
     * Writes 0, the same number getLastResolvedLessonResult passes as its second argument, so a
     * deleted result and an unset one compare alike.
     */
    public void deleteLastResolvedLessonResult() {
        dPreference.setPrefInt(LAST_RESOLVED_LESSON_RESULT, 0);
    }

    public void setLastResolvedLessonResult(int res) {
        dPreference.setPrefInt(LAST_RESOLVED_LESSON_RESULT, res);
    }

    public int getLastResolvedLessonId() {
        return dPreference.getPrefInt(LAST_RESOLVED_LESSON_ID, 0);
    }

    public void setLastResolvedLessonId(int res) {
        dPreference.setPrefInt(LAST_RESOLVED_LESSON_ID, res);
    }

    public void setUserFollowedOnTwitter(boolean bool){
        dPreference.setPrefBoolean(USER_FOLLOWED_TWITTER, bool);
    }

    public boolean IsUserFollowedOnTwitter(){
        return dPreference.getPrefBoolean(USER_FOLLOWED_TWITTER, false);
    }

    public void setUserLikedOnFacebook(boolean bool){
        dPreference.setPrefBoolean(USER_LIKED_ON_FACEBOOK, bool);
    }

    public boolean IsUserLikedOnFacebook(){
        return dPreference.getPrefBoolean(USER_LIKED_ON_FACEBOOK, false);
    }

    public boolean isWelcomeTutorialDone() {
        return dPreference.getPrefBoolean(WELCOME_TUTORIAL_DONE, false);
    }

    public void setWelcomeTutorialDone(boolean isDone) {
        dPreference.setPrefBoolean(WELCOME_TUTORIAL_DONE, isDone);
    }

    public boolean IsProfileTutorialCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_PROFILE_COMPLETED, false);
    }

    public void setProfileTutorialCompleted(boolean tutorialCompleted) {
        dPreference.setPrefBoolean(TUTORIAL_PROFILE_COMPLETED, tutorialCompleted);
    }

    public void setIslandTutorialCompleted(boolean tutorialCompleted) {
        dPreference.setPrefBoolean(TUTORIAL_ISLAND_COMPLETED, tutorialCompleted);
    }

    public boolean IsIslandTutorialCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_ISLAND_COMPLETED, false);
    }

    public void setLevelJumpTutorialCompleted(boolean tutorialCompleted) {
        dPreference.setPrefBoolean(TUTORIAL_LEVEL_JUMP_COMPLETED, tutorialCompleted);
    }

    public boolean isLevelJumpTutorialCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_LEVEL_JUMP_COMPLETED, false);
    }

    public String getClassRoomCode() {
        return dPreference.getPrefString(CLASSROOM_CODE, null);
    }

    public void setClassRoomCode(String code) {
        dPreference.setPrefString(CLASSROOM_CODE, code);
    }

    public boolean isSlowSoundPlayEnabled(){
        return dPreference.getPrefBoolean(SLOW_SOUND_PLAY_ENABLED, true);
    }

    public void setSlowSoundPlayEnabled(boolean enabled){
        dPreference.setPrefBoolean(SLOW_SOUND_PLAY_ENABLED, enabled);
    }

    public boolean getLessonTimerSessionStarted() {
        return dPreference.getPrefBoolean(LESSON_TIMER_SESSION_STARTED, false);
    }

    public void setLessonTimerSessionStarted(boolean enabled) {
         dPreference.setPrefBoolean(LESSON_TIMER_SESSION_STARTED, enabled);
    }

    public void setUserOptionInMarketing(boolean ok) {
        dPreference.setPrefBoolean(OPTION_IN_MARKETING, ok);
    }

    public void setUserOptionInSystem(boolean ok) {
        dPreference.setPrefBoolean(OPTION_IN_SYSTEM, ok);
    }

    public boolean getUserOptionInMarketing() {
        return dPreference.getPrefBoolean(OPTION_IN_MARKETING, false);
    }

    public boolean getUserOptionInSystem() {
        return dPreference.getPrefBoolean(OPTION_IN_SYSTEM, false);
    }

    public void storeTimeInApp(long time) {
        dPreference.setPrefLong(TIME_IN_APP, time);
    }

    /**
     * The L suffix makes the second argument a long, matching the long that storeTimeInApp writes.
     */
    public long getTimeInApp(){
        return dPreference.getPrefLong(TIME_IN_APP, 0L);
    }

    public void setTimerFloatingTutorialShown(boolean timerFloatingTutorialShown){
        dPreference.setPrefBoolean(TIMER_FLOATING_TUTORIAL_SHOWN, timerFloatingTutorialShown);
    }

    public void setChatBotVoiceRecognitionTooltipOnScreen(boolean ok) {
        dPreference.setPrefBoolean(CHAT_BOT_VOICE_RECOGNITION_TOOLTIP_ON_SCREEN, ok);
    }

    public void setChatBotVoiceSpeedTooltipOnScreen(boolean ok) {
        dPreference.setPrefBoolean(CHAT_BOT_VOICE_SPEED_TOOLTIP_ON_SCREEN, ok);
    }

    public void setChatBotEvaluationOpened(boolean ok) {
        dPreference.setPrefBoolean(CHAT_BOT_EVALUATION_OPENED, ok);
    }

    public void setTooltipCompleted(boolean ok, TooltipType type) {
        dPreference.setPrefBoolean(type.getUserSettingsKey(), ok);
    }

    public boolean getTimerFloatingTutorialShown(){
        return dPreference.getPrefBoolean(TIMER_FLOATING_TUTORIAL_SHOWN, false);
    }

    /**
     * Passes true, unlike the other tutorial completion getters.
     */
    public boolean isTutorialThematicProfCompleted() {
        return dPreference.getPrefBoolean(TUTORIAL_THEMATIC_PROF_COMPLETED, true);
    }

    public void setTutorialThematicProfCompleted(boolean completed) {
        dPreference.setPrefBoolean(TUTORIAL_THEMATIC_PROF_COMPLETED, completed);
    }

    /**
     * Pairs with setStudent. Both use the STUDENT key and a new Gson instance with the Student type,
     * so a change to the key or the type must be made on both sides.
     */
    public Student getStudent() {
        return new Gson().fromJson(dPreference.getPrefString(STUDENT, null), Student.class);
    }

    public void setStudent(Student user) {
        dPreference.setPrefString(STUDENT, new Gson().toJson(user));
    }

    /**
     * Pairs with setUser. Both use the USER key and a new Gson instance with UserDTO, so a change to
     * the key or the type must be made on both sides.
     */
    public UserDTO getUser() {
        return new Gson().fromJson(dPreference.getPrefString(USER, null), UserDTO.class);
    }

    public void setUser(UserDTO user) {
        dPreference.setPrefString(USER, new Gson().toJson(user));
    }
}
