// Stand-in for the SendBird chat SDK (com.sendbird.android): pages through the signed-in user's
// group channels of the in-process store, the most recently active first.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupChannelListQuery {
    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> list, SendBirdException e);
    }

    /** OR: channels with any of the users; AND: with all of them. */
    public enum QueryType { AND, OR }

    private int limit = 20;
    private boolean includeEmpty;
    private List<String> userIds;
    private QueryType queryType;
    /** Channels handed out so far. */
    private int offset;

    GroupChannelListQuery() {
    }

    public int getLimit() {
        return limit;
    }

    /** The size of each next page. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Channels without messages are left out unless this is true. */
    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    /** Only channels that have any (OR) or all (AND) of these users as members; an empty list matches none. */
    public void setUserIdsIncludeFilter(List<String> userIds, QueryType queryType) {
        this.userIds = new ArrayList<>(userIds);
        this.queryType = queryType;
    }

    /** The next page of up to limit channels after those already handed out; empty when all are. */
    public void next(final GroupChannelListQueryResultHandler handler) {
        final SendBirdException e = SendBird.check();
        final List<GroupChannel> page = new ArrayList<>();
        if (e == null) {
            synchronized (SendBirdStore.class) {
                List<GroupChannel> all = new ArrayList<>();
                for (GroupChannel c : SendBirdStore.channelsOf(SendBirdStore.current())) {
                    if ((includeEmpty || !c.messages.isEmpty()) && matches(c)) {
                        all.add(c);
                    }
                }
                Collections.sort(all, (a, b) -> Long.compare(b.lastActivity(), a.lastActivity()));
                for (int i = offset; i < all.size() && page.size() < limit; i++) {
                    page.add(all.get(i));
                }
                offset += page.size();
            }
        }
        SendBird.post(() -> handler.onResult(e == null ? page : null, e));
    }

    private boolean matches(GroupChannel channel) {
        if (userIds == null) {
            return true;
        }
        List<String> ids = new ArrayList<>();
        for (Member m : channel.members) {
            ids.add(m.userId);
        }
        if (queryType == QueryType.AND) {
            return !userIds.isEmpty() && ids.containsAll(userIds);
        }
        for (String id : userIds) {
            if (ids.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
