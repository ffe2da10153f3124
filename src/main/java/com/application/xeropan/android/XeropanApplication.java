package com.application.xeropan.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.models.dto.UserDTO;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.branch.referral.Branch;

import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.EApplication;

/**
 * The application: sets up the event bus and the settings, and holds the signed-in user, the
 * classroom student, the access token and the app language. User, student and token are kept in
 * Settings as well, so they survive a restart. XeropanApplication_ is the class the manifest
 * names.
 */
@EApplication
public class XeropanApplication extends Application {

    /**
     * Base address of the app's REST API. Tests and the start command set the system property
     * "xeropan.endpoint" to the API stand-in's address.
     */
    public static String WEB_ENDPOINT_ADDRESS = System.getProperty("xeropan.endpoint", "http://127.0.0.1:8080/");

    /**
     * Classroom chat server (REST and socket), used for classroom members that are not Nexus
     * members. Set through the system properties "xeropan.chat.endpoint" and
     * "xeropan.chat.socket".
     */
    public static String CLASSROOM_CHAT_API_ADDRESS = System.getProperty("xeropan.chat.endpoint", "http://127.0.0.1:8081/");
    public static String CLASSROOM_CHAT_SOCKET_ADDRESS = System.getProperty("xeropan.chat.socket", "http://127.0.0.1:8082/");

    private static final String PLATFORM = "android";
    private static final int DEFAULT_ISLAND = 0;

    /**
     * True while one of the app's activities is in the resumed state.
     */
    private static boolean activityVisible;

    private Settings settings;
    private UserDTO user;
    private Student student;
    private String accessToken;
    private boolean euCountry;

    private Tracker tracker;
    private AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceBus.initialize();
        settings = new Settings(this);
        accessToken = settings.getAccessToken();
        euCountry = settings.isEuCountry();
        // A language chosen earlier applies from the start, before any screen reads a string.
        if (settings.getLanguage() != null) {
            changeLocale(settings.getLanguage());
        }
        // Deep links: SplashActivity starts the link session on Branch.getInstance(). Without a
        // Branch key in the manifest the session ends at once with an error and startup goes on
        // without link parameters.
        Branch.getAutoInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityVisible = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityVisible = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Settings getSettings() {
        return settings;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A null token signs the user out of the next start: SplashActivity then takes the visitor
     * path.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        settings.setAccessToken(accessToken);
    }

    /**
     * The signed-in user, read back from Settings after a restart. Null before the first login.
     * (Context already has a getUser(), for the Android user, so this one has another name.)
     */
    public UserDTO getCurrentUser() {
        if (user == null) {
            user = settings.getUser();
        }
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
        settings.setUser(user);
    }

    public Student getStudent() {
        if (student == null) {
            student = settings.getStudent();
        }
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
        settings.setStudent(student);
    }

    /**
     * The island the player was last on; before any visit, the user's current island.
     */
    public int getCurrentIsland() {
        int lastVisited = settings.getLastVisitedIsland();
        if (lastVisited != -1) {
            return lastVisited;
        }
        if (getCurrentUser() != null) {
            return getCurrentUser().getCurrentIsland();
        }
        return DEFAULT_ISLAND;
    }

    public void setLastVisitedIsland(int islandId) {
        settings.setLastVisitedIsland(islandId);
    }

    public boolean isEuCountry() {
        return euCountry;
    }

    public void setIsEuCountry(boolean euCountry) {
        this.euCountry = euCountry;
        settings.setIsEuCountry(euCountry);
    }

    public String getAndroidId() {
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * The language code the app's content is asked for: the one chosen in the app, else the
     * device's language.
     */
    public String getAppLocale() {
        String language = settings != null ? settings.getLanguage() : null;
        return language != null ? language : getCurrentLocale();
    }

    /**
     * The language of the locale the app's strings are read in (sent as Accept-Language).
     */
    public String getCurrentLocale() {
        Locale locale = getBaseContext().getResources().getConfiguration().locale;
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    /**
     * Switches the app's strings to the given language code ("en", "hu", or with a region such as
     * "es-MX") and keeps the choice. Screens read strings through getResourcesForString(), which
     * uses this context's resources.
     */
    @SuppressWarnings("deprecation")
    public void changeLocale(String language) {
        settings.setLanguage(language);
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources resources = getBaseContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * "pt-BR" or "pt_BR" gives language pt, region BR; "hu" gives language hu.
     */
    public static Locale toLocale(String language) {
        String[] parts = language.split("[-_]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getPlatform() {
        return PLATFORM;
    }

    public boolean isPowerSafeMode() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * Diagnostic log lines (speech recognition and the like).
     */
    public void remoteLog(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The Google Analytics tracker, made on first use. This build has no analytics account, so
     * the tracker runs in dry-run mode: hits are built but never sent.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(true);
            tracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public synchronized AppEventsLogger getFacebookLogger() {
        if (facebookLogger == null) {
            facebookLogger = AppEventsLogger.newLogger(this);
        }
        return facebookLogger;
    }

    public synchronized FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }
}
