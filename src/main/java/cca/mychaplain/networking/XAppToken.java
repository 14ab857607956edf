package cca.mychaplain.networking;

import android.content.Context;
import android.content.SharedPreferences;

import cca.mychaplain.App;
import cca.mychaplain.models.Token;

/**
 * The signed-in user's access token, kept in SharedPreferences so it outlives the process.
 */
public class XAppToken {
    private static final String PREFERENCES = "XAppToken";
    private static final String ACCESS_TOKEN = "accessToken";
    private static XAppToken sharedAppToken;

    public static synchronized XAppToken getSharedAppToken() {
        if (sharedAppToken == null) {
            sharedAppToken = new XAppToken();
        }
        return sharedAppToken;
    }

    private SharedPreferences preferences() {
        return App.Companion.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveToken(Token token) {
        preferences().edit().putString(ACCESS_TOKEN, token == null ? null : token.getAccessToken()).apply();
    }

    public void clear() {
        preferences().edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * The Authorization header value ("Bearer <token>"), or null when no token is stored.
     */
    public String authorizationToken() {
        String token = preferences().getString(ACCESS_TOKEN, null);
        return token == null || token.isEmpty() ? null : "Bearer " + token;
    }
}
