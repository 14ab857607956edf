// Stand-in for the SendBird chat SDK (com.sendbird.android): a group channel of the in-process
// store (SendBirdStore). Objects are shared and live: the store changes them in place, so refresh
// only calls back. Per-user state (read, typing, push preference) is the signed-in user's.
package com.sendbird.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupChannel extends BaseChannel {
    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface GroupChannelRefreshHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelInviteHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelLeaveHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelSetPushPreferenceHandler {
        void onResult(SendBirdException e);
    }

    public interface GroupChannelGetMetaDataHandler {
        void onResult(Map<String, String> map, SendBirdException e);
    }

    final long createdAt;
    final List<Member> members = new ArrayList<>();
    /** User id to the time up to which that user has read. */
    final Map<String, Long> readAt = new HashMap<>();
    final Set<String> typing = new HashSet<>();
    final Set<String> pushOff = new HashSet<>();
    final Map<String, String> metaData = new HashMap<>();

    GroupChannel(String url, long createdAt) {
        super(url);
        this.createdAt = createdAt;
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }

    public static void getChannel(String url, final GroupChannelGetHandler handler) {
        final GroupChannel channel = SendBirdStore.channel(url);
        SendBird.post(() -> handler.onResult(channel,
                channel == null ? new SendBirdException("Channel not found.", SendBirdException.NOT_FOUND) : null));
    }

    public void refresh(final GroupChannelRefreshHandler handler) {
        final SendBirdException e = SendBird.check();
        SendBird.post(() -> handler.onResult(e));
    }

    public int getMemberCount() {
        synchronized (SendBirdStore.class) {
            return members.size();
        }
    }

    public List<Member> getMembers() {
        synchronized (SendBirdStore.class) {
            return new ArrayList<>(members);
        }
    }

    public void inviteWithUserIds(List<String> userIds, final GroupChannelInviteHandler handler) {
        final SendBirdException e = SendBird.check();
        if (e == null) {
            synchronized (SendBirdStore.class) {
                for (String id : userIds) {
                    Member user = SendBirdStore.user(id);
                    if (!members.contains(user)) {
                        members.add(user);
                    }
                }
            }
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(e);
            }
        });
    }

    /** The signed-in user leaves; the channel stays for the others. */
    public void leave(final GroupChannelLeaveHandler handler) {
        final SendBirdException e = SendBird.check();
        if (e == null) {
            SendBirdStore.removeMember(url, SendBirdStore.current().userId);
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(e);
            }
        });
    }

    // ---- meta data

    public void createMetaData(Map<String, String> map, final MetaDataHandler handler) {
        final SendBirdException e = SendBird.check();
        final Map<String, String> result = new HashMap<>(map);
        if (e == null) {
            synchronized (SendBirdStore.class) {
                metaData.putAll(map);
            }
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(e == null ? result : null, e);
            }
        });
    }

    /** Hands back the keys that are set. */
    public void getMetaData(List<String> keys, final GroupChannelGetMetaDataHandler handler) {
        final SendBirdException e = SendBird.check();
        final Map<String, String> result = new HashMap<>();
        synchronized (SendBirdStore.class) {
            for (String key : keys) {
                if (metaData.containsKey(key)) {
                    result.put(key, metaData.get(key));
                }
            }
        }
        SendBird.post(() -> handler.onResult(e == null ? result : null, e));
    }

    public void deleteMetaData(String key, final DeleteMetaDataHandler handler) {
        final SendBirdException e = SendBird.check();
        if (e == null) {
            synchronized (SendBirdStore.class) {
                metaData.remove(key);
            }
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(e);
            }
        });
    }

    // ---- push preference, read state, typing

    public boolean isPushEnabled() {
        User me = SendBirdStore.current();
        synchronized (SendBirdStore.class) {
            return me == null || !pushOff.contains(me.userId);
        }
    }

    public void setPushPreference(boolean pushOn, final GroupChannelSetPushPreferenceHandler handler) {
        final SendBirdException e = SendBird.check();
        if (e == null) {
            String me = SendBirdStore.current().userId;
            synchronized (SendBirdStore.class) {
                if (pushOn) {
                    pushOff.remove(me);
                } else {
                    pushOff.add(me);
                }
            }
        }
        SendBird.post(() -> {
            if (handler != null) {
                handler.onResult(e);
            }
        });
    }

    /** Marks every message up to now read by the signed-in user. */
    public void markAsRead() {
        User me = SendBirdStore.current();
        if (me != null) {
            synchronized (SendBirdStore.class) {
                // Only the time is recorded here. The SendBird SDK also sends the read to the
                // server, and other members' handlers then get onReadReceiptUpdated; nothing in
                // this method triggers that.
                readAt.put(me.userId, SendBirdStore.now());
            }
        }
    }

    /** Messages from others the signed-in user has not read. */
    public int getUnreadMessageCount() {
        User me = SendBirdStore.current();
        return me == null ? 0 : unreadCount(me.userId);
    }

    /** The number of members, besides its sender, who have not read the message. */
    public int getReadReceipt(BaseMessage message) {
        int count = 0;
        synchronized (SendBirdStore.class) {
            for (Member m : members) {
                Long read = readAt.get(m.userId);
                if (m != message.sender && (read == null || read < message.createdAt)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The newest message, or null. */
    public BaseMessage getLastMessage() {
        synchronized (SendBirdStore.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** True while another member types. */
    public boolean isTyping() {
        return !getTypingMembers().isEmpty();
    }

    /** The other members who are typing. */
    public List<Member> getTypingMembers() {
        User me = SendBirdStore.current();
        List<Member> list = new ArrayList<>();
        synchronized (SendBirdStore.class) {
            for (Member m : members) {
                if (m != me && typing.contains(m.userId)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    public void startTyping() {
        setMyTyping(true);
    }

    public void endTyping() {
        setMyTyping(false);
    }

    private void setMyTyping(boolean on) {
        User me = SendBirdStore.current();
        if (me != null) {
            // Only this object's typing set changes, and no onTypingStatusUpdated goes out from
            // here. In the SendBird SDK, starting or ending typing reaches the other members'
            // channel handlers.
            synchronized (SendBirdStore.class) {
                if (on) {
                    typing.add(me.userId);
                } else {
                    typing.remove(me.userId);
                }
            }
        }
    }

    // ---- messages

    public UserMessage sendUserMessage(String message, SendUserMessageHandler handler) {
        return sendUserMessage(message, null, null, handler);
    }

    /** Returns a temporary message at once; the handler then gets the sent one (same request id). */
    public UserMessage sendUserMessage(String message, String data, String customType, final SendUserMessageHandler handler) {
        User me = SendBirdStore.current();
        UserMessage temp = new UserMessage(0, "req" + SendBirdStore.nextId(), SendBirdStore.now(), me, message, data, customType);
        final SendBirdException e = checkMember();
        UserMessage sent = temp;
        if (e == null) {
            synchronized (SendBirdStore.class) {
                sent = new UserMessage(SendBirdStore.nextId(), temp.requestId, SendBirdStore.now(), me, message, data, customType);
                SendBirdStore.add(this, sent);
                typing.remove(me.userId);
            }
        }
        final UserMessage result = sent;
        SendBird.post(() -> {
            if (handler != null) {
                handler.onSent(result, e);
            }
        });
        return temp;
    }

    /**
     * Returns a temporary message at once; the handler gets the progress in four steps, then the
     * sent message (same request id) whose url is the file's file:// url.
     */
    public FileMessage sendFileMessage(File file, String name, String mimeType, final int size, String data, String customType,
                                       List<FileMessage.ThumbnailSize> thumbnailSizes, final SendFileMessageWithProgressHandler handler) {
        User me = SendBirdStore.current();
        String fileUrl = "file://" + file.getAbsolutePath();
        FileMessage temp = new FileMessage(0, "req" + SendBirdStore.nextId(), SendBirdStore.now(), me, data, customType,
                fileUrl, name, mimeType, size);
        SendBirdException error = checkMember();
        if (error == null && !file.canRead()) {
            error = new SendBirdException("Cannot read " + file, SendBirdException.NOT_FOUND);
        }
        FileMessage sent = temp;
        if (error == null) {
            synchronized (SendBirdStore.class) {
                sent = new FileMessage(SendBirdStore.nextId(), temp.requestId, SendBirdStore.now(), me, data, customType,
                        fileUrl, name, mimeType, size);
                SendBirdStore.add(this, sent);
            }
            // Progress is made up from the size argument, not from the file, in four steps of up
            // to (size + 3) / 4 bytes. With a size of 0 the handler gets no onProgress, only
            // onSent. The SendBird SDK reports the bytes it actually uploads.
            int step = Math.max(1, (size + 3) / 4);
            for (int done = 0; done < size; ) {
                final int chunk = Math.min(step, size - done);
                final int total = done + chunk;
                SendBird.post(() -> handler.onProgress(chunk, total, size));
                done = total;
            }
        }
        final SendBirdException e = error;
        final FileMessage result = sent;
        SendBird.post(() -> handler.onSent(result, e));
        return temp;
    }

    /** Changes the text (and data and custom type when not null) of the signed-in user's message. */
    public void updateUserMessage(long messageId, String message, String data, String customType,
                                  final UpdateUserMessageHandler handler) {
        SendBirdException error = checkMember();
        UserMessage found = null;
        if (error == null) {
            synchronized (SendBirdStore.class) {
                for (BaseMessage m : messages) {
                    if (m.messageId == messageId && m instanceof UserMessage && m.sender == SendBirdStore.current()) {
                        found = (UserMessage) m;
                        found.message = message;
                        if (data != null) {
                            found.data = data;
                        }
                        if (customType != null) {
                            found.customType = customType;
                        }
                    }
                }
            }
            if (found == null) {
                error = new SendBirdException("Message not found.", SendBirdException.NOT_FOUND);
            }
        }
        final SendBirdException e = error;
        final UserMessage result = found;
        SendBird.post(() -> handler.onUpdated(result, e));
    }

    // ---- used by the store and the list query

    int unreadCount(String userId) {
        synchronized (SendBirdStore.class) {
            Long read = readAt.get(userId);
            int count = 0;
            for (BaseMessage m : messages) {
                if (!m.sender.userId.equals(userId) && (read == null || m.createdAt > read)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The time of the newest message, or of the channel's creation. */
    long lastActivity() {
        BaseMessage last = getLastMessage();
        return last == null ? createdAt : last.createdAt;
    }

    private SendBirdException checkMember() {
        SendBirdException e = SendBird.check();
        if (e == null && !getMembers().contains(SendBirdStore.current())) {
            e = new SendBirdException("Not a member of this channel.", SendBirdException.NOT_A_MEMBER);
        }
        return e;
    }
}
