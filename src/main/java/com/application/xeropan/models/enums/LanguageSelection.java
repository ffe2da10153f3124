/*
 * Lists the languages offered on the chooser, each with a language identifier and two drawables,
 * and sorts them for display. getSortedLanguages takes the locale from the context's resources,
 * falling back to the device default. It orders every constant by its language name as written in
 * that locale, using a locale-aware Collator. getDisplayName supplies that name from the first
 * part of the identifier.
 */
package com.application.xeropan.models.enums;

import android.content.Context;

import com.application.xeropan.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A language the app can be used in, offered as a flag on the onboarding language chooser.
 * getIdentifier() is the language code the app locale is switched to (and compared with
 * XeropanApplication.getAppLocale()); getDrawableId() is the flag and getImageDrawableId() the
 * speech bubble shown once the language is picked.
 */
public enum LanguageSelection {
    EN("en", R.drawable.ux_login_flag_en, R.drawable.ux_login_bubble_en),
    DE("de", R.drawable.ux_login_flag_de, R.drawable.ux_login_bubble_de),
    FR("fr", R.drawable.ux_login_flag_fr, R.drawable.ux_login_bubble_fr),
    HI("hi", R.drawable.ux_login_flag_hi, R.drawable.ux_login_bubble_hi),
    HU("hu", R.drawable.ux_login_flag_hu, R.drawable.ux_login_bubble_hu),
    JA("ja", R.drawable.ux_login_flag_ja, R.drawable.ux_login_bubble_ja),
    KO("ko", R.drawable.ux_login_flag_ko, R.drawable.ux_login_bubble_ko),
    PT("pt", R.drawable.ux_login_flag_pt, R.drawable.ux_login_bubble_pt),
    IT("it", R.drawable.ux_login_flag_it, R.drawable.ux_login_bubble_it),
    /**
     * The constant name and the identifier differ here (and for AE), so languages must be matched
     * by getIdentifier(), not by name().
     */
    TK("tr", R.drawable.ux_login_flag_tk, R.drawable.ux_login_bubble_tk),
    RU("ru", R.drawable.ux_login_flag_ru, R.drawable.ux_login_bubble_ru),
    AE("ar", R.drawable.ux_login_flag_ae, R.drawable.ux_login_bubble_ae),
    /**
     * This is the only identifier with a region part; sorting reads only "es", so it is named and
     * placed as Spanish.
     */
    MX("es-MX", R.drawable.ux_login_flag_mx, R.drawable.ux_login_bubble_mx),
    ID("id", R.drawable.ux_login_flag_id, R.drawable.ux_login_bubble_id),
    VN("vi", R.drawable.ux_login_flag_vn, R.drawable.ux_login_bubble_vn),
    PL("pl", R.drawable.ux_login_flag_pl, R.drawable.ux_login_bubble_pl),
    RO("ro", R.drawable.ux_login_flag_ro, R.drawable.ux_login_bubble_ro);

    private final String identifier;
    private final int drawableId;
    private final int imageDrawableId;

    LanguageSelection(String identifier, int drawableId, int imageDrawableId) {
        this.identifier = identifier;
        this.drawableId = drawableId;
        this.imageDrawableId = imageDrawableId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getImageDrawableId() {
        return imageDrawableId;
    }

    /**
     * All languages, ordered alphabetically by their names in the language the context's
     * resources are shown in.
     */
    public static List<LanguageSelection> getSortedLanguages(Context context) {
        // The configuration locale is read twice; when it is null, the JVM default locale both
        // names and orders the languages.
        final Locale displayLocale = context.getResources().getConfiguration().locale != null
                ? context.getResources().getConfiguration().locale
                : Locale.getDefault();
        // The Collator applies the locale's alphabet rules, so accented or non-Latin names sort as
        // a reader of that language expects rather than by raw character codes.
        final Collator collator = Collator.getInstance(displayLocale);
        // A fresh ArrayList gives the caller a resizable list; declaration order is only the
        // starting order before sorting.
        List<LanguageSelection> languages = new ArrayList<>(Arrays.asList(values()));
        Collections.sort(languages, new Comparator<LanguageSelection>() {
            @Override
            public int compare(LanguageSelection first, LanguageSelection second) {
                // Display names are recomputed on every comparison; with English resources, for
                // example, "German" sorts before "Hungarian".
                return collator.compare(first.getDisplayName(displayLocale), second.getDisplayName(displayLocale));
            }
        });
        return languages;
    }

    private String getDisplayName(Locale displayLocale) {
        // Splits on a hyphen or underscore and keeps the first part, so "es-MX" yields "es";
        // identifiers without a separator are used whole.
        String[] parts = identifier.split("[-_]");
        return new Locale(parts[0]).getDisplayLanguage(displayLocale);
    }
}
