/*
 * Fetches images over HttpURLConnection on a shared two-thread pool, decodes them with
 * BitmapFactory and posts the bitmap back to the main thread. The ImageView's tag links the two
 * sides: load stamps the URL on the view first, and the result is applied only if the tag still
 * equals that URL, so a recycled view never shows an outdated picture. extractUrl pulls the
 * address out of a chat line so it can be passed to load.
 */
package com.application.xeropan.chat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture of the chat (the bot's emotion image, a picture line) from its URL off the main
 * thread and shows it in the view, unless the view was given another URL meanwhile.
 */
public final class ChatImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ChatImageLoader() {
    }

    public static void load(final ImageView imageView, final String url) {
        // The tag is set and the image cleared before the early return. So even a null or empty
        // URL wipes the previous image, and any load still running for this view is then ignored.
        imageView.setTag(url);
        imageView.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (result != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }

    /**
     * The address inside a "<url>...</url>" line.
     */
    public static String extractUrl(String line) {
        if (line == null) {
            return null;
        }
        int start = line.indexOf("<url>");
        if (start < 0) {
            return null;
        }
        int end = line.indexOf("</url>", start);
        // 5 is the length of "<url>". For "a<url> x </url>", start is 1, the address begins at
        // index 6 and trimming " x " gives "x". Without a closing tag, the rest of the line is
        // taken.
        return (end < 0 ? line.substring(start + 5) : line.substring(start + 5, end)).trim();
    }
}
