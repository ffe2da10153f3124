package chat.sdk.config.media.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import app.config.AppConfig;

/**
 * Taking a photo for the chat with the camera app: the photo is written to a new file in the
 * app's cache (folder chat_images), shared with the camera app through the FileProvider whose
 * authority is AppConfig's file provider authority. The host screen gets the camera's result
 * (request code REQUEST_CODE) and reads the photo's address with
 * ImageCaptureHelper.Companion.getCapturedImageUri().
 */
public final class ImageCaptureHelper {

    public static final int REQUEST_CODE = 172;
    private static final String FOLDER = "chat_images";

    public static final Companion Companion = new Companion();

    private static Uri capturedImageUri;

    private ImageCaptureHelper() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The address of the last photo asked for (null before the first).
         */
        public Uri getCapturedImageUri() {
            return capturedImageUri;
        }

        /**
         * The camera intent writing into a new cache file, or null when no file can be made.
         */
        public Intent createCaptureIntent(Context context) {
            File folder = new File(context.getCacheDir(), FOLDER);
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            File photo = new File(folder, "capture_" + System.currentTimeMillis() + ".jpg");
            capturedImageUri = FileProvider.getUriForFile(context, AppConfig.INSTANCE.getFileProviderAuthority(), photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
    }
}
