package com.application.xeropan.chat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.chat.model.ChatBotManager_;
import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.NewChatBotMessageEvent;
import com.application.xeropan.core.event.OpenImageInChatEvent;
import com.application.xeropan.core.event.SpeakEvent;
import com.application.xeropan.core.event.TranslationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bot reply: its lines as bubbles, one under the other in the order they were written. A pending
 * line shows a typing bubble for its writing time, then its text; the next line waits for it.
 * When every line is shown, the goals the reply earned are handed to the ChatBotManager.
 * Tapping a text bubble speaks it again, tapping a link reports the expression as looked up,
 * tapping a picture opens it.
 */
public class ChatBotMessageView extends LinearLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ChatMessageDTO message;
    private int generation;
    private boolean interrupted;

    public ChatBotMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(ChatMessageDTO message) {
        this.message = message;
        generation++;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        List<ChatMessage> lines = new ArrayList<>(message.getGroupedMessages());
        Collections.sort(lines, (a, b) -> Long.compare(timestampOf(a), timestampOf(b)));
        showFrom(lines, 0, generation);
    }

    private long timestampOf(ChatMessage line) {
        return line instanceof ChatMessageDTO ? ((ChatMessageDTO) line).getTimestamp() : 0;
    }

    private void showFrom(final List<ChatMessage> lines, final int index, final int bindGeneration) {
        if (bindGeneration != generation) {
            return;
        }
        if (index >= lines.size()) {
            onAllLinesShown();
            return;
        }
        final ChatMessage line = lines.get(index);
        final boolean last = index == lines.size() - 1;
        if (line.isPendingMessage() && !line.isPendingFinished() && line.getBotWritingSpeed() > 0) {
            final View typing = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_bot_typing, this, false);
            addView(typing);
            handler.postDelayed(() -> {
                if (bindGeneration != generation) {
                    return;
                }
                removeView(typing);
                line.setPendingMessage(false);
                addLine(line);
                ServiceBus.triggerEvent(new NewChatBotMessageEvent(last));
                showFrom(lines, index + 1, bindGeneration);
            }, line.getBotWritingSpeed());
        } else {
            boolean announce = line.isPendingMessage();
            line.setPendingMessage(false);
            addLine(line);
            if (announce) {
                ServiceBus.triggerEvent(new NewChatBotMessageEvent(last));
            }
            showFrom(lines, index + 1, bindGeneration);
        }
    }

    /**
     * A reply taken off the list (a restarted chat) stops typing, so the goals it carries don't
     * reach the new conversation; if it comes back on screen, it goes on where it stopped.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (message != null && message.getEarnedGoals() != null) {
            interrupted = true;
            generation++;
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (interrupted) {
            interrupted = false;
            bind(message);
        }
    }

    private void onAllLinesShown() {
        if (message.getEarnedGoals() != null) {
            List<String> goals = message.getEarnedGoals();
            message.setEarnedGoals(null);
            ChatBotManager_.getInstance_(getContext()).earnGoals(goals);
        }
    }

    private void addLine(ChatMessage line) {
        String text = line instanceof ChatMessageDTO ? ((ChatMessageDTO) line).getMessageText() : null;
        if (text == null) {
            text = "";
        }
        if (line.isPictureMessage() || text.contains("<url>")) {
            final String url = ChatImageLoader.extractUrl(text);
            View picture = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_bot_picture, this, false);
            ImageView image = picture.findViewById(R.id.messageImage);
            ChatImageLoader.load(image, url);
            picture.setOnClickListener(v -> ServiceBus.triggerEvent(new OpenImageInChatEvent(url)));
            addView(picture);
        } else {
            View bubble = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_bot_message, this, false);
            TextView messageText = bubble.findViewById(R.id.messageText);
            final Spanned spanned = Html.fromHtml(text);
            messageText.setText(withTranslationLinks(spanned));
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            bubble.setOnClickListener(v -> ServiceBus.triggerEvent(new SpeakEvent(spanned.toString())));
            addView(bubble);
        }
    }

    /**
     * Links in the bot's text are words with their translation (the link target): tapping one
     * reports the expression instead of opening a browser.
     */
    private CharSequence withTranslationLinks(Spanned spanned) {
        SpannableString text = new SpannableString(spanned);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String expression = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ServiceBus.triggerEvent(new TranslationEvent(expression, span.getURL()));
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
