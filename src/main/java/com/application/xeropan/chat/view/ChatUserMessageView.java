/*
 * Inflates the user's chat bubble. On bind it shows the message as HTML on a background chosen by
 * whether the answer counted as good.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatMessageDTO;

/**
 * The user's own bubble, on the right; an answer that moved the conversation on is marked.
 */
public class ChatUserMessageView extends FrameLayout {
    private final TextView messageText;

    public ChatUserMessageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_chat_user_message, this, true);
        messageText = findViewById(R.id.messageText);
    }

    public void bind(ChatMessageDTO message) {
        // A null text is shown as empty. The background is set on every bind, so a reused view
        // does not keep the other style.
        messageText.setText(Html.fromHtml(message.getMessage() != null ? message.getMessage() : ""));
        messageText.setBackgroundResource(message.isGoodAnswer() ? R.drawable.chat_user_message_good_bg : R.drawable.chat_user_message_bg);
    }
}
