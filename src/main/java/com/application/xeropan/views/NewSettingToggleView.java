package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * One settings row: a title and an on/off switch (view_new_setting_toggle). Layouts name it
 * com.application.xeropan.views.NewSettingToggleView.
 */
public class NewSettingToggleView extends LinearLayout {

    private TextView toggleTitle;
    private CompoundButton toggleSwitch;

    public NewSettingToggleView(Context context) {
        super(context);
        init();
    }

    public NewSettingToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_new_setting_toggle, this, true);
        toggleTitle = findViewById(R.id.toggleTitle);
        toggleSwitch = findViewById(R.id.toggleSwitch);
    }

    /**
     * Shows the title and the state. The listener hears only the user's later changes: setting the
     * state here does not call it, so a row can be bound again at any time.
     */
    public void bindToggle(String title, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        toggleTitle.setText(title);
        toggleSwitch.setOnCheckedChangeListener(null);
        toggleSwitch.setChecked(checked);
        toggleSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * The row's switch: the button the bound listener receives.
     */
    public CompoundButton getToggle() {
        return toggleSwitch;
    }
}
