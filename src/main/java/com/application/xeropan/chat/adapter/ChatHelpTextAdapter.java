/*
 * Shows the bot's help options as one row of ChatHelpItemView cells, each bound with its place in
 * the row and a tap handler. A tap posts SelectModelAnswerEvent on the ServiceBus only when the
 * option is sendable.
 */
package com.application.xeropan.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.chat.model.ChatHelpTextModel;
import com.application.xeropan.chat.view.ChatHelpItemView;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SelectModelAnswerEvent;
import com.application.xeropan.models.PositionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The bot's help options in a row. Tapping a sendable one sends it as the user's answer.
 */
public class ChatHelpTextAdapter extends RecyclerView.Adapter<ChatHelpTextAdapter.HelpViewHolder> {
    private final List<ChatHelpTextModel> items = new ArrayList<>();

    /**
     * Appends without notifying the RecyclerView; the caller notifies. A null list throws here.
     */
    public void addAll(List<ChatHelpTextModel> helps) {
        items.addAll(helps);
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatHelpItemView view = new ChatHelpItemView(parent.getContext());
        // Both sizes wrap content, so each option is as wide as its own text.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HelpViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        final ChatHelpTextModel model = items.get(position);
        // Flags the first and the last cell; with three options, position 0 is first and position
        // 2 is last.
        PositionInfo positionInfo = new PositionInfo(position, position == 0, position == items.size() - 1, true, true);
        ((ChatHelpItemView) holder.itemView).bind(model, positionInfo, view -> {
            // A tap on an option that is not sendable does nothing.
            if (model.isSendable()) {
                ServiceBus.triggerEvent(new SelectModelAnswerEvent(model));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class HelpViewHolder extends RecyclerView.ViewHolder {
        HelpViewHolder(View itemView) {
            super(itemView);
        }
    }
}
