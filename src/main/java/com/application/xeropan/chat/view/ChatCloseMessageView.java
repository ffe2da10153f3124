/*
 * Shows a chat's closing message with up to three call-to-action buttons. bind uses the message's
 * CloseMessage flags to decide which buttons appear. A tap on any visible button posts a
 * ChatBotCTAEvent with RETRY, CONTINUE or FINISH on the ServiceBus, to be handled wherever that
 * event is received.
 */
package com.application.xeropan.chat.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.CloseMessage;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.ChatBotCTAEvent;

/**
 * The closing message of a conversation with its buttons: restart, continue chatting, finish.
 */
public class ChatCloseMessageView extends FrameLayout {
    private final TextView messageText;
    private final TextView retryButton;
    private final TextView continueButton;
    private final TextView finishButton;

    public ChatCloseMessageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_chat_close_message, this, true);
        messageText = findViewById(R.id.messageText);
        retryButton = findViewById(R.id.retryButton);
        continueButton = findViewById(R.id.continueButton);
        finishButton = findViewById(R.id.finishButton);
        // Listeners are set once here and not in bind, so rebinding to another message changes
        // only text and visibility. The event carries just the chosen action, no message data.
        retryButton.setOnClickListener(v -> ServiceBus.triggerEvent(new ChatBotCTAEvent(ChatBotCTAEvent.Cta.RETRY)));
        continueButton.setOnClickListener(v -> ServiceBus.triggerEvent(new ChatBotCTAEvent(ChatBotCTAEvent.Cta.CONTINUE)));
        finishButton.setOnClickListener(v -> ServiceBus.triggerEvent(new ChatBotCTAEvent(ChatBotCTAEvent.Cta.FINISH)));
    }

    public void bind(ChatMessageDTO message) {
        // The message must carry a CloseMessage, because its three flags are read below with no
        // null check.
        CloseMessage closeMessage = message.getCloseMessage();
        // A null message text is shown as an empty string instead of being passed to
        // Html.fromHtml.
        messageText.setText(Html.fromHtml(message.getMessage() != null ? message.getMessage() : ""));
        // GONE rather than INVISIBLE, so a hidden button takes no room and the shown buttons close
        // up.
        retryButton.setVisibility(closeMessage.isRetry() ? View.VISIBLE : View.GONE);
        continueButton.setVisibility(closeMessage.isContinue() ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(closeMessage.isFinish() ? View.VISIBLE : View.GONE);
    }
}
