/*
 * Builds legal-page links from the server's base address and a page path, adding a lang query
 * parameter when the application reports a locale. Both getters go through link().
 */
package com.application.xeropan.utils;

import com.application.xeropan.android.XeropanApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Links to the legal pages in the app's language. They are served by the app's own server
 * (XeropanApplication.WEB_ENDPOINT_ADDRESS), e.g. ".../privacy-policy?lang=hu".
 */
@EBean(scope = EBean.Scope.Singleton)
public class I18nHelper {

    static final String PRIVACY_POLICY_PATH = "privacy-policy";
    static final String TERMS_OF_SERVICE_PATH = "terms-of-service";

    @App
    XeropanApplication app;

    public String getPPLink() {
        return link(PRIVACY_POLICY_PATH);
    }

    public String getTocLink() {
        return link(TERMS_OF_SERVICE_PATH);
    }

    private String link(String path) {
        String base = XeropanApplication.WEB_ENDPOINT_ADDRESS;
        // The slash is added only when missing, so a base with or without one gives a single
        // separator.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // With no injected app or no locale, the link carries no lang parameter.
        String language = app != null ? app.getAppLocale() : null;
        return language != null ? base + path + "?lang=" + language : base + path;
    }
}
