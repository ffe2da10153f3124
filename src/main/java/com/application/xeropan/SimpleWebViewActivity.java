/*
 * Shows either a web page or an inline HTML string inside the app, under a title bar that can hide
 * the coin and offer sharing. Once the views are bound, init shows the loading overlay and
 * configures the WebView. It then either loads customHtml and hides the overlay at once, or loads
 * url and hides the overlay when the page finishes. Sharing opens a plain-text chooser, in some
 * cases only after the server confirms a certification can be shared.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XWebView;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.CertificationShareDTO;
import com.application.xeropan.views.NonLeakingWebView;

import com.vdurmont.emoji.EmojiParser;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends {@link XActivity}
 *
 */
@EActivity(R.layout.activity_simple_webview)
public class SimpleWebViewActivity extends XActivity {

    @FragmentById
    TitleBar titleBar;
    @ViewById
    XWebView webView;

    @Extra
    String url;

    @Extra
    String title;

    @Extra
    boolean hideCoin;

    @Extra
    String shareUrl;

    @Extra
    String customHtml;

    @Extra
    String shareHash;

    @AfterViews
    public void init() {
        // The overlay shown here is hidden either right after customHtml is loaded or in
        // onPageFinished.
        showXLoading(0, 0.6F);
        titleBar.init(this,title);
        if (hideCoin) {
            titleBar.hideCoin();
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // The share button exists only when shareUrl is set; shareHash decides whether a server
        // call comes before sharing.
        if (shareUrl != null) {
            titleBar.showShareOption(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareHash != null) {
                        createShareableLinkForCert(shareHash);
                    }
                    else {
                        share(shareUrl);
                    }
                }
            });
        }
        // customHtml takes priority over url; the return skips both loadUrl and installing the
        // client below.
        if (!TextUtils.isEmpty(customHtml)) {
            titleBar.hideCoin();
            // Base64 encoding with the "base64" flag hands the markup to loadData without it being
            // read as URL-encoded text.
            webView.loadData(Base64.encodeToString(customHtml.getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
            hideXLoading();
            return;
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new NonLeakingWebView.MyWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {}

            @Override
            public void onPageFinished(WebView view, String url) {
                hideXLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay inside this WebView; any other scheme is handed to the system as
                // an ACTION_VIEW intent.
                if(url.startsWith("http") || url.startsWith("https"))
                {
                    view.loadUrl(url);
                    return true;
                }


                // If no app handles the scheme, startActivity throws a RuntimeException, which is
                // ignored here.
                try {
                    final Activity activity = activityRef.get();
                    if(activity != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (RuntimeException ignored) {}
                // Stopping and going back keeps the WebView on the page that held the link.
                webView.stopLoading();
                webView.goBack();
                return true;
            }
        });
    }

    private void share(String shareUrl){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Certification_Share_Subject));
        // Requires app.getCurrentUser() to be non-null for the invitation code.
        shareIntent.putExtra(Intent.EXTRA_TEXT, EmojiParser.parseToUnicode((getResources().getString(R.string.Certification_Share_Message, shareUrl, app.getCurrentUser().getInvitationCode()))));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.Certification_Share)));
    }

    void createShareableLinkForCert(final String certificationUID) {
        // The chooser opens only when the server reports success; a failure does nothing visible.
        webServerService.shareCertification(certificationUID, new Callback<CertificationShareDTO>() {
            @Override
            public void success(CertificationShareDTO results, Response response) {
                if (results.isSuccess()) {
                    share(shareUrl);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then applies the left-to-right transition for the exit.
        finish();
        overridePendingTransition(R.anim.activity_left_to_right_in, R.anim.activity_left_to_right_out);
    }

}
