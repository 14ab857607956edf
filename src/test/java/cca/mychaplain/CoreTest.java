/*
 * Robolectric tests that drive the app's activities, repository and helpers together: a forced
 * sign-out when the server no longer knows the session, connectivity broadcasts reaching the
 * message screen, the loader overlay, error body parsing, the Realm migration, token persistence
 * and phone formatting. Several tests use helpers inherited from AppTest (signIn, start, waitFor,
 * next, click) and shared singletons such as Pref.INSTANCE and XAppToken.getSharedAppToken(), so
 * state one step writes is read back by later steps. The main looper is idled by hand wherever a
 * broadcast or posted work must run before an assertion.
 */
package cca.mychaplain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.Bookmark;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.Token;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.XAppToken;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.fragments.MessageFragment;
import cca.mychaplain.ui.views.progressViews.BaseLoaderView;
import cca.mychaplain.util.ErrorUtils;
import cca.mychaplain.util.PhoneFormatter;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import standin.StandInServer;

public class CoreTest extends AppTest {
    @Test
    public void invalidSessionSignsOutAndNoConnectionIsSaid() throws Exception {
        signIn("member@example.com", "member123");
        // Credentials are stored as well, so the test can check below that the sign-out wipes the
        // stored email.
        Pref.INSTANCE.save("member@example.com", "member123");
        StandInServer.start().reset(); // the server forgets the session
        TabActivity tabs = start(TabActivity.class, new Intent());
        // The forced sign-out does not happen during launch itself, so the test waits until some
        // activity has been started instead of asserting right away.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AuthenticationActivity auth = next(tabs, AuthenticationActivity.class);
        // isSignOut defaults to false, so an ordinary launch of the login screen would fail this
        // check.
        assertTrue(auth.getIntent().getBooleanExtra("isSignOut", false));
        assertNull(new UserRepository().getUser());
        assertNull(XAppToken.getSharedAppToken().authorizationToken());
        assertEquals("", Pref.INSTANCE.getEmail());

        // With the server stopped the login request cannot reach it, and that must show up as the
        // connection error toast.
        StandInServer.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ((EditText) auth.findViewById(R.id.edit_email)).setText("member@example.com");
        ((EditText) auth.findViewById(R.id.edit_password)).setText("member123");
        click(auth, R.id.button_login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(auth.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectivityChangesReachTheScreen() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = start(TabActivity.class, new Intent());
        // Stays null if no MessageFragment is attached, in which case the visibility assertions
        // throw NullPointerException.
        View lost = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) lost = f.getView().findViewById(R.id.connection_lose_view);
        }
        ConnectivityManager manager = (ConnectivityManager) tabs.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the original network can be restored for the second half of the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION simulates losing
        // the connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to its receiver before the visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lost.getVisibility());
        shadowOf(manager).setActiveNetworkInfo(network);
        tabs.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, lost.getVisibility());
    }

    @Test
    public void loaderShownAgainAtOnceStaysShown() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, new Intent());
        View overlay = auth.findViewById(R.id.alpha_view);
        // The loader is the overlay's parent view; the cast fails if that nesting changes in the
        // layout.
        BaseLoaderView loader = (BaseLoaderView) overlay.getParent();
        ShadowChoreographer.setPaused(true); // the spinner turns for good under Robolectric
        // Show, hide, show in quick succession: the hide in the middle must not take effect once
        // 200 ms of main-looper time have passed after the second show.
        loader.showProgressBar(true);
        loader.showProgressBar(false);
        loader.showProgressBar(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void errorUtilsReadsJsonAndFallsBack() {
        // A JSON body supplies both the message, from error_description, and the user_not_valid
        // flag.
        RestError json = ErrorUtils.parseError(Response.error(401, ResponseBody.create(MediaType.parse("application/json"),
                "{\"error_description\": \"Session expired.\", \"user_not_valid\": true}")));
        assertEquals("Session expired.", json.getMessage());
        assertTrue(json.getUserNotValid());
        // A body that is not JSON falls back to the generic service error string with userNotValid
        // false, instead of throwing.
        RestError html = ErrorUtils.parseError(Response.error(502, ResponseBody.create(MediaType.parse("text/html"),
                "<html>Bad gateway</html>")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_service), html.getMessage());
        assertFalse(html.getUserNotValid());
    }

    @Test
    public void userRepositoryAnswersAfterSaveAndUpdate() throws Exception {
        UserRepository repository = new UserRepository();
        // Before any sign-in the repository answers with defaults: not a chaplain, and an empty
        // bookmark array rather than null.
        assertFalse(repository.isChaplainRole());
        assertArrayEquals(new int[0], repository.getUserBookmarksIds());
        signIn("member@example.com", "member123");
        // The same repository instance sees the user stored by signIn, so its answers follow the
        // stored user rather than a snapshot taken at construction.
        assertFalse(repository.isChaplainRole());
        assertTrue(repository.userHasBookmark(101));

        User chaplain = signIn("chaplain@example.com", "chaplain123");
        chaplain.setOnVacation(true);
        // No callback is passed; idling the main looper afterwards lets any posted work run before
        // the reads.
        repository.save(chaplain, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repository.isChaplainRole());
        assertTrue(repository.isOnVacation());
        // The chaplain's account replaced the member's, so the member's bookmark 101 is gone.
        assertFalse(repository.userHasBookmark(101));
        repository.addUserBookmark(new Bookmark(103));
        repository.addUserBookmark(new Bookmark(105));
        // Adding 103 and 105, then deleting 103, leaves exactly [105].
        repository.deleteUserBookmark(103);
        assertArrayEquals(new int[]{105}, repository.getUserBookmarksIds());

        boolean[] saved = {false};
        // The callback in this position sets saved[0], and waitFor polls it because completion is
        // only reported through that callback.
        repository.update("grace@example.com", "Grace M.", "5550100", "", "", "", false, null, () -> saved[0] = true, null);
        waitFor(() -> saved[0]);
        assertEquals("Grace M.", repository.getUser().getFullName());
        // Role, vacation flag and bookmarks are not update arguments and must survive the update
        // unchanged.
        assertTrue(repository.isChaplainRole());
        assertTrue(repository.isOnVacation());
        assertTrue(repository.userHasBookmark(105));
        repository.close();
    }

    @Test
    public void olderStoreMigratesToTheModels() {
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("realm", Context.MODE_PRIVATE);
        // Seeds a version-6 schema in which ChaplainProfile still has replacingChaplainIds, the
        // state the migration upgrades from.
        stored.edit().putLong("schemaVersion", 6)
                .putStringSet("schema.ChaplainProfile", new HashSet<>(Arrays.asList("id", "replacingChaplainIds"))).commit();
        // Installing a version-7 configuration with CustomRealmMigration must rewrite the stored
        // schema: replacingChaplainIds becomes replacingChaplainId and locationId is added.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(7).migration(new App.CustomRealmMigration()).build());
        assertEquals(new HashSet<>(Arrays.asList("id", "locationId", "replacingChaplainId")),
                stored.getStringSet("schema.ChaplainProfile", null));
    }

    @Test
    public void tokenOutlivesTheInstance() {
        Token token = new Token();
        token.setAccessToken("abc");
        XAppToken.getSharedAppToken().saveToken(token);
        // A new instance reads the token saved through the shared one, so it outlives that object;
        // authorizationToken prefixes it with "Bearer ".
        assertEquals("Bearer abc", new XAppToken().authorizationToken());
        XAppToken.getSharedAppToken().clear();
        // Clearing through the shared instance removes it for new instances too, giving null
        // rather than an empty header.
        assertNull(new XAppToken().authorizationToken());
    }

    @Test
    public void phoneFormatterFormatsUsNumbers() {
        // Ten digits become "(555) 123-4567", eleven with a leading 1 gain "+1 ", seven digits are
        // trimmed of spaces and hyphenated, and null gives "".
        assertEquals("(555) 123-4567", PhoneFormatter.Companion.formatNumber("555.123.4567"));
        assertEquals("+1 (555) 123-4567", PhoneFormatter.Companion.formatNumber("15551234567"));
        assertEquals("555-0123", PhoneFormatter.Companion.formatNumber(" 555-0123 "));
        assertEquals("", PhoneFormatter.Companion.formatNumber(null));
    }
}
