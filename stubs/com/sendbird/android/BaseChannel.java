// Stand-in for the SendBird chat SDK (com.sendbird.android): a channel's url, its messages (oldest
// first) and the handler types of the channel calls. All handlers are called on the main thread.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseChannel {
    public interface GetMessagesHandler {
        void onResult(List<BaseMessage> list, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    public interface SendFileMessageWithProgressHandler {
        void onProgress(int bytesSent, int totalBytesSent, int totalBytesToSend);

        void onSent(FileMessage message, SendBirdException e);
    }

    public interface UpdateUserMessageHandler {
        void onUpdated(UserMessage message, SendBirdException e);
    }

    public interface MetaDataHandler {
        void onResult(Map<String, String> map, SendBirdException e);
    }

    public interface DeleteMetaDataHandler {
        void onResult(SendBirdException e);
    }

    final String url;
    final List<BaseMessage> messages = new ArrayList<>();

    BaseChannel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Pages backwards from the newest message; see PreviousMessageListQuery.load. */
    public PreviousMessageListQuery createPreviousMessageListQuery() {
        return new PreviousMessageListQuery(this);
    }
}
