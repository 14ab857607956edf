/*
 * Drives the sign-in, password reset, two-step registration, profile view and edit, and sign-out
 * screens against StandInServer, and checks what each screen shows and what the server and the
 * local stores hold afterwards. Each test opens an activity through AppTest's start or show and
 * then acts through local helpers. type focuses a field, sets its text, runs the looper and clears
 * toasts, so a later toast() sees only new ones; click and done run the looper after acting; error
 * and assertError read TextInputLayout errors. Results that depend on the server are awaited with
 * waitFor, while local checks are read right after the looper idles. profileTab builds the
 * signed-in state that the profile, edit and sign-out tests share.
 */
package cca.mychaplain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sendbird.android.SendBird;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.XAppToken;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.activities.ContentActivity;
import cca.mychaplain.ui.activities.ProfileEditActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.fragments.MoreFragment;
import cca.mychaplain.ui.fragments.ProfileFragment;
import cca.mychaplain.ui.fragments.UserRegistrationFragment;
import standin.StandInServer;

public class AuthTest extends AppTest {
    @Test
    public void signInChecksPermissionsFieldsAndPassword() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, new Intent());
        // The first tap, made before any permission is granted, is expected to bring up the
        // contacts permission dialog; the form is validated only on the tap after
        // grantPermissions.
        click(auth, R.id.button_login);
        assertEquals(auth.getString(R.string.contacts_permission_title), title(dialog()));
        grantPermissions();
        click(auth, R.id.button_login);
        assertError(auth, R.id.error_email, R.string.error_required_email);
        assertError(auth, R.id.error_password, R.string.error_required_password);
        type(auth, R.id.edit_email, "member@");
        type(auth, R.id.edit_password, "member123");
        click(auth, R.id.button_login);
        // A valid password does not hide the malformed address: the email error changes from
        // required to invalid, and busy being false shows the loader never covered the screen.
        assertError(auth, R.id.error_email, R.string.error_invalid_email);
        assertFalse(busy(auth));

        type(auth, R.id.edit_email, "member@example.com");
        type(auth, R.id.edit_password, "wrong");
        click(auth, R.id.button_login);
        // The wrong password reaches the server, its message appears as a toast, and no
        // authorization token is stored.
        assertEquals("The email or password is wrong.", toast());
        assertNull(XAppToken.getSharedAppToken().authorizationToken());

        type(auth, R.id.edit_password, "member123");
        click(auth, R.id.button_login);
        // Sign-in finishes asynchronously, so the test waits for a started activity before next()
        // builds it.
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        TabActivity tabs = next(auth, TabActivity.class);
        // After sign-in the pager is expected to open at index 2.
        assertEquals(2, ((ViewPager2) tabs.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(XAppToken.getSharedAppToken().authorizationToken());
        assertEquals("Sam Carter", new UserRepository().getUser().getFullName());
        assertEquals("member@example.com", Pref.INSTANCE.getEmail());
        assertEquals("member123", Pref.INSTANCE.getPassword());
        // The password must be readable through Pref, yet it must not appear as a plain value
        // anywhere in the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(auth).getAll().containsValue("member123"));
    }

    @Test
    public void forgotPasswordAnswersEachEmail() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, new Intent());
        click(auth, R.id.text_forgot_password);
        type(auth, R.id.edit_email, "lee@");
        click(auth, R.id.button_forgot_password);
        assertError(auth, R.id.error_email, R.string.error_invalid_email);
        type(auth, R.id.edit_email, "nobody@example.com");
        click(auth, R.id.button_forgot_password);
        // An unknown address gets the server's message as a toast; a known one gets the app's
        // success string.
        assertEquals("No account has this email.", toast());
        type(auth, R.id.edit_email, "lee@example.com");
        click(auth, R.id.button_forgot_password);
        assertEquals(auth.getString(R.string.message_forgot_password_success), toast());
    }

    @Test
    public void registrationStepOneChecksCodesAndFindsLocations() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, new Intent());
        click(auth, R.id.text_sign_up);
        type(auth, R.id.edit_chaplain, "NOPE");
        // Typing into the company field takes focus from the chaplain field, which is expected to
        // start the chaplain code check; Done on the company field starts its own check.
        type(auth, R.id.edit_company, "NOPE"); // the chaplain field loses focus
        done(auth, R.id.edit_company);
        // Both codes are looked up on the server, so the errors appear only after waitFor has run
        // the looper through the replies.
        waitFor(() -> error(auth, R.id.error_chaplain) != null && error(auth, R.id.error_company) != null);
        assertEquals("No chaplain has this code.", error(auth, R.id.error_chaplain));
        assertEquals("No company has this code.", error(auth, R.id.error_company));

        // One location: picked by itself.
        type(auth, R.id.edit_chaplain, "DANIEL");
        type(auth, R.id.edit_company, "NORTH");
        done(auth, R.id.edit_company);
        // With one location for the company, the location is filled in by itself and Next is
        // enabled; the end drawable (index 2) on the chaplain field marks the accepted code.
        waitFor(() -> auth.findViewById(R.id.button_next).isEnabled());
        assertEquals("North Plant", text(auth, R.id.edit_location));
        assertNotNull(((EditText) auth.findViewById(R.id.edit_chaplain)).getCompoundDrawables()[2]);

        // Several: the list dialog.
        type(auth, R.id.edit_chaplain, "GRACE");
        type(auth, R.id.edit_company, "HARBOR");
        done(auth, R.id.edit_company);
        // With several locations, the location error shows and Next stays disabled until an entry
        // is picked from the list dialog.
        waitFor(() -> auth.findViewById(R.id.error_location).getVisibility() == View.VISIBLE);
        assertFalse(auth.findViewById(R.id.button_next).isEnabled());
        click(auth, R.id.edit_location);
        assertEquals(2, dialog().getListView().getCount());
        // pick(1) selects the second of the two listed locations.
        pick(1);
        assertEquals("Harbor East Depot", text(auth, R.id.edit_location));
        click(auth, R.id.button_next);
        Fragment step2 = auth.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(step2 instanceof UserRegistrationFragment);
        // The ids handed to the second step are expected to match the server records of the chosen
        // chaplain, company and location.
        assertEquals(10, step2.getArguments().getInt("chaplainId"));
        assertEquals(1, step2.getArguments().getInt("companyId"));
        assertEquals(2, step2.getArguments().getInt("locationId"));
    }

    @Test
    public void registrationStepTwoChecksFormTakesPhotoAndJoins() throws Exception {
        AuthenticationActivity auth = start(AuthenticationActivity.class, new Intent());
        // As step 1's Next opens it, for Daniel Reed at North Plant.
        Bundle ids = new Bundle();
        ids.putInt("chaplainId", 11);
        ids.putInt("companyId", 2);
        ids.putInt("locationId", 3);
        UserRegistrationFragment step2 = new UserRegistrationFragment();
        step2.setArguments(ids);
        // Committing and then idling the main looper runs the transaction, so the fragment's views
        // exist before the first click.
        auth.getSupportFragmentManager().beginTransaction().replace(R.id.container, step2).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        // Join with every field empty reports one required error per field.
        click(auth, R.id.button_join_now);
        assertError(auth, R.id.error_email, R.string.error_required_email);
        assertError(auth, R.id.error_name, R.string.error_required_name);
        assertError(auth, R.id.error_mobile_phone, R.string.error_required_mobile_phone);
        assertError(auth, R.id.error_password, R.string.error_required_password);
        assertError(auth, R.id.error_confirm_password, R.string.error_required_confirm_password);
        type(auth, R.id.edit_email, "nora@example.com");
        type(auth, R.id.edit_name, "Nora Quinn");
        type(auth, R.id.edit_mobile_phone, "5551234567");
        // The phone field formats ten typed digits as a parenthesised area code, a space and a
        // dashed number.
        assertEquals("(555) 123-4567", text(auth, R.id.edit_mobile_phone));
        type(auth, R.id.edit_password, "secret1");
        type(auth, R.id.edit_confirm_password, "secret2");
        click(auth, R.id.button_join_now);
        assertError(auth, R.id.error_confirm_password, R.string.error_invalid_confirm_password);
        // Only the mismatched confirmation is reported; the email error from the first tap is gone
        // once the field holds a valid address.
        assertNull(error(auth, R.id.error_email));

        // Photo: camera, removed, then from the gallery.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Option 0 of the photo dialog is the camera, and its result carries the thumbnail under
        // the data extra.
        photo(auth, 0, new Intent().putExtra("data", picture));
        assertNotNull(shownPhoto(auth));
        click(auth, R.id.layout_image_container);
        // Once a photo is shown the dialog has three entries, and index 2 removes the photo.
        assertEquals(3, dialog().getListView().getCount());
        pick(2);
        assertNull(shownPhoto(auth));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream(); // a picture file as the gallery keeps it
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The content resolver serves real PNG bytes for the picked URI, so the app can decode the
        // gallery picture.
        shadowOf(auth.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Option 1 is answered with the URI as the intent's data, as a gallery pick is.
        photo(auth, 1, new Intent().setData(picked));
        assertNotNull(shownPhoto(auth));

        // Frames only as the clock moves: the page's loader turns for good (Robolectric's WebView never finishes).
        ShadowChoreographer.setPaused(true);
        click(auth, R.id.terms_and_conditions);
        ContentActivity terms = next(auth, ContentActivity.class);
        WebView page = terms.findViewById(R.id.webview);
        // The terms page is loaded as HTML through loadDataWithBaseURL; the test waits until the
        // shadow has recorded that call.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms and Conditions"));

        // With the passwords matching, the activities still queued from the photo flow are drained
        // next, so peekNextStartedActivity below sees only the one that Join opens.
        type(auth, R.id.edit_confirm_password, "secret1");
        while (shadowOf(auth).getNextStartedActivity() != null) ; // the permission, camera and gallery screens
        click(auth, R.id.button_join_now);
        waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        next(auth, TabActivity.class);
        assertEquals("nora@example.com", new UserRepository().getUser().getEmail());
        // Signing in again with the new credentials reads the profile back from the server, which
        // shows that the account and its uploaded image were stored there.
        User again = signIn("nora@example.com", "secret1");
        assertEquals("Nora Quinn", again.getFullName());
        assertNotNull(again.getImage());
    }

    @Test
    public void profileTabShowsStoredUserAndOpensEdit() throws Exception {
        // The work phone is set on the server record before sign-in, so the profile receives it
        // and shows it formatted.
        StandInServer.start().table("users").get(20).addProperty("workPhone", "5550124567");
        TabActivity tabs = profileTab().get();
        View profile = page(tabs, ProfileFragment.class);
        assertEquals("Sam Carter", text(profile, R.id.textview_name));
        assertEquals("member@example.com", text(profile, R.id.edit_email));
        assertEquals("5550123", text(profile, R.id.edit_mobile_phone));
        assertEquals("(555) 012-4567", text(profile, R.id.edit_work_phone));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.error_work_phone).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.error_home_phone).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.error_other_phone).getVisibility());
        assertTrue(((CheckBox) profile.findViewById(R.id.checkBox_notifications)).isChecked());
        // The toolbar's edit action is expected to start ProfileEditActivity, whose class next()
        // checks.
        shadowOf(tabs).clickMenuItem(R.id.action_edit);
        next(tabs, ProfileEditActivity.class);
    }

    @Test
    public void editProfileValidatesSavesAndShowsTheNewValues() throws Exception {
        ActivityController<TabActivity> controller = profileTab();
        TabActivity tabs = controller.get();
        waitFor(() -> SendBird.getCurrentUser() != null); // the messages tab signs in to chat
        shadowOf(tabs).clickMenuItem(R.id.action_edit);
        // The tabs activity is paused and stopped as it would be under the edit screen, so that
        // restart() later replays its return.
        controller.pause().stop();
        ProfileEditActivity edit = next(tabs, ProfileEditActivity.class);
        assertEquals("Sam Carter", text(edit, R.id.edit_name));
        // The edit form fills in the password from what profileTab saved through Pref.
        assertEquals("member123", text(edit, R.id.edit_password));

        // A blank name counts as missing: the save is refused locally and the loader never shows.
        type(edit, R.id.edit_name, " ");
        click(edit, R.id.button_save);
        assertError(edit, R.id.error_name, R.string.error_required_name);
        assertFalse(busy(edit));
        type(edit, R.id.edit_name, "Sam Reed");
        type(edit, R.id.edit_email, "lee@example.com");
        click(edit, R.id.button_save);
        // An address held by another account is rejected by the server; the test waits for the
        // loader to clear before editing again.
        assertEquals("This email is already registered.", toast());
        waitFor(() -> !busy(edit));

        type(edit, R.id.edit_email, "sam@example.com");
        type(edit, R.id.edit_mobile_phone, "5551234567");
        // The closing screen shows its loader again for good: frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        click(edit, R.id.button_save);
        // The edit screen finishes once the server accepts the save.
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.message_successfull_profile_update), toast());
        // The server record holds the new name and email. The chat user's nickname follows
        // asynchronously, and its profile URL is expected to be empty.
        JsonObject stored = StandInServer.start().userRecord(20);
        assertEquals("Sam Reed", stored.get("fullName").getAsString());
        assertEquals("sam@example.com", stored.get("email").getAsString());
        waitFor(() -> "Sam Reed".equals(SendBird.getCurrentUser().getNickname()));
        assertEquals("", SendBird.getCurrentUser().getProfileUrl());

        // Bringing the tabs activity back through restart, start and resume makes the profile page
        // show the saved values.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View profile = page(tabs, ProfileFragment.class);
        assertEquals("Sam Reed", text(profile, R.id.textview_name));
        assertEquals("(555) 123-4567", text(profile, R.id.edit_mobile_phone));
    }

    @Test
    public void signOutFromMoreTabClearsEverything() throws Exception {
        // A push token is put on the server record so the test can see sign-out set it to JSON
        // null.
        StandInServer.start().table("users").get(20).addProperty("firebaseToken", "device-token");
        TabActivity tabs = profileTab().get();
        waitFor(() -> SendBird.getCurrentUser() != null);
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = page(tabs, MoreFragment.class).findViewById(R.id.menu_list);
        View signOut = menu.findViewHolderForAdapterPosition(3).itemView; // a member's rows: location, history, connect, sign out
        assertEquals(tabs.getString(R.string.action_sign_out), text(signOut, R.id.item_text));
        // The click listener sits on the row's inner item_view, not on the row itself.
        assertTrue(signOut.findViewById(R.id.item_view).performClick());
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        AuthenticationActivity auth = next(tabs, AuthenticationActivity.class);
        assertTrue(tabs.isFinishing());
        // Sign-out is expected to clear the server's push token, the stored user, the
        // authorization token and the saved email, and the new sign-in screen starts with an empty
        // email field.
        assertTrue(StandInServer.start().userRecord(20).get("firebaseToken").isJsonNull());
        assertNull(new UserRepository().getUser());
        assertNull(XAppToken.getSharedAppToken().authorizationToken());
        assertEquals("", Pref.INSTANCE.getEmail());
        assertEquals("", text(auth, R.id.edit_email));
    }

    @Test
    public void signOutWithoutTheServerSaysSoAndStaysSignedIn() throws Exception {
        TabActivity tabs = profileTab().get();
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls still pending from opening the tabs are drained before the server stops, so only
        // the sign-out request meets the closed connection; clearing old toasts lets toast() read
        // the connection error.
        awaitCalls();
        StandInServer.stop();
        ShadowToast.reset();
        RecyclerView menu = page(tabs, MoreFragment.class).findViewById(R.id.menu_list);
        assertTrue(menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_view).performClick());
        assertEquals(tabs.getString(R.string.error_connection), toast());
        assertFalse(tabs.isFinishing());
        // A failed sign-out keeps the screen open and the user stored.
        assertNotNull(new UserRepository().getUser());
    }

    /** The member signed in (as LoginFragment leaves it), TabActivity shown on the profile tab. */
    private static ActivityController<TabActivity> profileTab() throws Exception {
        // signIn keeps only the token and the user, so Pref.save adds the saved credentials the
        // login screen would also keep.
        signIn("member@example.com", "member123");
        Pref.INSTANCE.save("member@example.com", "member123");
        ActivityController<TabActivity> controller = show(TabActivity.class, new Intent());
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Finds the tab's page among the activity's fragments by class, and returns null when that
     * page was never created.
     */
    private static View page(TabActivity tabs, Class<? extends Fragment> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static void grantPermissions() {
        // Grants every permission these screens ask for, before they ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Focuses the field (the one focused before loses focus) and types; forgets old toasts. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Requesting focus first gives the previously focused field a focus-lost event, which the
        // registration form uses to start its code check.
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
    }

    /** The bitmap the photo view shows, or null. */
    private static Bitmap shownPhoto(Activity activity) {
        Drawable shown = ((ImageView) activity.findViewById(R.id.image_profile)).getDrawable();
        // Any drawable other than a BitmapDrawable counts as no photo.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** The keyboard's Done on the field. */
    private static void done(Activity activity, int id) {
        ((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertError(Activity activity, int layout, int message) {
        assertEquals(activity.getString(message), error(activity, layout));
    }

    private static String error(Activity activity, int id) {
        // TextInputLayout returns null when no error is set; the String form lets assertEquals
        // compare it with resource strings.
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Whether the loader covers the screen. */
    private static boolean busy(Activity activity) {
        return activity.findViewById(R.id.alpha_view).getVisibility() == View.VISIBLE;
    }

    private static String toast() {
        // Many toasts come from server replies, so this waits for one; type clears earlier toasts,
        // so a stale one is not taken for a new one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog of any kind, cast to AlertDialog, so a caller must expect that
        // kind of dialog to be on top.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title is read from appcompat's alertTitle view, because AlertDialog has no getter
        // for its title text.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void pick(int item) {
        ListView list = dialog().getListView();
        // performItemClick needs a row view, so the adapter builds one for the position; the
        // position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo dialog option, its permission granted as the host would, the picker's answer. */
    private static void photo(Activity activity, int option, Intent result) {
        grantPermissions();
        click(activity, R.id.layout_image_container);
        pick(option);
        // The first intent started for a result is the permission request. It is answered as
        // granted for the names it asked for, which lets the app go on to start the camera or
        // gallery intent, and that intent is then answered with result.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(names, ask.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
