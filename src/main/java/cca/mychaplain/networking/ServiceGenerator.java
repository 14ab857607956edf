/*
 * Lazily creates one Retrofit service per server, and both share the same setup. Each uses a Gson
 * with the app's custom deserializers and a Date parser, plus an OkHttp client that adds the
 * stored bearer token. Both also post their callbacks to the main thread. The getters are
 * synchronized, so concurrent first calls still create a single instance. serviceUrl resolves
 * server-relative paths against the API base URL.
 */
package cca.mychaplain.networking;

import android.os.Handler;
import android.os.Looper;

import cca.mychaplain.App;
import cca.mychaplain.R;
import cca.mychaplain.models.Bookmark;
import cca.mychaplain.networking.deserializers.BookmarkDeserializer;
import cca.mychaplain.networking.deserializers.ContactMethodDeserializer;
import cca.mychaplain.networking.deserializers.RequestTypeDeserializer;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.helpers.RequestType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the two Retrofit services on the base URLs of res/values/settings.xml.
 */
public class ServiceGenerator {
    /**
     * Both servers send dates without a zone: the app's API in the device's zone, the resources
     * site in GMT (date_gmt).
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Each is created on first use and then reused for the rest of the process.
     */
    private static NetworkService networkAPI;
    private static WordPressResourceService wordPressResourceServiceAPI;

    public static synchronized NetworkService getNetworkAPI() {
        if (networkAPI == null) {
            networkAPI = retrofit(R.string.api_base_url).create(NetworkService.class);
        }
        return networkAPI;
    }

    public static synchronized WordPressResourceService getWordPressResourceServiceAPI() {
        if (wordPressResourceServiceAPI == null) {
            wordPressResourceServiceAPI = retrofit(R.string.resources_base_url).create(WordPressResourceService.class);
        }
        return wordPressResourceServiceAPI;
    }

    /**
     * A server path resolved against the API base URL like a link ("img/a.png", "/img/a.png" or a
     * full URL), or null for a null or empty path.
     */
    public static String serviceUrl(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // HttpUrl.get throws if the setting is not an http or https URL, and resolve returns null
        // for a path it cannot resolve. With a base ending in /api/, "img/a.png" lands under
        // /api/, while "/img/a.png" replaces the whole path.
        HttpUrl url = HttpUrl.get(setting(R.string.api_base_url)).resolve(path);
        return url == null ? null : url.toString();
    }

    private static String setting(int id) {
        return App.Companion.getContext().getString(id);
    }

    private static Retrofit retrofit(int baseUrlId) {
        // A separate Gson is built for each Retrofit instance, because the Date deserializer
        // depends on which base URL it serves.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Bookmark.class, new BookmarkDeserializer())
                .registerTypeAdapter(ContactMethod.class, new ContactMethodDeserializer())
                .registerTypeAdapter(RequestType.class, new RequestTypeDeserializer())
                .setDateFormat(DATE_FORMAT)
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
                    // A new SimpleDateFormat is made for every value because the class is not
                    // thread-safe and replies are converted on OkHttp's background threads.
                    // Locale.US keeps the parsing independent of the device language.
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                    if (baseUrlId == R.string.resources_base_url) format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        // parse reads only a leading match, so trailing text such as milliseconds
                        // is ignored. A value in any other shape throws, which fails the
                        // conversion of the whole body.
                        return format.parse(json.getAsString());
                    } catch (ParseException e) {
                        throw new JsonParseException(e);
                    }
                })
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    String authorization = XAppToken.getSharedAppToken().authorizationToken();
                    // With no stored token, the request goes out without the header.
                    if (authorization != null) {
                        request.header("Authorization", authorization);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(setting(baseUrlId))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks touch views, so they run on the main thread as on a device.
                .callbackExecutor(mainThread::post)
                .build();
    }
}
