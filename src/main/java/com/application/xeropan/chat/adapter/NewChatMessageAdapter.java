/*
 * Shows the messages of a chat thread, editing the list returned by the thread's getMessages.
 * getItemViewType picks close, bot or user per message, and onCreateViewHolder makes the matching
 * view class. onBindViewHolder then dispatches on that view's class. add and clear leave notifying
 * to the caller, while refreshItem and removeItem notify for their own position.
 */
package com.application.xeropan.chat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.chat.model.ChatMessage;
import com.application.xeropan.chat.model.ChatMessageDTO;
import com.application.xeropan.chat.model.ChatThreadDTO;
import com.application.xeropan.chat.view.ChatBotMessageView;
import com.application.xeropan.chat.view.ChatCloseMessageView;
import com.application.xeropan.chat.view.ChatUserMessageView;

import java.util.List;

/**
 * The messages of a chat thread, newest at position 0 (the list is laid out reversed). A message
 * with grouped lines is the bot's (view type 1, never recycled: it holds its typing state), one
 * with a CloseMessage is a closing message, any other is the user's.
 */
public class NewChatMessageAdapter extends RecyclerView.Adapter<NewChatMessageAdapter.MessageViewHolder> {
    public static final int TYPE_USER = 0;
    public static final int TYPE_BOT = 1;
    public static final int TYPE_CLOSE = 2;

    private final List<ChatMessage> items;

    /**
     * The adapter keeps no copy of its own; add, set and remove act on the list object getMessages
     * returns.
     */
    public NewChatMessageAdapter(ChatThreadDTO chatThread) {
        this.items = chatThread.getMessages();
    }

    /**
     * Does not notify; the caller reports the insert, such as a new message at position 0.
     */
    public void add(int position, ChatMessageDTO message) {
        items.add(position, message);
    }

    /**
     * A position at or past the end is ignored: with four messages, position 4 changes nothing.
     */
    public void refreshItem(int position, ChatMessageDTO message) {
        if (position < items.size()) {
            items.set(position, message);
            notifyItemChanged(position);
        }
    }

    /**
     * Removes and notifies in one step, so the RecyclerView can animate the removal.
     */
    public void removeItem(int position) {
        if (position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public ChatMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage message = items.get(position);
        // The close check comes first, so a message with a CloseMessage gets the close view even
        // if it also has grouped lines.
        if (message instanceof ChatMessageDTO && ((ChatMessageDTO) message).getCloseMessage() != null) {
            return TYPE_CLOSE;
        }
        // An empty grouped list means a user message; any grouped line makes it a bot message.
        return message.getGroupedMessages().isEmpty() ? TYPE_USER : TYPE_BOT;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_BOT) {
            view = new ChatBotMessageView(parent.getContext());
        } else if (viewType == TYPE_CLOSE) {
            view = new ChatCloseMessageView(parent.getContext());
        } else {
            view = new ChatUserMessageView(parent.getContext());
        }
        // Rows take the full width of the list and the height of their content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatMessageDTO message = (ChatMessageDTO) items.get(position);
        // The view class was picked from the view type when the holder was made, so testing the
        // class gives the same branch as the type.
        if (holder.itemView instanceof ChatBotMessageView) {
            ((ChatBotMessageView) holder.itemView).bind(message);
        } else if (holder.itemView instanceof ChatCloseMessageView) {
            ((ChatCloseMessageView) holder.itemView).bind(message);
        } else {
            ((ChatUserMessageView) holder.itemView).bind(message);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
