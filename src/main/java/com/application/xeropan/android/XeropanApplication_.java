package com.application.xeropan.android;

/**
 * Subclass of XeropanApplication that keeps the running instance, so the `_` classes can inject
 * it with getInstance(). The manifest names this class.
 */
public final class XeropanApplication_ extends XeropanApplication {

    private static XeropanApplication INSTANCE_;

    /**
     * Null until the application's onCreate has run.
     */
    public static XeropanApplication getInstance() {
        return INSTANCE_;
    }

    /**
     * Lets a test put in its own application object.
     */
    public static void setForTesting(XeropanApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so whatever the base class starts can already reach the
        // instance.
        INSTANCE_ = this;
        super.onCreate();
    }
}
