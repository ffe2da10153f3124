package image.cache

import android.graphics.Bitmap
import android.os.Build.VERSION.SDK_INT

object Bitmaps {

    /**
     * Bytes one pixel takes in memory in the given configuration (a null one counts as ARGB_8888).
     */
    fun bytesPerPixel(config: Bitmap.Config?): Int = when {
        config == Bitmap.Config.ALPHA_8 -> 1
        config == Bitmap.Config.RGB_565 -> 2
        config == Bitmap.Config.ARGB_4444 -> 2
        SDK_INT >= 26 && config == Bitmap.Config.RGBA_F16 -> 8
        else -> 4
    }
}
