/*
 * Applies AppConfig styles to a TextView, with one method for each role: button, label, chip and
 * caption. Each method does nothing when the view is null. Each one sets the text appearance first
 * and only then applies AppConfig's optional color and size, so those override the appearance's
 * own values. Button and chip also tint the view's existing background with a fixed AppConfig
 * color.
 */
package app.ui.util

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import app.config.AppConfig

object TextViewStyler {
    fun applyButtonStyle(context: Context, textView: TextView?) {
        textView?.apply {
            val drawable = background
            drawable?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, AppConfig.primaryColor)) }
            background = drawable
            TextViewCompat.setTextAppearance(this, AppConfig.buttonTextStyle)

            // Colors are resource ids resolved through the context. A null entry keeps the color
            // from the appearance.
            AppConfig.backgroundColor?.let {
                setTextColor(ContextCompat.getColor(context, it))
            }

            // Sizes are taken as raw pixels, so a value of 42f renders as 42 px on any screen
            // density.
            AppConfig.textSizeNormal?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }

        }
    }

    fun applyLabelStyle(context: Context, textView: TextView?) {
        textView?.apply {
            TextViewCompat.setTextAppearance(this, AppConfig.textViewMessageStyle)

            AppConfig.iconColor?.let {
                setTextColor(ContextCompat.getColor(context, it))
            }

            AppConfig.iconSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        }
    }

    fun applyChipStyle(context: Context, textView: TextView?) {
        textView?.apply {
            val drawable = background
            drawable?.let { DrawableCompat.setTint(it, ContextCompat.getColor(context, AppConfig.grayColor)) }
            background = drawable
            TextViewCompat.setTextAppearance(this, AppConfig.textViewKitFontStyle)
            AppConfig.textColor?.let {
                setTextColor(ContextCompat.getColor(context, it))
            }

            AppConfig.textSizeHeading?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        }
    }

    fun applyCaptionStyle(context: Context, textView: TextView?) {
        textView?.apply {
            TextViewCompat.setTextAppearance(this, AppConfig.messageDateStyle)
            // A null tint or caption size keeps what messageDateStyle set.
            AppConfig.biometricIconTint?.let { setTextColor(ContextCompat.getColor(context, it)) }
            AppConfig.textSizeCaption?.let { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
        }
    }
}
