/*
 * Returns the default display's width in pixels through the activity's window manager. A context
 * that is not an AppCompatActivity makes the cast throw.
 */
package app.ui.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.appcompat.app.AppCompatActivity

object ScreenUtils {
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        val wm = (context as AppCompatActivity).windowManager
        wm.defaultDisplay.getMetrics(metrics)

        return metrics.widthPixels
    }
}
