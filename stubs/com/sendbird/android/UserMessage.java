// Stand-in for the SendBird chat SDK (com.sendbird.android): a text message.
package com.sendbird.android;

public class UserMessage extends BaseMessage {
    String message;

    UserMessage(long messageId, String requestId, long createdAt, User sender, String message, String data, String customType) {
        super(messageId, requestId, createdAt, sender, data, customType);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
