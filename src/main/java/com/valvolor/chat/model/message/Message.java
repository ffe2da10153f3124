package com.valvolor.chat.model.message;

import java.util.Date;

/**
 * One chat message of a conversation, as the chat server sends it (REST pages, socket batches):
 * its id, the conversation, the sender (id and name), the text, an optional attachment (address,
 * file name, MIME type) and the time it was sent (RFC 3339).
 */
public class Message {

    private String id;
    private String conversationId;
    private String senderId;
    private String senderName;
    private String text;
    private String attachmentUrl;
    private String attachmentName;
    private String mimeType;
    private Date createdAt;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean hasAttachment() {
        return attachmentUrl != null && !attachmentUrl.isEmpty();
    }
}
