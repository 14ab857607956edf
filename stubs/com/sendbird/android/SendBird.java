// Stand-in for the SendBird chat SDK (com.sendbird.android): connection, current user, push tokens and
// event handlers, over the in-memory chat store of this process (SendBirdStore). Replaces the SDK's
// network client. Every callback comes back on the main thread. Calls fail like the real service
// when the device has no active network (ConnectivityManager of the context given to init).
package com.sendbird.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendBird {
    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface ConnectionHandler {
        void onReconnectStarted();

        void onReconnectSucceeded();

        void onReconnectFailed();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public enum ConnectionState { CONNECTING, OPEN, CLOSED }

    public enum PushTokenRegistrationStatus { SUCCESS, PENDING, ERROR }

    /** Told when ANOTHER member acts in a channel the current user belongs to. */
    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);

        public void onMessageDeleted(BaseChannel channel, long msgId) {
        }

        public void onMessageUpdated(BaseChannel channel, BaseMessage message) {
        }

        public void onReadReceiptUpdated(GroupChannel channel) {
        }

        public void onTypingStatusUpdated(GroupChannel channel) {
        }
    }

    private static Context appContext;
    // Used on the main thread only.
    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();
    private static final Map<String, ConnectionHandler> connectionHandlers = new LinkedHashMap<>();

    public static void init(String appId, Context context) {
        appContext = context.getApplicationContext();
    }

    /** Signs in as userId (created in the store if new); the user is then ONLINE. */
    public static void connect(String userId, final ConnectHandler handler) {
        if (!networkUp()) {
            post(() -> handler.onConnected(null, new SendBirdException("No network.", SendBirdException.NETWORK_ERROR)));
            return;
        }
        final Member user = SendBirdStore.connectUser(userId);
        post(() -> handler.onConnected(user, null));
    }

    /** False without a session to resume; else true, and the connection handlers hear the outcome. */
    public static boolean reconnect() {
        if (SendBirdStore.current() == null) {
            return false;
        }
        final boolean up = networkUp();
        post(() -> {
            for (ConnectionHandler h : new ArrayList<>(connectionHandlers.values())) {
                h.onReconnectStarted();
            }
            for (ConnectionHandler h : new ArrayList<>(connectionHandlers.values())) {
                if (up) {
                    h.onReconnectSucceeded();
                } else {
                    h.onReconnectFailed();
                }
            }
        });
        return true;
    }

    public static ConnectionState getConnectionState() {
        return SendBirdStore.current() != null && networkUp() ? ConnectionState.OPEN : ConnectionState.CLOSED;
    }

    public static void disconnect(final DisconnectHandler handler) {
        SendBirdStore.disconnectUser();
        post(() -> {
            if (handler != null) {
                handler.onDisconnected();
            }
        });
    }

    /** The signed-in user, or null. */
    public static User getCurrentUser() {
        return SendBirdStore.current();
    }

    public static void addChannelHandler(String id, ChannelHandler handler) {
        channelHandlers.put(id, handler);
    }

    public static void removeChannelHandler(String id) {
        channelHandlers.remove(id);
    }

    public static void addConnectionHandler(String id, ConnectionHandler handler) {
        connectionHandlers.put(id, handler);
    }

    public static void removeConnectionHandler(String id) {
        connectionHandlers.remove(id);
    }

    /** Nothing here disconnects in the background, so there is nothing to switch. */
    public static void setAutoBackgroundDetection(boolean autoDetect) {
    }

    /** A null nickname or profile url leaves that value as it is. */
    public static void updateCurrentUserInfo(String nickname, String profileUrl, final UserInfoUpdateHandler handler) {
        final SendBirdException e = check();
        if (e == null) {
            SendBirdStore.putUser(SendBirdStore.current().userId, nickname, profileUrl);
        }
        post(() -> {
            if (handler != null) {
                handler.onUpdated(e);
            }
        });
    }

    /** The profile url becomes the image file's file:// url. */
    public static void updateCurrentUserInfoWithProfileImage(String nickname, File profileImage, UserInfoUpdateHandler handler) {
        updateCurrentUserInfo(nickname, "file://" + profileImage.getAbsolutePath(), handler);
    }

    /** PENDING when nobody is signed in. */
    public static void registerPushTokenForCurrentUser(String token, final RegisterPushTokenWithStatusHandler handler) {
        final User user = SendBirdStore.current();
        if (user != null) {
            synchronized (SendBirdStore.class) {
                user.pushTokens.add(token);
            }
        }
        post(() -> handler.onRegistered(user == null ? PushTokenRegistrationStatus.PENDING : PushTokenRegistrationStatus.SUCCESS, null));
    }

    public static void unregisterPushTokenForCurrentUser(String token, UnregisterPushTokenHandler handler) {
        unregisterPushTokens(token, handler);
    }

    public static void unregisterPushTokenAllForCurrentUser(UnregisterPushTokenHandler handler) {
        unregisterPushTokens(null, handler);
    }

    private static void unregisterPushTokens(String token, final UnregisterPushTokenHandler handler) {
        final SendBirdException e = check();
        if (e == null) {
            User user = SendBirdStore.current();
            synchronized (SendBirdStore.class) {
                if (token == null) {
                    user.pushTokens.clear();
                } else {
                    user.pushTokens.remove(token);
                }
            }
        }
        post(() -> {
            if (handler != null) {
                handler.onUnregistered(e);
            }
        });
    }

    // ---- used by the other classes of this stand-in

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The error a call gets when nobody is signed in or the device is offline, else null. */
    static SendBirdException check() {
        if (SendBirdStore.current() == null) {
            return new SendBirdException("Connection must be made first.", SendBirdException.NOT_CONNECTED);
        }
        if (!networkUp()) {
            return new SendBirdException("No network.", SendBirdException.NETWORK_ERROR);
        }
        return null;
    }

    /** Another member's message; their typing ends with it, so a typing update follows. */
    static void notifyMessageReceived(final GroupChannel channel, final BaseMessage message) {
        post(() -> {
            for (ChannelHandler h : handlers()) {
                h.onMessageReceived(channel, message);
            }
            for (ChannelHandler h : handlers()) {
                h.onTypingStatusUpdated(channel);
            }
        });
    }

    static void notifyTypingStatusUpdated(final GroupChannel channel) {
        post(() -> {
            for (ChannelHandler h : handlers()) {
                h.onTypingStatusUpdated(channel);
            }
        });
    }

    static void clearHandlers() {
        channelHandlers.clear();
        connectionHandlers.clear();
    }

    private static List<ChannelHandler> handlers() {
        return new ArrayList<>(channelHandlers.values());
    }

    private static boolean networkUp() {
        if (appContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }
}
