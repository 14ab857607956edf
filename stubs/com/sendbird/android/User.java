// Stand-in for the SendBird chat SDK (com.sendbird.android): a chat user of the in-process store
// (SendBirdStore). The id is the app's numeric user id as a string.
package com.sendbird.android;

import java.util.HashSet;
import java.util.Set;

public class User {
    public enum ConnectionStatus { NON_AVAILABLE, ONLINE, OFFLINE }

    final String userId;
    String nickname = "";
    String profileUrl = "";
    /** 0 while connected, else the time the user was last active. */
    long lastSeenAt;
    ConnectionStatus connectionStatus = ConnectionStatus.OFFLINE;
    final Set<String> pushTokens = new HashSet<>();

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public long getLastSeenAt() {
        return lastSeenAt;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }
}
