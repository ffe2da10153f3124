package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.application.xeropan.models.enums.LanguageSelection;

/**
 * A language flag on the onboarding language chooser, remembering which language it stands for.
 */
public class FlagImageView extends AppCompatImageView {

    private LanguageSelection lang;

    public FlagImageView(Context context) {
        super(context);
    }

    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageSelection getLang() {
        return lang;
    }

    public void setLang(LanguageSelection lang) {
        this.lang = lang;
    }
}
