package image.cache

import android.content.Context
import okhttp3.Cache

object CacheFactory {
    
    /**
     * Creates a disk cache in the image cache directory.
     * Its size is 2% of the total disk space, clamped between 10MB and 250MB.
     */
    @JvmStatic
    fun createCache(context: Context): Cache {
        // getImageCacheDir creates the directory first, so StatFs can measure the filesystem it
        // sits on.
        val cacheDirectory = CacheSizeCalculator.getImageCacheDir(context)
        val maxSize = CacheSizeCalculator.calculateDiskCacheSize(cacheDirectory)
        return Cache(cacheDirectory, maxSize)
    }
}
