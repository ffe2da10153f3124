/*
 * Inflates view_outlined_input into itself, keeps its label and text field, and forwards a few
 * setters and getters to them so callers never touch the layout's ids.
 */
package com.application.xeropan.classroom.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A one-line text field in an outlined frame with its label above the frame (the join-class
 * name chooser's name field).
 */
public class OutlinedInput extends FrameLayout {

    private TextView label;
    private EditText input;

    public OutlinedInput(Context context) {
        super(context);
        init(context);
    }

    public OutlinedInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutlinedInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so both views are found before any setter runs; a layout
     * without either id leaves a null field and a NullPointerException later.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_outlined_input, this, true);
        label = findViewById(R.id.outlinedInputLabel);
        input = findViewById(R.id.outlinedInputText);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setText(String text) {
        input.setText(text);
        // Moves the cursor after the last character, e.g. after "abc" to position 3; null skips
        // this.
        if (text != null) {
            input.setSelection(text.length());
        }
    }

    /**
     * The typed text without leading and trailing spaces.
     */
    public String getText() {
        // For "  abc " this returns "abc"; only spaces give "".
        return input.getText().toString().trim();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return input;
    }
}
