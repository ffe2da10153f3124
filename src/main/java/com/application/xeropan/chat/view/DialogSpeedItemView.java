package com.application.xeropan.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.SimplePopupHelper;

/**
 * A row of the chatbot speaking-speed popup: the speed's name and a check mark. When a row gets
 * checked after it was shown unchecked, the popup's callback hears the new speed (so the bot can
 * be heard at it before saving).
 */
public class DialogSpeedItemView extends LinearLayout {
    private static final int[] SPEED_NAMES = {R.string.chat_bot_speed_0, R.string.chat_bot_speed_1,
            R.string.chat_bot_speed_2, R.string.chat_bot_speed_3};

    private TextView speedTitle;
    private ImageView speedCheck;
    private int speed = -1;
    private boolean checked;

    public DialogSpeedItemView(Context context) {
        super(context);
        init();
    }

    public DialogSpeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_speed_item, this, true);
        speedTitle = findViewById(R.id.speedTitle);
        speedCheck = findViewById(R.id.speedCheck);
    }

    public void bind(int speed, boolean checked, SimplePopupHelper.ChatBotSpeedCallback callback) {
        boolean newlyChecked = this.speed == speed && !this.checked && checked;
        this.speed = speed;
        this.checked = checked;
        speedTitle.setText(SPEED_NAMES[Math.max(0, Math.min(speed, SPEED_NAMES.length - 1))]);
        speedCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        if (newlyChecked && callback != null) {
            callback.onSpeedChanged(speed);
        }
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isChecked() {
        return checked;
    }
}
