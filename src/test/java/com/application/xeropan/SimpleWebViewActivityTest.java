package com.application.xeropan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.xeropan.utils.I18nHelper_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {

    /**
     * One fixed URL serves as both the loaded page and the shared link.
     */
    private static final String CERT_PAGE = "https://certificates.example/c/CERT-1";

    @Before
    public void api() throws Exception {
        AppRun.api();
        // Each test starts signed in as account 0.
        AppRun.signIn("token-anna");
    }

    private static SimpleWebViewActivity_ open(Intent intent) {
        return Robolectric.buildActivity(SimpleWebViewActivity_.class, intent).setup().get();
    }

    private static ShadowWebView web(SimpleWebViewActivity_ page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private static SimpleWebViewActivity_ certificate(String hash) {
        return open(SimpleWebViewActivity_.intent(RuntimeEnvironment.getApplication()).title("Certificate")
                .url(CERT_PAGE).shareUrl(CERT_PAGE).shareHash(hash).get());
    }

    /** The text handed to the share sheet last, or null when nothing was shared. */
    private static String shared(SimpleWebViewActivity_ page) {
        // getNextStartedActivity consumes the record, so a second call returns the next started
        // activity or null. The share chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        if (chooser == null) {
            return null;
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void privacyRowOfTheSettingsShowsThePolicyPage() {
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class,
                SettingsActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        settings.findViewById(R.id.privacyRow).performClick();
        // Opens the page with the intent the settings row started, as a device would.
        SimpleWebViewActivity_ page = open(shadowOf(settings).getNextStartedActivity());

        // No share URL is given here, so the share icon stays hidden.
        assertEquals(I18nHelper_.getInstance_(page).getPPLink(), web(page).getLastLoadedUrl());
        assertEquals(page.getString(R.string.privacy_policy_title), ((TextView) page.findViewById(R.id.titleBarTitle)).getText().toString());
        assertFalse(page.findViewById(R.id.titleBarShareIcon).isShown());
    }

    @Test
    public void tappedLinkOpensThatLink() {
        SimpleWebViewActivity_ page = open(SimpleWebViewActivity_.intent(RuntimeEnvironment.getApplication())
                .title("Help").url("https://help.example/start").get());
        WebView view = page.findViewById(R.id.webView);

        // A web link is handled inside the page: the call returns true and the WebView loads that
        // link itself.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://help.example/next"));
        assertEquals("https://help.example/next", web(page).getLastLoadedUrl());

        // A non-web scheme is handed to another app as ACTION_VIEW with the same URI.
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@example.org");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("mailto:help@example.org"), opened.getData());
    }

    @Test
    public void shareRegistersTheCertificateFirstThenShares() {
        SimpleWebViewActivity_ page = certificate("CERT-1");
        page.findViewById(R.id.titleBarShareIcon).performClick();

        String[] text = new String[1];
        // Polls until the chooser appears, because sharing waits for the registration request.
        assertTrue(AppRun.runUntil(() -> (text[0] = shared(page)) != null, 5000));
        assertNotNull(ApiStandIn.last("POST", "/certificates/CERT-1/share"));
        // The shared text must hold the page link and the expected code.
        assertTrue(text[0], text[0].contains(CERT_PAGE) && text[0].contains("ANNA01"));
    }

    @Test
    public void unregisteredCertificateIsNotSharedAndAPlainLinkIsSharedAtOnce() {
        SimpleWebViewActivity_ page = certificate("CERT-X");
        page.findViewById(R.id.titleBarShareIcon).performClick();
        assertTrue(AppRun.runUntil(() -> ApiStandIn.last("POST", "/certificates/CERT-X/share") != null, 5000));
        AppRun.runUntil(() -> false, 500);
        assertNull(shared(page));

        SimpleWebViewActivity_ plain = open(SimpleWebViewActivity_.intent(RuntimeEnvironment.getApplication())
                .title("Page").url(CERT_PAGE).shareUrl(CERT_PAGE).get());
        plain.findViewById(R.id.titleBarShareIcon).performClick();
        assertTrue(shared(plain).contains(CERT_PAGE));
        assertEquals(1, ApiStandIn.requests().stream().filter(r -> r.path().startsWith("/certificates")).count());
    }

    @Test
    public void customHtmlIsShownInsteadOfTheUrl() {
        SimpleWebViewActivity_ page = open(SimpleWebViewActivity_.intent(RuntimeEnvironment.getApplication())
                .title("Note").url("https://help.example/start").customHtml("<p>100% #1</p>").get());
        assertNull(web(page).getLastLoadedUrl());
        assertEquals("base64", web(page).getLastLoadData().encoding);
        assertEquals("<p>100% #1</p>", new String(Base64.decode(web(page).getLastLoadData().data, Base64.DEFAULT)));
    }
}
