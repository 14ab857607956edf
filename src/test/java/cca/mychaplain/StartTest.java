/*
 * Follows the app from SplashActivity: on a first start the terms screen comes first, where
 * disagreeing only raises a dialog, while agreeing stores the isReadedTerms preference, finishes,
 * and leads through a new splash to AuthenticationActivity. With that preference set and a member
 * signed in, the splash goes straight to TabActivity.
 */
package cca.mychaplain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.networking.XAppToken;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.activities.SplashActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.activities.TermsActivity;

public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTermsThenSignIn() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        TermsActivity terms = next(splash, TermsActivity.class);
        assertEquals("Terms and Conditions", text(terms, R.id.terms_title));
        assertEquals("Privacy Policy", text(terms, R.id.privacy_title));

        // Disagreeing leaves the terms screen open behind an AlertDialog.
        click(terms, R.id.btn_disagreeTerms);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(!terms.isFinishing());

        click(terms, R.id.btn_agreeTerms);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("isReadedTerms", false));
        assertTrue(terms.isFinishing());
        SplashActivity again = next(terms, SplashActivity.class);
        next(again, AuthenticationActivity.class);
    }

    @Test
    public void nextStartWithStoredUserOpensTabs() throws Exception {
        // commit() writes synchronously, so the flag is stored before the splash reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isReadedTerms", true).commit();
        signIn("member@example.com", "member123");
        // Both a stored user and an authorization token are checked before the splash starts.
        assertNotNull(new UserRepository().getUser());
        assertNotNull(XAppToken.getSharedAppToken().authorizationToken());
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        next(splash, TabActivity.class);
    }
}
