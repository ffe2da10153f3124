/*
 * Inflates one help chip. On bind it fills the chip with HTML text, picks the sendable or hint
 * background from the model, sets side margins from the chip's position in its row and attaches
 * the caller's click listener.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatHelpTextModel;
import com.application.xeropan.models.PositionInfo;
import com.application.xeropan.utils.UiUtils;

/**
 * One help option (or onboarding prompt) as a chip. Sendable options look like answers, the
 * others like hints; the first and last chips of the row get the outer margins.
 */
public class ChatHelpItemView extends FrameLayout {
    private TextView helpText;

    public ChatHelpItemView(Context context) {
        super(context);
        init();
    }

    public ChatHelpItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors go through here, so the layout and the helpText reference exist however
     * the view is created.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_help_item, this, true);
        helpText = findViewById(R.id.helpText);
    }

    public void bind(ChatHelpTextModel model, PositionInfo positionInfo, View.OnClickListener listener) {
        helpText.setText(Html.fromHtml(model.getText()));
        helpText.setBackgroundResource(model.isSendable() ? R.drawable.chat_help_item_sendable_bg : R.drawable.chat_help_item_hint_bg);
        int outer = getResources().getDimensionPixelSize(R.dimen.chat_help_item_outer_margin);
        int inner = getResources().getDimensionPixelSize(R.dimen.chat_help_item_inner_margin);
        // Margins are applied only when the view already has margin-capable layout params from its
        // parent; before it is added, getLayoutParams is null and this step is skipped. The first
        // chip gets the outer margin in one side slot and the last chip in the other, with the
        // inner margin everywhere else. A lone chip that is both first and last gets the outer
        // margin on both sides.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            UiUtils.setMargin(this, positionInfo.isFirst() ? outer : inner, null, positionInfo.isLast() ? outer : inner, null);
        }
        setOnClickListener(listener);
    }
}
