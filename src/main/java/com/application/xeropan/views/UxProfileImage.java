/*
 * Shows the default avatar, then downloads the picture for the bound url on a background thread
 * with a shared OkHttp client and sets it on the UI thread. imageUrl holds the latest request, and
 * each finished download is compared with it, so only the picture for the newest url is set.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.application.xeropan.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.androidannotations.api.BackgroundExecutor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A user's round profile picture. Without a picture url, or until the picture has arrived (and
 * when it cannot be loaded), it shows the default avatar.
 */
public class UxProfileImage extends RoundedImageView {

    /**
     * Created on first use and shared by every instance; getHttpClient is synchronized so parallel
     * first calls make one client.
     */
    private static OkHttpClient httpClient;

    /**
     * The url whose picture should be shown; a picture arriving for an older url is dropped.
     */
    private String imageUrl;

    public UxProfileImage(Context context) {
        super(context);
        init();
    }

    public UxProfileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UxProfileImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOval(true);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.ux_profile_default_avatar);
    }

    public void bind(String url) {
        // Binding the same url again keeps the current picture or pending download; a null url
        // never matches, so binding null always resets to the default avatar.
        if (url != null && url.equals(imageUrl)) {
            return;
        }
        imageUrl = url;
        // The old picture is replaced at once, so it does not stay on screen while a new url
        // loads.
        setImageResource(R.drawable.ux_profile_default_avatar);
        if (url == null || url.isEmpty()) {
            return;
        }
        final String requested = url;
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                final Bitmap bitmap = download(requested);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops stale results: after bind("a") then bind("b"), the late bitmap
                            // for "a" fails this check.
                            if (requested.equals(imageUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * Null when the picture cannot be fetched or decoded.
     */
    private static Bitmap download(String url) {
        // A blocking call, run only from the background task. try-with-resources closes the
        // response, and any exception, such as one for an invalid url, gives null.
        try (Response response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return BitmapFactory.decodeStream(body.byteStream());
        } catch (Exception e) {
            return null;
        }
    }
}
