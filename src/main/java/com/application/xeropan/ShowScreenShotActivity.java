/*
 * Writes the screenshot bytes to a fixed file in the app cache, so each share overwrites the
 * previous file, then offers them through the system chooser as a content URI with read access
 * granted. init shows a decoded preview and then starts the share. onActivityResult closes the
 * screen once the share request comes back, and a write or provider failure closes it at once.
 */
package com.application.xeropan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a screenshot (PNG bytes in the screenshot extra): it is shown behind the share sheet and
 * handed to the sharing app as an image through the app's file provider. The screen closes when
 * the share sheet returns, or at once without a screenshot.
 */
@EActivity(R.layout.activity_show_screenshot)
public class ShowScreenShotActivity extends XActivity {

    private static final String TAG = "ShowScreenShotActivity";
    public static final String FILE_PROVIDER_AUTHORITY = "com.application.xeropan.fileprovider";
    private static final String SCREENSHOT_FOLDER = "screenshots";
    private static final String SCREENSHOT_FILE = "screenshot.png";
    /**
     * Matched in onActivityResult; results arriving under any other request code leave the screen
     * open.
     */
    private static final int SHARE_REQUEST_CODE = 141;

    @Extra
    byte[] screenshot;

    @AfterViews
    void init() {
        // An empty array has nothing to decode or share, so the screen closes before any file is
        // written.
        if (screenshot == null || screenshot.length == 0) {
            finish();
            return;
        }
        // decodeByteArray returns null for bytes that are not a decodable image; the preview then
        // stays empty, but sharing still goes ahead with the raw bytes.
        Bitmap bitmap = BitmapFactory.decodeByteArray(screenshot, 0, screenshot.length);
        ImageView screenshotImage = findViewById(R.id.screenshotImage);
        if (screenshotImage != null && bitmap != null) {
            screenshotImage.setImageBitmap(bitmap);
        }
        shareScreenshotOnFacebook();
    }

    @UiThread
    void shareScreenshotOnFacebook() {
        try {
            File folder = new File(getCacheDir(), SCREENSHOT_FOLDER);
            // The mkdirs result is ignored; if the folder cannot be created, the FileOutputStream
            // below throws an IOException and the catch closes the screen.
            folder.mkdirs();
            File file = new File(folder, SCREENSHOT_FILE);
            // try-with-resources closes the stream even if write throws, before control reaches
            // the catch below.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(screenshot);
            }
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority; that case is caught below.
            Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag, the receiving app could not open the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(share, getString(R.string.screenshot_share_title)), SHARE_REQUEST_CODE);
        } catch (IOException | IllegalArgumentException e) {
            // getMessage may be null; string concatenation then logs the word null.
            Log.d(TAG, "The screenshot could not be shared: " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancelled share, closes the screen.
        if (requestCode == SHARE_REQUEST_CODE) {
            finish();
        }
    }
}
