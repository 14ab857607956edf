// Stand-in for the SendBird chat SDK (com.sendbird.android): a user as a channel member. The store
// keeps one Member per user id, so every channel and message shows the same, current profile.
package com.sendbird.android;

public class Member extends User {
    Member(String userId) {
        super(userId);
    }
}
