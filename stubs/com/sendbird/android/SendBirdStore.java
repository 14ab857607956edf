// Stand-in for the SendBird chat SDK (com.sendbird.android): the in-memory chat service of this
// process, which the real SDK would reach over the network. It holds the users, the group channels
// with their messages, read state, typing, meta data and push preferences, and the signed-in user.
// Its public methods are the service's server side, for the stand-in server and tests (any thread):
// they act as other users, and the app's open handlers hear of it on the main thread.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SendBirdStore {
    static final Map<String, Member> users = new HashMap<>();
    static final Map<String, GroupChannel> channels = new LinkedHashMap<>();
    /** The user signed in through SendBird.connect, or null. */
    private static String currentUserId;
    private static long clock;
    private static long ids;

    private SendBirdStore() {
    }

    /** Creates the chat user or updates them; a null nickname or profile url leaves that value. */
    public static synchronized void putUser(String userId, String nickname, String profileUrl) {
        Member user = user(userId);
        if (nickname != null) {
            user.nickname = nickname;
        }
        if (profileUrl != null) {
            user.profileUrl = profileUrl;
        }
    }

    /**
     * Sends text as fromUserId in the distinct channel of exactly fromUserId and toUserId, created
     * if there is none (users are created too, with an empty nickname: call putUser for names).
     * Returns the channel url. The signed-in user, when another member of it, gets
     * onMessageReceived and then onTypingStatusUpdated.
     */
    public static synchronized String sendMessage(String fromUserId, String toUserId, String text) {
        Member from = user(fromUserId);
        Member to = user(toUserId);
        GroupChannel channel = null;
        for (GroupChannel c : channels.values()) {
            if (c.members.size() == 2 && c.members.contains(from) && c.members.contains(to)) {
                channel = c;
                break;
            }
        }
        if (channel == null) {
            channel = new GroupChannel("sendbird_group_channel_" + nextId(), now());
            channel.members.add(from);
            channel.members.add(to);
            channels.put(channel.url, channel);
        }
        UserMessage message = new UserMessage(nextId(), "req" + nextId(), now(), from, text, "", "");
        add(channel, message);
        channel.typing.remove(fromUserId);
        if (!fromUserId.equals(currentUserId)) {
            from.lastSeenAt = message.createdAt;
            if (channel.members.contains(users.get(currentUserId))) {
                SendBird.notifyMessageReceived(channel, message);
            }
        }
        return channel.url;
    }

    /** Takes userId out of the channel (the backend's removeFromChat). */
    public static synchronized void removeMember(String channelUrl, String userId) {
        GroupChannel channel = channels.get(channelUrl);
        if (channel != null) {
            channel.members.remove(users.get(userId));
            channel.typing.remove(userId);
        }
    }

    /** The number of messages in the channel from others that userId has not read; 0 if unknown. */
    public static synchronized int getUnreadCount(String userId, String channelUrl) {
        GroupChannel channel = channels.get(channelUrl);
        return channel == null ? 0 : channel.unreadCount(userId);
    }

    /** userId starts or stops typing in the channel; the signed-in member hears it. */
    public static synchronized void setTyping(String userId, String channelUrl, boolean typing) {
        GroupChannel channel = channels.get(channelUrl);
        if (channel == null) {
            return;
        }
        if (typing) {
            channel.typing.add(userId);
        } else {
            channel.typing.remove(userId);
        }
        if (!userId.equals(currentUserId) && channel.members.contains(users.get(currentUserId))) {
            SendBird.notifyTypingStatusUpdated(channel);
        }
    }

    /** Forgets all users, channels, the session and the app's handlers (call on the main thread). */
    public static synchronized void reset() {
        users.clear();
        channels.clear();
        currentUserId = null;
        SendBird.clearHandlers();
    }

    // ---- used by the SDK classes of this stand-in

    static synchronized Member user(String userId) {
        Member user = users.get(userId);
        if (user == null) {
            user = new Member(userId);
            user.lastSeenAt = now();
            users.put(userId, user);
        }
        return user;
    }

    static synchronized Member current() {
        return currentUserId == null ? null : users.get(currentUserId);
    }

    static synchronized Member connectUser(String userId) {
        if (currentUserId != null && !currentUserId.equals(userId)) {
            disconnectUser();
        }
        Member user = user(userId);
        user.connectionStatus = User.ConnectionStatus.ONLINE;
        user.lastSeenAt = 0;
        currentUserId = userId;
        return user;
    }

    static synchronized void disconnectUser() {
        Member user = current();
        if (user != null) {
            user.connectionStatus = User.ConnectionStatus.OFFLINE;
            user.lastSeenAt = now();
        }
        currentUserId = null;
    }

    static synchronized GroupChannel channel(String url) {
        return channels.get(url);
    }

    static synchronized List<GroupChannel> channelsOf(Member user) {
        List<GroupChannel> list = new ArrayList<>();
        for (GroupChannel c : channels.values()) {
            if (c.members.contains(user)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Appends the message; its sender has read everything up to it. */
    static synchronized void add(GroupChannel channel, BaseMessage message) {
        channel.messages.add(message);
        channel.readAt.put(message.sender.userId, message.createdAt);
    }

    /** Milliseconds, strictly increasing, so messages and read marks never share a time. */
    static synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    static synchronized long nextId() {
        return ++ids;
    }
}
