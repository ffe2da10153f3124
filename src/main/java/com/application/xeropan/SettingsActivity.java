package com.application.xeropan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.activity.InterestListActivity_;
import com.application.xeropan.classroom.model.Interest;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.SettingsLoginFragment;
import com.application.xeropan.fragments.SettingsLoginFragment_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.NewSettingToggleView;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's settings screen (opened from the profile). Each switch is kept in the local Settings
 * and sent to the server as an option ("1"/"0"); the server's options are loaded on opening and
 * copied into Settings. It also edits the learning reminder (push settings), links the account to
 * Facebook or Google (embedded SettingsLoginFragment), shows the classroom student's favourite
 * topics, and offers logout, profile deletion and resetting the switches to their defaults.
 * Logout and deletion end the session on this device and start the app again from the splash.
 * The root-package Settings* listeners route the views' events to the on*() methods below.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends XActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Names of the options sent with setOption (and read back from the server's options).
     */
    static final String OPTION_NOTIFICATIONS = "notifications";
    static final String OPTION_FOLLOWER_NOTIFICATIONS = Settings.FOLLOWER_NOTIFICATIONS_ENABLED;
    static final String OPTION_MARKETING = Settings.OPTION_IN_MARKETING;
    static final String OPTION_LESSON_SOUNDS = "lesson_sounds";
    static final String OPTION_ISLAND_SOUNDS = "island_sounds";
    static final String OPTION_SLOW_SOUND_PLAY = Settings.SLOW_SOUND_PLAY_ENABLED;
    static final String OPTION_ANIMATIONS = "animations";
    static final String OPTION_TEST_MOTIVATION = Settings.TEST_MOTIVATION_ENABLED;

    public static final int LANGUAGES_REQUEST_CODE = 131;
    public static final int INTERESTS_REQUEST_CODE = 124;

    private static final int LOADING_FADE_IN = 200;
    private static final float LOADING_ALPHA = 0.5f;
    private static final int SESSION_END_FADE_OUT = 300;

    @FragmentById
    TitleBar titleBar;

    @ViewById
    LinearLayout root;
    @ViewById
    FrameLayout loginContainer;
    @ViewById
    TextView accountText;
    @ViewById
    NewSettingToggleView notificationsToggle;
    @ViewById
    NewSettingToggleView followerNotificationsToggle;
    @ViewById
    NewSettingToggleView marketingToggle;
    @ViewById
    NewSettingToggleView learningReminderToggle;
    @ViewById
    TextView learningReminderTime;
    @ViewById
    NewSettingToggleView lessonSoundsToggle;
    @ViewById
    NewSettingToggleView islandSoundsToggle;
    @ViewById
    NewSettingToggleView slowSoundToggle;
    @ViewById
    NewSettingToggleView animationsToggle;
    @ViewById
    NewSettingToggleView motivationToggle;
    @ViewById
    TextView languageRow;
    @ViewById
    LinearLayout studentBlock;
    @ViewById
    TextView studentInterests;
    @ViewById
    TextView interestsRow;
    @ViewById
    TextView rateRow;
    @ViewById
    TextView termsRow;
    @ViewById
    TextView privacyRow;
    @ViewById
    TextView inviteRow;
    @ViewById
    TextView resetButton;
    @ViewById
    TextView logoutButton;
    @ViewById
    TextView deleteProfileButton;

    /**
     * The learning reminder as last read from or saved on the server; null before the first answer.
     */
    private LearningReminderSettings reminderSettings;
    private final SimplePopupHelper popupHelper = new SimplePopupHelper();

    @AfterViews
    void init() {
        titleBar.init(this, getResourcesForString().getString(R.string.settings_title));
        titleBar.hideCoin();
        titleBar.setBackListener(new SettingsBackClickListener(this));

        learningReminderTime.setOnClickListener(new SettingsToggleClickListener(this));
        languageRow.setOnClickListener(new SettingsLanguageClickListener(this));
        interestsRow.setOnClickListener(new SettingsInterestsClickListener(this));
        rateRow.setOnClickListener(new SettingsRateClickListener(this));
        termsRow.setOnClickListener(new SettingsTermsClickListener(this));
        privacyRow.setOnClickListener(new SettingsPrivacyClickListener(this));
        inviteRow.setOnClickListener(new SettingsInviteClickListener(this));
        resetButton.setOnClickListener(new SettingsResetClickListener(this));
        logoutButton.setOnClickListener(new SettingsLogoutClickListener(this));
        deleteProfileButton.setOnClickListener(new SettingsDeleteClickListener(this));

        refreshSettings();
        bindReminder();
        showLoginIfNeeded();
        UserDTO user = app.getCurrentUser();
        if (user != null && user.isClassroomOrNexusMember()) {
            loadStudent(app.getStudent());
            fetchStudent();
        }
        fetchSettings();
        fetchReminder();
    }

    // region Switches

    /**
     * Binds every switch, the account line and the language row from the local Settings. Binding
     * does not fire the switches' listeners.
     */
    void refreshSettings() {
        Settings settings = app.getSettings();
        SettingsOptionCheckedListener optionListener = new SettingsOptionCheckedListener(this);
        SettingsCheckedListener settingListener = new SettingsCheckedListener(this);
        notificationsToggle.bindToggle(getString(R.string.settings_notifications),
                settings.getNotificationsEnabled(), optionListener);
        followerNotificationsToggle.bindToggle(getString(R.string.settings_follower_notifications),
                settings.getFollowerNotificationEnabled(), optionListener);
        marketingToggle.bindToggle(getString(R.string.settings_marketing),
                settings.getUserOptionInMarketing(), optionListener);
        lessonSoundsToggle.bindToggle(getString(R.string.settings_lesson_sounds),
                settings.getLessonSoundsEnabled(), settingListener);
        islandSoundsToggle.bindToggle(getString(R.string.settings_island_sounds),
                settings.getIslandSoundsEnabled(), settingListener);
        slowSoundToggle.bindToggle(getString(R.string.settings_slow_sound),
                settings.isSlowSoundPlayEnabled(), settingListener);
        animationsToggle.bindToggle(getString(R.string.settings_animations),
                settings.getAnimationsEnabled(), settingListener);
        motivationToggle.bindToggle(getString(R.string.settings_motivation),
                settings.isTestMotivationEnabled(), settingListener);

        UserDTO user = app.getCurrentUser();
        boolean linked = user != null && user.isRegisteredWithProvider();
        if (linked) {
            accountText.setText(getString(R.string.settings_account_logged_in, user.getName()));
        } else {
            accountText.setText(R.string.settings_account_not_linked);
        }
        logoutButton.setVisibility(linked ? View.VISIBLE : View.GONE);
        languageRow.setText(getString(R.string.settings_language, currentLanguageName()));
    }

    /**
     * Notification switches (push notifications, followers' news, marketing messages).
     */
    void onOptionChecked(CompoundButton view, boolean isChecked) {
        Settings settings = app.getSettings();
        if (view == notificationsToggle.getToggle()) {
            settings.setNotificationsEnabled(isChecked);
            sendOption(OPTION_NOTIFICATIONS, isChecked);
        } else if (view == followerNotificationsToggle.getToggle()) {
            settings.setFollowerNotificationEnabled(isChecked);
            sendOption(OPTION_FOLLOWER_NOTIFICATIONS, isChecked);
        } else if (view == marketingToggle.getToggle()) {
            settings.setUserOptionInMarketing(isChecked);
            sendOption(OPTION_MARKETING, isChecked);
        }
    }

    /**
     * Sound and learning switches (lesson and island sounds, slow replay, animations, motivation).
     */
    void onSettingCheckedChanged(CompoundButton view, boolean isChecked) {
        Settings settings = app.getSettings();
        if (view == lessonSoundsToggle.getToggle()) {
            settings.setLessonSoundsEnabled(isChecked);
            sendOption(OPTION_LESSON_SOUNDS, isChecked);
        } else if (view == islandSoundsToggle.getToggle()) {
            settings.setIslandSoundsEnabled(isChecked);
            sendOption(OPTION_ISLAND_SOUNDS, isChecked);
        } else if (view == slowSoundToggle.getToggle()) {
            settings.setSlowSoundPlayEnabled(isChecked);
            sendOption(OPTION_SLOW_SOUND_PLAY, isChecked);
        } else if (view == animationsToggle.getToggle()) {
            settings.setAnimationsEnabled(isChecked);
            sendOption(OPTION_ANIMATIONS, isChecked);
        } else if (view == motivationToggle.getToggle()) {
            settings.setTestMotivationEnabled(isChecked);
            sendOption(OPTION_TEST_MOTIVATION, isChecked);
        }
    }

    private void sendOption(String option, boolean value) {
        setOption(option, value ? 1 : 0);
    }

    /**
     * Sets every switch back to its default (all on, marketing messages off), keeps and sends each
     * one, then shows them.
     */
    void onResetClick(View view) {
        Settings settings = app.getSettings();
        settings.setNotificationsEnabled(true);
        settings.setFollowerNotificationEnabled(true);
        settings.setUserOptionInMarketing(false);
        settings.setLessonSoundsEnabled(true);
        settings.setIslandSoundsEnabled(true);
        settings.setSlowSoundPlayEnabled(true);
        settings.setAnimationsEnabled(true);
        settings.setTestMotivationEnabled(true);
        sendOption(OPTION_NOTIFICATIONS, true);
        sendOption(OPTION_FOLLOWER_NOTIFICATIONS, true);
        sendOption(OPTION_MARKETING, false);
        sendOption(OPTION_LESSON_SOUNDS, true);
        sendOption(OPTION_ISLAND_SOUNDS, true);
        sendOption(OPTION_SLOW_SOUND_PLAY, true);
        sendOption(OPTION_ANIMATIONS, true);
        sendOption(OPTION_TEST_MOTIVATION, true);
        refreshSettings();
    }

    /**
     * Loads the user's options from the server and copies the ones this screen shows into
     * Settings; the switches are bound again on the main thread. A failure keeps the local values.
     */
    @Background
    void fetchSettings() {
        webServerService.getSettings(new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO options, Response response) {
                if (options == null) {
                    return;
                }
                Settings settings = app.getSettings();
                if (options.contains(OPTION_NOTIFICATIONS)) {
                    settings.setNotificationsEnabled(options.getValue(OPTION_NOTIFICATIONS));
                }
                if (options.contains(OPTION_FOLLOWER_NOTIFICATIONS)) {
                    settings.setFollowerNotificationEnabled(options.getValue(OPTION_FOLLOWER_NOTIFICATIONS));
                }
                if (options.contains(OPTION_MARKETING)) {
                    settings.setUserOptionInMarketing(options.getValue(OPTION_MARKETING));
                }
                if (options.contains(OPTION_LESSON_SOUNDS)) {
                    settings.setLessonSoundsEnabled(options.getValue(OPTION_LESSON_SOUNDS));
                }
                if (options.contains(OPTION_ISLAND_SOUNDS)) {
                    settings.setIslandSoundsEnabled(options.getValue(OPTION_ISLAND_SOUNDS));
                }
                if (options.contains(OPTION_SLOW_SOUND_PLAY)) {
                    settings.setSlowSoundPlayEnabled(options.getValue(OPTION_SLOW_SOUND_PLAY));
                }
                if (options.contains(OPTION_ANIMATIONS)) {
                    settings.setAnimationsEnabled(options.getValue(OPTION_ANIMATIONS));
                }
                if (options.contains(OPTION_TEST_MOTIVATION)) {
                    settings.setTestMotivationEnabled(options.getValue(OPTION_TEST_MOTIVATION));
                }
                runOnUiThread(new SettingsRefreshRunnable(SettingsActivity.this));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Loading the options failed");
            }
        });
    }

    // endregion

    // region Learning reminder

    /**
     * Shows the reminder switch and, while it is on, its time and days.
     */
    private void bindReminder() {
        boolean enabled = reminderSettings != null ? reminderSettings.isEnabled() : app.getSettings().getPracticeReminderEnabled();
        learningReminderToggle.bindToggle(getString(R.string.settings_learning_reminder), enabled, new SettingsToggleChangeListener(this));
        if (enabled && reminderSettings != null) {
            learningReminderTime.setText(formatReminder(reminderSettings));
            learningReminderTime.setVisibility(View.VISIBLE);
        } else {
            learningReminderTime.setVisibility(View.GONE);
        }
    }

    /**
     * "18:00 · Mo Tu We" (the days' short names).
     */
    private String formatReminder(LearningReminderSettings settings) {
        StringBuilder days = new StringBuilder();
        if (settings.getDays() != null) {
            String[] names = getResources().getStringArray(R.array.settings_reminder_days);
            for (Integer day : settings.getDays()) {
                if (day != null && day >= 1 && day <= names.length) {
                    if (days.length() > 0) {
                        days.append(' ');
                    }
                    days.append(names[day - 1]);
                }
            }
        }
        return getString(R.string.settings_learning_reminder_time, settings.getHour(), settings.getMinute(), days.toString());
    }

    /**
     * The reminder switch: on opens the reminder editor, off turns the reminder off on the server.
     */
    void onToggleChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            showReminderOptions();
        } else {
            List<Integer> days = reminderSettings != null && reminderSettings.getDays() != null ? reminderSettings.getDays() : new ArrayList<Integer>();
            int hour = reminderSettings != null ? reminderSettings.getHour() : 0;
            int minute = reminderSettings != null ? reminderSettings.getMinute() : 0;
            saveReminder(new LearningReminderSettings(false, hour, minute, days));
        }
    }

    /**
     * The reminder's time line: opens the editor to change it.
     */
    void onToggleClick(View view) {
        showReminderOptions();
    }

    private void showReminderOptions() {
        popupHelper.showLearningReminderOptions(this, new SettingsSaveClickListener(this), new SettingsCloseClickListener(this), false, this::saveReminder);
    }

    /**
     * The editor's OK: the chosen reminder is being saved.
     */
    void onSaveClick(View view) {
        showXLoading(LOADING_FADE_IN, LOADING_ALPHA);
    }

    /**
     * The editor's cancel turns the reminder off, so the switch goes off at once.
     */
    void onCloseClick(View view) {
        learningReminderToggle.bindToggle(getString(R.string.settings_learning_reminder), false, new SettingsToggleChangeListener(this));
        learningReminderTime.setVisibility(View.GONE);
    }

    /**
     * Keeps the switch's state in Settings and sends the reminder to the server; the answer is
     * shown by ReminderCallback.
     */
    void saveReminder(LearningReminderSettings settings) {
        app.getSettings().setPracticeReminderEnabled(settings.isEnabled());
        webServerService.setPushNotificationSettings(settings, new ReminderCallback(true));
    }

    @Background
    void fetchReminder() {
        webServerService.getPushNotificationSettings(new ReminderCallback(false));
    }

    /**
     * Answer of loading or saving the reminder. Its result is applied on the main thread.
     */
    class ReminderCallback implements Callback<LearningReminderSettings> {

        /**
         * A failed save is reported; a failed load keeps the local state silently.
         */
        private final boolean reportErrors;

        ReminderCallback(boolean reportErrors) {
            this.reportErrors = reportErrors;
        }

        @Override
        public void success(LearningReminderSettings settings, Response response) {
            runOnUiThread(new SettingsNestedRunnable(new Answer(settings, null)));
        }

        @Override
        public void failure(RetrofitError error) {
            runOnUiThread(new SettingsNestedRunnable(new Answer(null, reportErrors ? getString(R.string.settings_learning_reminder_error) : null)));
        }

        /**
         * One answer: the server's reminder, or null with the error to show (null for none).
         */
        class Answer {
            private final LearningReminderSettings settings;
            private final String errorMessage;

            Answer(LearningReminderSettings settings, String errorMessage) {
                this.settings = settings;
                this.errorMessage = errorMessage;
            }

            void onNestedRun() {
                hideXLoading();
                if (settings != null) {
                    reminderSettings = settings;
                    app.getSettings().setPracticeReminderEnabled(settings.isEnabled());
                }
                bindReminder();
                if (errorMessage != null) {
                    handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter()));
                }
            }
        }
    }

    // endregion

    // region Account

    /**
     * A user whose account is not linked to Facebook or Google gets the login panel.
     */
    private void showLoginIfNeeded() {
        UserDTO user = app.getCurrentUser();
        if (user != null && !user.shouldDisplayAuth()) {
            loginContainer.setVisibility(View.GONE);
            return;
        }
        loginContainer.setVisibility(View.VISIBLE);
        SettingsLoginFragment fragment = (SettingsLoginFragment) getSupportFragmentManager().findFragmentById(R.id.loginContainer);
        if (fragment == null) {
            fragment = SettingsLoginFragment_.builder().build();
            getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, fragment).commit();
        }
        fragment.setSettingsLoginListener(new SettingsLoginListener(this));
    }

    /**
     * The login panel linked the account: the panel goes away and the account's settings are shown.
     */
    void onLoggedIn() {
        SettingsLoginFragment fragment = (SettingsLoginFragment) getSupportFragmentManager().findFragmentById(R.id.loginContainer);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        loginContainer.setVisibility(View.GONE);
        refreshSettings();
        UserDTO user = app.getCurrentUser();
        if (user != null && user.isClassroomOrNexusMember()) {
            fetchStudent();
        }
        fetchSettings();
        fetchReminder();
    }

    /**
     * The logout button asks first.
     */
    void onLogoutClick(View view) {
        popupHelper.showWordInfoDialog(this, getString(R.string.settings_logout_popup_title), getString(R.string.settings_logout_popup_message),
                getString(R.string.settings_logout_popup_ok), getString(R.string.cancel), 0, new SettingsLogoutConfirmedListener(this), null, false);
    }

    /**
     * Logout confirmed: the session ends on this device (the account stays on the server).
     */
    void onLogoutConfirmed(View view) {
        endSession();
    }

    /**
     * The delete button asks first.
     */
    void onDeleteClick(View view) {
        popupHelper.showWordInfoDialog(this, getString(R.string.settings_delete_profile_popup_title), getString(R.string.settings_delete_profile_popup_message),
                getString(R.string.settings_delete_profile_popup_ok), getString(R.string.cancel), 0, new SettingsDeleteConfirmedListener(this), null, false);
    }

    /**
     * Deletion confirmed.
     */
    void onDeleteConfirmed(View view) {
        new ProfileDeletion().start();
    }

    /**
     * Forgets the user on this device (token, user, student, island, sign-in sessions) and fades
     * the screen out; the app then starts again (onAnimationFinished).
     */
    void endSession() {
        app.setAccessToken(null);
        app.setUser(null);
        app.setStudent(null);
        app.getSettings().clearLastVisitedIsland();
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        AnimationHelper.alphaFadeOutAnimation(root, SESSION_END_FADE_OUT, new SettingsAnimationEndListener(this));
    }

    /**
     * The screen has faded out after the session ended: the app starts again from the splash.
     */
    void onAnimationFinished() {
        Intent intent = new Intent(this, SplashActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The error dialog with retry and cancel.
     */
    void showErrorWithRetry(String message, final SimpleSuccessCallback onRetry, final SimpleSuccessCallback onCancel) {
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                onRetry.success();
            }

            @Override
            public void onCancel() {
                onCancel.success();
            }
        }));
    }

    /**
     * Deletes the profile on the server; once it is gone, the session ends here too. A failure
     * offers retry (again) or cancel (the screen stays as it was).
     */
    class ProfileDeletion {

        void start() {
            showFullScreenLoading(LOADING_FADE_IN, LOADING_ALPHA);
            deleteProfile()
                    .done(result -> runOnUiThread(new SettingsDeletedRunnable(this)))
                    .fail(new SettingsFailCallback(this));
        }

        private Promise<DeleteProfileResponseDTO, Object, Object> deleteProfile() {
            final Deferred<DeleteProfileResponseDTO, Object, Object> deferred = new DeferredObject<>();
            webServerService.deleteProfile(new Callback<DeleteProfileResponseDTO>() {
                @Override
                public void success(DeleteProfileResponseDTO result, Response response) {
                    deferred.resolve(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    deferred.reject(getString(R.string.settings_delete_profile_error));
                }
            });
            return deferred.promise();
        }

        /**
         * The profile is deleted (main thread).
         */
        void onDeleted() {
            hideFullScreenLoading(null, true);
            endSession();
        }

        /**
         * The deletion failed (any thread).
         */
        void showError(String message) {
            runOnUiThread(new SettingsDeletionErrorRunnable(this, message));
        }

        /**
         * Shows the failure (main thread); the loading stays until retry or cancel.
         */
        void showErrorOnUi(String message) {
            showErrorWithRetry(message, new SettingsDeletionRetryCallback(this), new SettingsDeletionCancelCallback(this));
        }

        /**
         * Retry.
         */
        void retry() {
            start();
        }

        /**
         * Cancel: the profile stays.
         */
        void onCancel() {
            hideFullScreenLoading(null, false);
        }
    }

    // endregion

    // region Student block

    /**
     * Loads the classroom student of the user; the answer is kept and shown on the main thread. A
     * failure leaves the stored student on screen.
     */
    @Background
    void fetchStudent() {
        UserDTO user = app.getCurrentUser();
        if (user == null) {
            return;
        }
        classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(), new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                app.setStudent(student);
                runOnUiThread(new SettingsStudentRunnable(SettingsActivity.this, student));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Loading the student failed");
            }
        });
    }

    /**
     * The student block: the student's favourite topics, with a row to change them. Hidden
     * without a student.
     */
    void loadStudent(Student student) {
        if (student == null) {
            studentBlock.setVisibility(View.GONE);
            return;
        }
        studentBlock.setVisibility(View.VISIBLE);
        List<String> topics = new ArrayList<>();
        if (student.getInterests() != null) {
            for (Interest interest : student.getInterests()) {
                topics.add(interest.getTopic());
            }
        }
        if (topics.isEmpty()) {
            studentInterests.setText(R.string.settings_student_no_interests);
        } else {
            studentInterests.setText(TextUtils.join(", ", topics));
        }
    }

    /**
     * The favourite topics row opens the topic list.
     */
    void onInterestsClick(View view) {
        InterestListActivity_.intent(this).startForResult(INTERESTS_REQUEST_CODE);
    }

    // endregion

    // region Language and links

    /**
     * The language row opens the language list.
     */
    void onLanguageClick(View view) {
        LanguagesActivity_.intent(this).startForResult(LANGUAGES_REQUEST_CODE);
    }

    private String currentLanguageName() {
        String code = app.getAppLocale();
        Locale locale = XeropanApplication.toLocale(code);
        return locale.getDisplayLanguage(locale);
    }

    /**
     * Rate the app in the store.
     */
    void onRateClick(View view) {
        new LinkHelper(this).rateUsForSettings();
    }

    /**
     * Terms of service.
     */
    void onTermsClick(View view) {
        SimpleWebViewActivity_.intent(this)
                .title(getResourcesForString().getString(R.string.GDPR_Dialog_System_Requirement_Title))
                .url(I18nHelper_.getInstance_(this).getTocLink())
                .hideCoin(true)
                .start();
    }

    /**
     * Privacy policy.
     */
    void onPrivacyClick(View view) {
        SimpleWebViewActivity_.intent(this)
                .title(getResourcesForString().getString(R.string.privacy_policy_title))
                .url(I18nHelper_.getInstance_(this).getPPLink())
                .hideCoin(true)
                .start();
    }

    /**
     * Invite friends: shares the user's invitation code.
     */
    void onInviteClick(View view) {
        UserDTO user = app.getCurrentUser();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_invite_message, user != null ? user.getInvitationCode() : ""));
        startActivity(Intent.createChooser(share, getString(R.string.settings_invite)));
    }

    // endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Only the requested uiMode is taken over, so the app's language set in attachBaseContext
     * stays.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
    }

    /**
     * A new language restarts the screen in it; changed topics are loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LANGUAGES_REQUEST_CODE && resultCode == RESULT_OK) {
            recreate();
        } else if (requestCode == INTERESTS_REQUEST_CODE && resultCode == RESULT_OK) {
            fetchStudent();
        }
    }
}
