package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.interfaces.ClickableStringCallback;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Screen measures, notch, animation switch, resource look-ups by name, clickable text spans and
 * margins.
 */
public final class UiUtils {

    /**
     * Islands have the ids 0..ISLAND_COUNT-1.
     */
    public static final int ISLAND_COUNT = 13;
    private static final double MICROS = 1000000d;
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private UiUtils() {
    }

    public static int getHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * True when the screen has a display cutout at the top. Known only once the window is
     * attached; before that, false.
     */
    public static boolean hasNotch(Activity activity) {
        return getNotchHeight(activity) > 0;
    }

    /**
     * The height of the top display cutout in pixels, 0 without one.
     */
    public static int getNotchHeight(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    /**
     * Animations run unless the user switched them off in the app's settings or the system's
     * animator scale is 0.
     */
    public static boolean isAnimationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        XeropanApplication app = XeropanApplication_.getInstance();
        if (app != null && app.getSettings() != null && !app.getSettings().getAnimationsEnabled()) {
            return false;
        }
        float scale = android.provider.Settings.Global.getFloat(context.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale != 0f;
    }

    /**
     * The start index of target in text, or null when either is null or target is not in text.
     */
    public static Integer findTargetTextStartIndexForSpannable(String target, String text) {
        if (target == null || text == null) {
            return null;
        }
        int index = text.indexOf(target);
        return index >= 0 ? index : null;
    }

    /**
     * Makes text[start, end) clickable: coloured with colorRes, optionally underlined, and a tap
     * calls callback. The TextView showing it needs a LinkMovementMethod.
     */
    public static void adjustClickableText(SpannableString text, int start, int end, final Context context,
                                           final int colorRes, final boolean underline,
                                           final ClickableStringCallback callback) {
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(ContextCompat.getColor(context, colorRes));
                paint.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets the margins that are not null (pixels); the others keep their values. Does nothing for
     * a view without margin layout params.
     */
    public static void setMargin(View view, Integer left, Integer top, Integer right, Integer bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left != null ? left : params.leftMargin,
                top != null ? top : params.topMargin,
                right != null ? right : params.rightMargin,
                bottom != null ? bottom : params.bottomMargin);
        view.setLayoutParams(params);
    }

    /**
     * Enables or disables the view and, for a group, everything inside it.
     */
    public static void setEnabledAll(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledAll(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * The id of the string resource with the given name, 0 when there is none. The resource table
     * keeps a "." of the name ("TestInfo.3"; only its R field reads TestInfo_3).
     */
    public static int getStringResName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The thematic picture with the given drawable name, or the default thematic picture.
     */
    public static int getThematicResByIllustrationName(Context context, String illustrationName) {
        int res = illustrationName != null
                ? context.getResources().getIdentifier(illustrationName, "drawable", context.getPackageName()) : 0;
        return res != 0 ? res : R.drawable.thematic_illustration_default;
    }

    /**
     * The resources of island islandId (island_primary_N, island_illustration_bg_N,
     * island_illustration_content_N, island_illustration_footer_N). An id outside 0..12 gets
     * island 0's.
     */
    public static IslandRes getIslandResById(int islandId) {
        int id = islandId >= 0 && islandId < ISLAND_COUNT ? islandId : 0;
        return new IslandRes(
                resourceId(R.color.class, "island_primary_" + id),
                resourceId(R.drawable.class, "island_illustration_bg_" + id),
                resourceId(R.drawable.class, "island_illustration_content_" + id),
                resourceId(R.drawable.class, "island_illustration_footer_" + id));
    }

    private static int resourceId(Class<?> rClass, String name) {
        try {
            return rClass.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * The store's price of the product. With perMonth and a period of more than one month, the
     * price of one month in the store's currency ("$4.99"); otherwise the whole price as the
     * store formats it.
     */
    public static String formatPriceFromPlayStore(SkuDetails skuDetails, Integer monthPeriod, boolean perMonth) {
        if (skuDetails == null) {
            return "";
        }
        if (!perMonth || monthPeriod == null || monthPeriod <= 1) {
            return skuDetails.getPrice();
        }
        double monthlyPrice = skuDetails.getPriceAmountMicros() / MICROS / monthPeriod;
        try {
            NumberFormat format = NumberFormat.getCurrencyInstance();
            format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
            return format.format(monthlyPrice);
        } catch (IllegalArgumentException e) {
            return String.format("%.2f %s", monthlyPrice, skuDetails.getPriceCurrencyCode());
        }
    }
}
