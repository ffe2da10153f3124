/*
 * Derives image cache settings from the device. The bitmap config and pool ratio depend on the
 * Android version, the memory cache size on the app's heap class, and the disk cache size on the
 * storage holding the cache directory. getImageCacheDir creates the directory that CacheFactory
 * passes to calculateDiskCacheSize.
 */
package image.cache

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap.Config
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Bitmap.Config.HARDWARE
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.StatFs
import androidx.core.content.getSystemService
import java.io.File

/**
 * Calculates cache sizes based on device characteristics and storage size.
 */
object CacheSizeCalculator {
    
    private const val MIN_DISK_CACHE_SIZE = 10 * 1024 * 1024L // 10MB minimum
    private const val MAX_DISK_CACHE_SIZE = 250 * 1024 * 1024L // 250MB maximum
    
    val bitmapConfig: Config
        get() = if (SDK_INT >= Build.VERSION_CODES.O) HARDWARE else ARGB_8888
    
    /**
     * 0.25 below KitKat or from Oreo on, and 0.5 from KitKat through N_MR1.
     */
    val poolSizeRatio: Double
        get() = if (SDK_INT < Build.VERSION_CODES.KITKAT || SDK_INT > Build.VERSION_CODES.N_MR1) 0.25
        else 0.5
    
    fun getMemoryCacheRatio(context: Context): Double {
        val am = context.getSystemService<ActivityManager>()
            ?: error("System service of type ${ActivityManager::class.java} was not found.")
        // Releases below KitKat are treated as low-RAM, giving 0.15.
        val lowMem = if (SDK_INT >= Build.VERSION_CODES.KITKAT) am.isLowRamDevice else true
        return if (lowMem) 0.15 else 0.20
    }
    
    /**
     * Calculates the disk cache size based on the total storage space.
     * Uses 2% of the total disk space, but within reasonable bounds.
     */
    fun calculateDiskCacheSize(cacheDirectory: File): Long {
        // Any exception, such as StatFs rejecting the path, returns the 10MB minimum.
        return try {
            val statFs = StatFs(cacheDirectory.absolutePath)
            val blockCount = if (SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                statFs.blockCountLong
            } else {
                @Suppress("DEPRECATION")
                statFs.blockCount.toLong()
            }
            val blockSize = if (SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                statFs.blockSizeLong
            } else {
                @Suppress("DEPRECATION")
                statFs.blockSize.toLong()
            }
            // total is the byte size of the whole file system, not its free space.
            val total = blockCount * blockSize
            
            // Use 2% of total space, clamped to min/max bounds
            val targetSize = (total * 0.02).toLong()
            // Example: 64 GiB total gives about 1.37 billion bytes, clamped to 250MB, while a
            // 256MB volume gives about 5.4 million bytes, raised to 10MB.
            targetSize.coerceIn(MIN_DISK_CACHE_SIZE, MAX_DISK_CACHE_SIZE)
        } catch (e: Exception) {
            // Fallback to minimum size if we can't calculate
            MIN_DISK_CACHE_SIZE
        }
    }
    
    fun calculateMemoryCacheSize(context: Context, ratio: Double): Long {
        val am = context.getSystemService<ActivityManager>()
            ?: error("System service of type ${ActivityManager::class.java} was not found.")
        val largeHeap = context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP
        // The large heap class applies only when the manifest requests a large heap.
        val memoryClass = if (largeHeap != 0) am.largeMemoryClass else am.memoryClass
        // memoryClass is in megabytes. For example, ratio 0.2 with a 256MB class gives 53,687,091
        // bytes.
        return (ratio * memoryClass * 1024 * 1024).toLong()
    }
    
    fun bitmapSize(width: Int, height: Int, config: Config): Int = width * height * Bitmaps.bytesPerPixel(config)
    
    fun getImageCacheDir(context: Context): File {
        val cacheDir = File(context.cacheDir, "image_cache")
        // mkdirs creates the directory and its parents if missing, so StatFs and the cache get an
        // existing path.
        cacheDir.mkdirs()
        return cacheDir
    }
}
