package cca.mychaplain.ui.helpers;

import android.content.Context;

import cca.mychaplain.services.FireBaseInstanceIDService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sendbird.android.Member;
import com.sendbird.android.SendBird;
import com.sendbird.android.User;

import java.io.File;
import java.util.List;

/**
 * The chat profile and push token of the signed-in user, and the other member of a chat.
 */
public final class SendBirdHelper {

    /** Nickname with no profile image (the chat screens then show initials). */
    public static void setEmptyUserProfileImage(Context context, String nickname) {
        SendBird.updateCurrentUserInfo(nickname, "", null);
    }

    public static void updateCurrentUserProfileImage(Context context, String nickname, File image) {
        SendBird.updateCurrentUserInfoWithProfileImage(nickname, image, null);
    }

    /** Registers the FCM token for chat pushes (and tells the server); nothing without a token. */
    public static void registerCurrentUserPushToken(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            FireBaseInstanceIDService.Companion.sendRegistrationToServer(token, context);
        }
    }

    /** No chat pushes reach this device any more. */
    public static void unregisterAllPushTokenForCurrentUser(Context context) {
        SendBird.unregisterPushTokenAllForCurrentUser(null);
    }

    /** The index in members of the first member who is not the signed-in user (0 if none). */
    public static int getReceiverIndex(List<Member> members) {
        User me = SendBird.getCurrentUser();
        for (int i = 0; i < members.size(); i++) {
            if (me == null || !members.get(i).getUserId().equals(me.getUserId())) {
                return i;
            }
        }
        return 0;
    }
}
