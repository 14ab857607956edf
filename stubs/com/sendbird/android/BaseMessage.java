// Stand-in for the SendBird chat SDK (com.sendbird.android): a message kept by the in-process store.
package com.sendbird.android;

public class BaseMessage {
    /** 0 for a temporary message that is not sent yet. */
    final long messageId;
    final String requestId;
    final long createdAt;
    final User sender;
    String data;
    String customType;

    BaseMessage(long messageId, String requestId, long createdAt, User sender, String data, String customType) {
        this.messageId = messageId;
        this.requestId = requestId;
        this.createdAt = createdAt;
        this.sender = sender;
        this.data = data == null ? "" : data;
        this.customType = customType == null ? "" : customType;
    }

    public long getMessageId() {
        return messageId;
    }

    /** The same for a temporary message and the sent message that replaces it. */
    public String getRequestId() {
        return requestId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public User getSender() {
        return sender;
    }

    /** Never null ("" when none was given). */
    public String getData() {
        return data;
    }

    /** Never null ("" when none was given). */
    public String getCustomType() {
        return customType;
    }
}
