/*
 * Settings, reached through the application instance, is the only state: the manager itself keeps
 * none, so any instance gives the same answers. Callers check shouldShow and then call
 * createTooltip, which puts one card into the container in place of whatever it held and makes it
 * visible. The OK handler records the completion, clears and hides the container and only then
 * calls the listener.
 */
package com.application.xeropan.modules.tooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.Settings;
import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.annotations.EBean;

/**
 * The one-time tooltips of the screens. A tooltip is a card with a text and an OK button put into
 * the screen's tooltip container; OK records in Settings that the user has seen it (so
 * shouldShow answers false from then on), empties and hides the container and tells the listener.
 */
@EBean
public class TooltipManager {

    /**
     * True until the user has closed this tooltip once.
     */
    public boolean shouldShow(TooltipType type) {
        Settings settings = getSettings();
        // Without Settings (no application instance yet) the answer is true, so the tooltip may be
        // shown again later, since nothing could be recorded.
        return settings == null || !settings.isTooltipCompleted(type);
    }

    public void setTooltipCompleted(TooltipType type) {
        Settings settings = getSettings();
        if (settings != null) {
            settings.setTooltipCompleted(true, type);
        }
    }

    public void createTooltip(Context context, TooltipType type, ViewGroup container) {
        createTooltip(context, type, container, null, null);
    }

    public void createTooltip(Context context, TooltipType type, ViewGroup container, TooltipListener listener) {
        createTooltip(context, type, container, listener, null);
    }

    /**
     * text replaces the type's own text when not null.
     */
    public void createTooltip(Context context, final TooltipType type, final ViewGroup container,
                              final TooltipListener listener, String text) {
        // With no context or container nothing is shown and the listener is never called.
        if (context == null || container == null) {
            return;
        }
        // Clearing first keeps a single card in the container; a second call replaces the first
        // tooltip rather than stacking it.
        container.removeAllViews();
        // Inflated without attaching so the container's layout params apply; the card is added
        // only at the end, after its text and click handler are set.
        View tooltip = LayoutInflater.from(context).inflate(R.layout.view_tooltip, container, false);
        TextView tooltipText = tooltip.findViewById(R.id.tooltipText);
        tooltipText.setText(text != null ? text : context.getString(getTextRes(type)));
        tooltip.findViewById(R.id.tooltipOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTooltipCompleted(type);
                // The container is emptied and hidden before the listener runs, so a listener that
                // opens the next tooltip in the same container sees it shown, not undone.
                removeTooltipViews(container);
                container.setVisibility(View.GONE);
                if (listener != null) {
                    listener.okButtonClicked();
                }
            }
        });
        container.addView(tooltip);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the text of the tooltip shown in container.
     */
    public void setTooltipText(String text, ViewGroup container) {
        if (container == null) {
            return;
        }
        // findViewById searches the container's children, so this reaches the card added by
        // createTooltip; with no card shown it finds nothing and the call does nothing.
        TextView tooltipText = container.findViewById(R.id.tooltipText);
        if (tooltipText != null) {
            tooltipText.setText(text);
        }
    }

    public String getGrammarTooltipText(Context context) {
        return context.getString(R.string.tooltip_grammar_levels);
    }

    public void removeTooltipViews(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    private int getTextRes(TooltipType type) {
        switch (type) {
            case CHAT_BOT:
                return R.string.tooltip_chat_bot;
            case CHAT_BOT_CLICKABLE_TEXT:
                return R.string.tooltip_chat_bot_clickable_text;
            case CHAT_BOT_VOICE_RECORDER:
                return R.string.tooltip_chat_bot_voice_recorder;
            case CHAT_BOT_VOICE_SPEED:
                return R.string.tooltip_chat_bot_voice_speed;
            case DAILY_LESSON:
                return R.string.library_daily_lesson_tooltip;
            case EXPRESSION_LEARNER:
                return R.string.tooltip_expression_learner;
            case GRAMMAR:
                return R.string.tooltip_grammar;
            case LEVEL_LIST:
                return R.string.tooltip_level_list;
            case THEMATIC_LESSON:
            // THEMATIC_LESSON and any type not listed above share the thematic lesson text.
            default:
                return R.string.tooltip_thematic_lesson;
        }
    }

    private Settings getSettings() {
        // Null before the application instance exists; the callers above treat that as having no
        // stored settings.
        return XeropanApplication_.getInstance() != null ? XeropanApplication_.getInstance().getSettings() : null;
    }
}
