// Stand-in for the SendBird chat SDK (com.sendbird.android): pages through a channel's messages
// from the newest backwards.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviousMessageListQuery {
    private final BaseChannel channel;
    private long before = Long.MAX_VALUE;

    PreviousMessageListQuery(BaseChannel channel) {
        this.channel = channel;
    }

    /**
     * Hands back up to limit messages older than the ones this query has loaded so far (the first
     * call: the latest ones), newest first when reverse is true. An empty list means no more.
     */
    public void load(int limit, boolean reverse, final BaseChannel.GetMessagesHandler handler) {
        final List<BaseMessage> page = new ArrayList<>();
        synchronized (SendBirdStore.class) {
            for (int i = channel.messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                BaseMessage m = channel.messages.get(i);
                if (m.createdAt < before) {
                    page.add(m);
                }
            }
            if (!page.isEmpty()) {
                before = page.get(page.size() - 1).createdAt;
            }
        }
        if (!reverse) {
            Collections.reverse(page);
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(page, null);
            }
        });
    }
}
