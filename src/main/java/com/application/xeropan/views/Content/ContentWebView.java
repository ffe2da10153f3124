/*
 * Shows one HTML fragment in a transparent web view by wrapping it in a fixed page head and tail
 * that link content.css, which is resolved against the app's asset folder. bind() keeps the
 * fragment for getHtml() and loads the wrapped page, and clear() stops loading and blanks the
 * page. The web view field is filled by ContentWebView_ after inflation, so bind() needs it set,
 * while closeWordDialogs() and clear() skip a null field.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One HTML text block of a theory page, shown in a web view with the page style
 * (assets/content.css).
 */
@EViewGroup(R.layout.view_content_web_view)
public class ContentWebView extends FrameLayout {

    /**
     * The relative href content.css in PAGE_START resolves against this base, so the stylesheet is
     * read from the asset folder.
     */
    static final String BASE_URL = "file:///android_asset/";
    static final String PAGE_START = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
            + "<link rel=\"stylesheet\" type=\"text/css\" href=\"content.css\"/></head><body>";
    static final String PAGE_END = "</body></html>";

    @ViewById
    WebView contentWebView;

    private String html;

    public ContentWebView(Context context) {
        super(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(String html) {
        this.html = html;
        // Colour 0 is fully transparent, so whatever is behind the card shows through the page.
        contentWebView.setBackgroundColor(0);
        // The fragment is placed between PAGE_START and PAGE_END unchanged and loaded with the
        // asset base URL, so the stylesheet link works.
        contentWebView.loadDataWithBaseURL(BASE_URL, PAGE_START + html + PAGE_END, "text/html", "UTF-8", null);
    }

    public String getHtml() {
        return html;
    }

    /**
     * Ends a word selection in the text, which closes its popup.
     */
    public void closeWordDialogs() {
        if (contentWebView != null) {
            contentWebView.clearFocus();
        }
    }

    public void clear() {
        if (contentWebView != null) {
            contentWebView.stopLoading();
            // Loading about:blank replaces the page that was shown with an empty one.
            contentWebView.loadUrl("about:blank");
        }
    }
}
