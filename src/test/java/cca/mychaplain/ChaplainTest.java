/*
 * Drives the app's chaplain-related screens in Robolectric against a live server reached through
 * ServiceGenerator. Each test signs in, builds an activity, taps views and then checks on-screen
 * text, started intents, toasts, dialogs and what the server has stored. After every tap, the
 * shared helpers idle the main looper so that posted work has run before anything is asserted. The
 * started-activity queue of each screen is shared state: started() and grant() drain it, so a test
 * must call them in the order the screen started things. The Contacts provider records what the
 * app saves to the phone's contacts, and history() reads requests back from the server.
 */
package cca.mychaplain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.models.ChaplainProfile;
import cca.mychaplain.models.RequestHistory;
import cca.mychaplain.models.VacationSend;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.ArticleActivity;
import cca.mychaplain.ui.activities.ChaplainChangeActivity;
import cca.mychaplain.ui.activities.ConnectActivity;
import cca.mychaplain.ui.activities.ContentActivity;
import cca.mychaplain.ui.activities.LocationActivity;
import cca.mychaplain.ui.activities.LocationFilterActivity;
import cca.mychaplain.ui.activities.RequestContactActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.activities.history.ConnectionHistoryActivity;
import cca.mychaplain.ui.activities.history.SelectConnectionTypeDialog;
import cca.mychaplain.ui.activities.message.SelectUserActivity;
import cca.mychaplain.ui.activities.message.SendMessagesActivity;
import cca.mychaplain.ui.fragments.ChaplainFragment;
import cca.mychaplain.ui.fragments.MoreFragment;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.helpers.RequestType;
import cca.mychaplain.util.SendMessageType;
import standin.StandInServer;

/** The My Chaplain tab, requests, connection history, Connect, content, location and its filter. */
@Config(qualifiers = "w360dp-h1000dp")
public class ChaplainTest extends AppTest {
    /**
     * Formats a day as two-digit month, two-digit day and four-digit year, the form in which the
     * vacation calls send their start and end days.
     */
    private static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    @Test
    public void myChaplainTabShowsTheChaplainAndMessagesTheOneOnDuty() throws Exception {
        // page() returns the root view of the first ChaplainFragment in the tab screen's fragment
        // manager, and member() only returns once the name field is filled.
        View page = page(member(), ChaplainFragment.class);
        assertEquals("Grace Miller", text(page, R.id.textview_name));
        assertEquals("Serving in Harbor Main Yard", text(page, R.id.textview_service));
        assertEquals("Hello, I am here for you and your family.", text(page, R.id.textview_message));
        // With no vacation on record, the whole out-of-office block is gone rather than just
        // empty.
        assertEquals(View.GONE, page.findViewById(R.id.vacation).getVisibility());
        assertTrue(page.findViewById(R.id.button_text).isEnabled());
        click(page, R.id.button_text);
        // assertMessageTo takes the last intent the tab screen started and checks that it targets
        // SendMessagesActivity with this type and exactly one user id.
        assertMessageTo(page, SendMessageType.SendToChaplain, "10");
        // A page without a context (detached) starts nothing.
        SendMessagesActivity.Companion.launchSendMessagesActivity(null, SendMessageType.SendToChaplain.getValue(), new ArrayList<>());

        // Grace is out of office for a week; Daniel stands in.
        signIn("chaplain@example.com", "chaplain123");
        // The vacation runs from today to seven days ahead, so today falls inside it.
        LocalDate end = LocalDate.now().plusDays(7);
        // execute() runs the call synchronously on this thread, and isSuccessful() is true only
        // for a 2xx reply. The chaplain signed in just above creates it, and the last argument is
        // the replacing chaplain's id.
        assertTrue(ServiceGenerator.getNetworkAPI().createVacation(new VacationSend(10, "Grace Miller",
                LocalDate.now().format(US), end.format(US), 11)).execute().isSuccessful());
        // member() signs back in as the member and builds a fresh tab screen, which loads the
        // profile again and sees the new vacation.
        View away = page(member(), ChaplainFragment.class);
        assertEquals(View.VISIBLE, away.findViewById(R.id.vacation).getVisibility());
        // Builds the expected end day at local midnight and formats it in the long date style, the
        // same day the vacation was sent with.
        Date endDate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals("Out of office until " + DateFormat.getDateInstance(DateFormat.LONG).format(endDate), text(away, R.id.vacation_title));
        assertEquals("In the meantime Daniel Reed will answer your calls and messages.", text(away, R.id.textview_vacation_message));
        assertTrue(away.findViewById(R.id.button_text).isEnabled());
        click(away, R.id.button_text);
        // While the chaplain is away, the message goes to "11", the last argument given to
        // VacationSend, with the replacing-chaplain type instead of the direct type.
        assertMessageTo(away, SendMessageType.SendToReplacingChaplain, "11");
    }

    @Test
    public void phoneCallsTheChaplainOrSaysThereIsNoPhone() throws Exception {
        TabActivity tabs = member();
        View page = page(tabs, ChaplainFragment.class);
        // With the telephony feature switched off, picking the first choice of the call dialog
        // must show the not-supported error instead of dialing.
        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        click(page, R.id.button_call);
        pick(0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(tabs.getString(R.string.error_call_not_supported), message.getText().toString());
        // A call that never happened must not be recorded on the server.
        assertEquals(0, history().size());

        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(page, R.id.button_call);
        pick(0);
        // The call asks for a permission first, and grant() answers that request so the dial
        // intent is started.
        grant(tabs);
        Intent call = started(tabs);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL dials directly, and the number comes from the chaplain's profile.
        assertEquals("tel:5550100", call.getDataString());
        // The server records the call asynchronously, so the test polls until exactly one entry
        // exists.
        waitFor(() -> history().size() == 1);
        assertEquals(ContactMethod.Call, history().get(0).getContactMethod());
        // A call is stored with only its contact method; the request type stays null.
        assertNull(history().get(0).getRequestType());
    }

    @Test
    public void outOfOfficeWithNoReplacingChaplainShowsTheNoticeAndCallsTheChaplain() throws Exception {
        signIn("chaplain@example.com", "chaplain123");
        // Signed in as the chaplain, the test creates a week-long vacation so the member's profile
        // comes back with a vacation block.
        assertTrue(ServiceGenerator.getNetworkAPI().createVacation(new VacationSend(10, "Grace Miller",
                LocalDate.now().format(US), LocalDate.now().plusDays(7).format(US), 11)).execute().isSuccessful());
        TabActivity tabs = member();
        // The tab screen hands the page the profile as the server sends it, here with no one standing in.
        ChaplainProfile away = ServiceGenerator.getNetworkAPI().chaplain().execute().body();
        // Clearing the replacing chaplain on this copy, then handing it to the page, shows the
        // screen's path for a vacation with nobody standing in.
        away.getVacation().setReplacingChaplain(null);
        ((ChaplainFragment) tabs.getSupportFragmentManager().findFragmentByTag("f2")).setChaplain(away);
        View page = page(tabs, ChaplainFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.vacation).getVisibility());
        // With no replacing chaplain, the vacation block is still shown, but its message is blank.
        assertEquals("", text(page, R.id.textview_vacation_message));

        shadowOf(tabs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(page, R.id.button_call);
        pick(0);
        grant(tabs);
        // The call falls back to the absent chaplain's own number.
        assertEquals("tel:5550100", started(tabs).getDataString());
    }

    @Test
    public void saveContactAddsTheChaplainOnce() throws Exception {
        // Registers Contacts under the contacts authority, so everything the app writes to the
        // phone's contacts lands in its list.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TabActivity tabs = member();
        View page = page(tabs, ChaplainFragment.class);
        // Read access is granted up front; grant() after the tap then answers whatever permission
        // request the screen itself makes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(page, R.id.button_add_contact);
        grant(tabs);
        assertEquals(tabs.getString(R.string.message_contact_imported), ShadowToast.getTextOfLatestToast());
        // One raw contact plus its data rows are written: name, work phone, e-mail and photo.
        assertEquals(1, contacts.rows("raw_contacts").size());
        assertEquals("Grace Miller", contacts.data(StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("5550100", contacts.data(Phone.CONTENT_ITEM_TYPE).getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_WORK, (int) contacts.data(Phone.CONTENT_ITEM_TYPE).getAsInteger(Phone.TYPE));
        assertEquals("chaplain@example.com", contacts.data(Email.CONTENT_ITEM_TYPE).getAsString(Email.DATA));
        // The photo row carries the downloaded image bytes, so its array is not empty.
        assertTrue(contacts.data(Photo.CONTENT_ITEM_TYPE).getAsByteArray(Photo.PHOTO).length > 0);

        // Contacts.query answers a lookup whose last path segment equals the stored number with
        // one row, so the second save must report a duplicate and add nothing.
        click(page, R.id.button_add_contact);
        grant(tabs);
        assertEquals("Contact already exists in your contact list!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, contacts.rows("raw_contacts").size());
    }

    @Test
    public void callAndSaveContactNeedAChaplainAndSaveOneWithoutAPhoto() throws Exception {
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn("member@example.com", "member123");
        // Removing chaplainId from user 20's record leaves the member with no chaplain for the tab
        // screen to load.
        StandInServer.start().table("users").get(20).remove("chaplainId"); // no chaplain to load
        TabActivity none = start(TabActivity.class, new Intent());
        // The profile request has to be answered before the page is checked, so the screen is left
        // in its no-chaplain state.
        awaitCalls();
        View empty = page(none, ChaplainFragment.class);
        shadowOf(none.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(empty, R.id.button_call);
        pick(0);
        grant(none);
        // Without a chaplain there is no number, so no dial intent is started even after the
        // permission is given.
        assertNull(shadowOf(none).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(empty, R.id.button_add_contact);
        grant(none);
        // Saving with no chaplain loaded writes nothing to the contacts provider.
        assertEquals(0, contacts.rows("raw_contacts").size());

        // Restores chaplain 10 for user 20 and sets that chaplain's image to JSON null, so the
        // contact is saved without a picture.
        StandInServer.start().table("users").get(20).addProperty("chaplainId", 10);
        StandInServer.start().table("users").get(10).add("image", JsonNull.INSTANCE);
        TabActivity tabs = member();
        click(page(tabs, ChaplainFragment.class), R.id.button_add_contact);
        grant(tabs);
        assertEquals(tabs.getString(R.string.message_contact_imported), ShadowToast.getTextOfLatestToast());
        assertEquals("Grace Miller", contacts.data(StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.DISPLAY_NAME));
        // data() returns null because no photo row was inserted.
        assertNull(contacts.data(Photo.CONTENT_ITEM_TYPE));
    }

    @Test
    public void emailButtonSendsAContactRequestOnceATypeIsPicked() throws Exception {
        TabActivity tabs = member();
        click(page(tabs, ChaplainFragment.class), R.id.button_email);
        // The e-mail button opens the request form with the contact method already chosen, so only
        // the request type can be missing.
        RequestContactActivity form = next(tabs, RequestContactActivity.class);
        assertEquals("E-mail", text(form, R.id.edit_contact_method));
        click(form, R.id.button_submit);
        // Submitting without a type flags only the type field, because the method was prefilled.
        assertEquals(form.getString(R.string.error_required_request_type), error(form, R.id.error_request_type));
        assertNull(error(form, R.id.error_contact_method));

        click(form, R.id.edit_request_type);
        // Index 3 is the fourth entry of the type list, which reads "Prayer".
        pick(3);
        assertEquals("Prayer", text(form, R.id.edit_request_type));
        EditText message = form.findViewById(R.id.edittext_message);
        // Eight lines are typed, but the field keeps only the first six, so the stored text is
        // also cut at six lines.
        message.setText("1\n2\n3\n4\n5\n6\n7\n8");
        assertEquals("1\n2\n3\n4\n5\n6", message.getText().toString());
        click(form, R.id.button_submit);
        // The form finishes only after the server has accepted the request, so waiting for that
        // also waits for the reply.
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.message_successfull_request_submit), ShadowToast.getTextOfLatestToast());
        // history() is newest first, so index 0 is the request just sent.
        RequestHistory stored = history().get(0);
        assertEquals(ContactMethod.Email, stored.getContactMethod());
        assertEquals(RequestType.PrayerRequest, stored.getRequestType());
        assertEquals("1\n2\n3\n4\n5\n6", stored.getRequestText());
    }

    @Test
    public void connectionHistoryPagesSortsFiltersAndOpensARequest() throws Exception {
        signIn("member@example.com", "member123");
        // Sixteen contact requests of type 1: requests 0 to 11 use contact method 3 and requests
        // 12 to 15 use method 4. The typeless call made next brings the total to 17.
        for (int i = 0; i < 16; i++) {
            Map<String, Object> body = new HashMap<>();
            body.put("contactMethodId", i < 12 ? 3 : 4);
            body.put("requestTypeId", 1);
            body.put("requestText", "Request " + i);
            assertTrue(ServiceGenerator.getNetworkAPI().contactRequest(body).execute().isSuccessful());
        }
        assertTrue(ServiceGenerator.getNetworkAPI().initiateRequest(ContactMethod.Call.dataAsMap()).execute().isSuccessful());
        TabActivity tabs = member();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_connect_history));
        ConnectionHistoryActivity screen = next(tabs, ConnectionHistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.history_list);
        // The first load shows at least 15 rows, and scrolling to row 14 makes the list fetch the
        // rest until all 17 are there.
        waitFor(() -> count(list) >= 15);
        list.scrollToPosition(14);
        waitFor(() -> count(list) == 17);
        list.scrollToPosition(0);
        // Newest first: the call made last heads the list, then request 15, whose method 4 shows
        // as "In person".
        waitFor(() -> "Call".equals(title(list, 0)) && "In person".equals(title(list, 1)));
        View call = list.findViewHolderForAdapterPosition(0).itemView;
        // The arrow that marks an openable row is hidden for the typeless call and shown for the
        // typed request.
        assertEquals(View.INVISIBLE, call.findViewById(R.id.image_right).getVisibility());
        View talk = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, talk.findViewById(R.id.image_right).getVisibility());

        // A request without a type does not open; one with a type opens read-only.
        call.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        talk.performClick();
        RequestContactActivity past = next(screen, RequestContactActivity.class);
        // The opened form shows request 15's own text and type, and its hidden submit button makes
        // it read-only.
        assertEquals("Request 15", text(past, R.id.edittext_message));
        assertEquals("Talk", text(past, R.id.edit_request_type));
        assertEquals(View.GONE, past.findViewById(R.id.button_submit).getVisibility());

        click(screen, R.id.sort_button);
        // Sorting the other way puts request 0 first, and its method 3 shows as "E-mail".
        waitFor(() -> "E-mail".equals(title(list, 0)));
        filter(screen, "In person");
        // Only requests 12 to 15 use "In person", which gives four rows, and the filter icon shows
        // that a filter is on.
        waitFor(() -> count(list) == 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filter_enabled_icon).getVisibility());
        // Picking the active filter again clears it, so the full list returns and the icon is
        // hidden.
        filter(screen, "In person");
        waitFor(() -> count(list) >= 15);
        assertEquals(View.GONE, screen.findViewById(R.id.filter_enabled_icon).getVisibility());
        filter(screen, "Text");
        // No request uses "Text", so the empty view and its message are shown.
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.message_empty_request_history), text(screen, R.id.empty_view_title));

        // Turned while the filter is open: the dialog still marks the filter and the pick reaches the screen.
        ActivityController<ConnectionHistoryActivity> turned = show(ConnectionHistoryActivity.class, screen.getIntent());
        filter(turned.get(), "In person");
        click(turned.get(), R.id.filter_button);
        // recreate() destroys and rebuilds the activity; the dialog fragment is restored by its
        // tag and must still mark "In person".
        turned.recreate();
        View rows = ((DialogFragment) turned.get().getSupportFragmentManager().findFragmentByTag(SelectConnectionTypeDialog.TAG)).getDialog().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) find(rows, "In person")).isChecked());
        // Choosing a method in the restored dialog must reach the new activity, which then shows
        // the empty view for "Text".
        clickText(rows, "Text");
        waitFor(() -> turned.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void connectOpensTheRequestFormWebPagesAndSocialNetworks() throws Exception {
        TabActivity tabs = member();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_connect));
        ConnectActivity connect = next(tabs, ConnectActivity.class);
        View root = connect.getWindow().getDecorView();
        clickText(root, connect.getString(R.string.action_request));
        RequestContactActivity form = next(connect, RequestContactActivity.class);
        // Opened from Connect, the form has no contact method, so both fields are required.
        assertEquals("", text(form, R.id.edit_contact_method));
        click(form, R.id.button_submit);
        assertEquals(form.getString(R.string.error_required_request_type), error(form, R.id.error_request_type));
        assertEquals(form.getString(R.string.error_required_contact_method), error(form, R.id.error_contact_method));
        // A rejected form sends nothing to the server.
        assertEquals(0, history().size());

        clickText(root, connect.getString(R.string.prompt_cca));
        // Both links open ArticleActivity with the address in an extra instead of leaving the app.
        assertArticle(started(connect), "http://ministry.example");
        clickText(root, connect.getString(R.string.action_our_why));
        assertArticle(started(connect), "https://org.example/mission/");

        // Without the Twitter app its web page opens, with it the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The first pass makes only the web address resolvable, so the web page opens. The second
        // also makes the app link resolvable, and the app link is then preferred.
        for (String link : new String[]{"https://twitter.com/ExampleOrg", "twitter://user?screen_name=ExampleOrg"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "some.app";
            app.activityInfo.name = "some.app.Main";
            shadowOf(connect.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);
            clickText(root, connect.getString(R.string.prompt_twitter));
            // started() drains the queue, so each pass sees only the intent started by its own
            // tap.
            assertEquals(link, started(connect).getDataString());
        }
    }

    @Test
    public void contentPagesShowTheServersText() throws Exception {
        TabActivity tabs = member();
        // The link takes no tap in the first second after the clock's start (SafeClickListener).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Frames only as the clock moves: the page's loader turns for good (Robolectric's WebView never finishes).
        ShadowChoreographer.setPaused(true);
        click(page(tabs, MoreFragment.class), R.id.textview_terms);
        assertPage(next(tabs, ContentActivity.class), R.string.action_terms, "Use this app to reach your chaplain.");
        // pageType 3 asks for the mission page, which has its own title and server text.
        Intent mission = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("pageType", 3);
        // assertPage waits until the WebView was given HTML, then checks that the text is in it
        // and the title is on screen.
        assertPage(start(ContentActivity.class, mission), R.string.action_mission, "Caring for people where they work.");
    }

    @Test
    public void locationDetailsShowTheCodesAndChangeThem() throws Exception {
        TabActivity tabs = member();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_location));
        LocationActivity location = next(tabs, LocationActivity.class);
        // Shows the member's current chaplain code, company code and location name.
        assertLocation(location, "GRACE", "HARBOR", "Harbor Main Yard");
        shadowOf(location).clickMenuItem(R.id.action_edit);
        ChaplainChangeActivity change = next(location, ChaplainChangeActivity.class);
        shadowOf(change).clickMenuItem(R.id.action_change);
        // Submitting the change form empty flags both codes at once.
        assertEquals(change.getString(R.string.error_required_chaplain_code), error(change, R.id.error_chaplain));
        assertEquals(change.getString(R.string.error_required_company_code), error(change, R.id.error_company));

        ((EditText) change.findViewById(R.id.edit_chaplain)).setText("NOBODY");
        ((EditText) change.findViewById(R.id.edit_company)).setText("NORTH");
        shadowOf(change).clickMenuItem(R.id.action_change);
        // An unknown chaplain code comes back as a server error toast, and the form stays open so
        // the member can correct it.
        waitFor(() -> "No chaplain has this code.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!change.isFinishing());

        ((EditText) change.findViewById(R.id.edit_chaplain)).setText("DANIEL");
        shadowOf(change).clickMenuItem(R.id.action_change);
        // A valid pair of codes closes the form after the server accepts it.
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.message_successfull_chaplain_company_update), ShadowToast.getTextOfLatestToast());
        // A new location screen loads the updated codes and the new company's location.
        assertLocation(start(LocationActivity.class, new Intent()), "DANIEL", "NORTH", "North Plant");
        // The rebuilt tab screen, still signed in as the member, shows the new chaplain.
        assertEquals("Daniel Reed", text(page(tabs(), ChaplainFragment.class), R.id.textview_name));
    }

    @Test
    public void locationFilterReturnsTheChoiceAndShowsItAgain() throws Exception {
        signIn("chaplain@example.com", "chaplain123");
        SelectUserActivity users = start(SelectUserActivity.class, new Intent());
        // The filter bar is shown only after the chaplain's user list has loaded.
        waitFor(() -> users.findViewById(R.id.filter_view).getVisibility() == View.VISIBLE);
        click(users, R.id.filter_icon);
        // The start-for-result intent is kept before next() opens the filter screen, because
        // receiveResult later needs that same intent.
        Intent opened = shadowOf(users).peekNextStartedActivityForResult().intent;
        LocationFilterActivity filter = next(users, LocationFilterActivity.class);
        RecyclerView list = filter.findViewById(R.id.location_list);
        View root = filter.getWindow().getDecorView();
        // The unfiltered list shows four locations.
        waitFor(() -> count(list) == 4);

        click(filter, R.id.search_icon);
        // Typed quickly: the reply for "Harbor" comes with the one for "East" and adds nothing.
        CountDownLatch typing = new CountDownLatch(1);
        holdServer(typing);
        ((EditText) filter.findViewById(R.id.search_view)).setText("Harbor");
        ((EditText) filter.findViewById(R.id.search_view)).setText("East");
        typing.countDown();
        // Only the matches for "East" may show: two rows including "Harbor East Depot".
        waitFor(() -> count(list) == 2 && find(root, "Harbor East Depot") != null);
        // Once every call has finished and the looper has idled, the count must still be 2, so the
        // late reply for "Harbor" has added nothing.
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(list));
        click(filter, R.id.clear_search);
        waitFor(() -> count(list) == 4);
        clickText(root, "Select All");
        // Select All raises the item count from 4 to 8, and Deselected All brings it back to 4.
        assertEquals(8, count(list));
        clickText(root, "Deselected All");
        assertEquals(4, count(list));
        clickText(root, "Harbor Main Yard");
        // Choosing one location raises the count to 6, and reset returns it to 4.
        assertEquals(6, count(list));
        click(filter, R.id.reset_button);
        assertEquals(4, count(list));

        // Pull to refresh loads the list again.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(filter.findViewById(R.id.swipe_layout))).onRefresh();
        waitFor(() -> count(list) == 4);
        clickText(root, "North Plant");
        clickText(root, "Harbor Main Yard");
        // Two chosen locations give 7 items.
        assertEquals(7, count(list));
        click(filter, R.id.filter_button);
        Intent result = shadowOf(filter).getResultIntent();
        // Ids and names come back as JSON arrays in the order they were picked: "North Plant"
        // first with id 3, then "Harbor Main Yard" with id 1.
        assertEquals("[\"3\",\"1\"]", result.getStringExtra("selected_id"));
        assertEquals("[\"North Plant\",\"Harbor Main Yard\"]", result.getStringExtra("selected_names"));
        // Delivering the result to the user list shows the "filter by" bar.
        shadowOf(users).receiveResult(opened, Activity.RESULT_OK, result);
        waitFor(() -> users.findViewById(R.id.filter_by_view).getVisibility() == View.VISIBLE);

        // Reopened, the earlier choice is checked; the back arrow returns it.
        click(users, R.id.filter_icon);
        LocationFilterActivity again = next(users, LocationFilterActivity.class);
        // The earlier choice is passed back in, so the list opens with both picks and a "Selected"
        // section.
        waitFor(() -> count(again.findViewById(R.id.location_list)) == 7);
        assertNotNull(find(again.getWindow().getDecorView(), "Selected"));
        ViewGroup toolbar = again.findViewById(R.id.toolbar_view).findViewById(R.id.toolbar);
        // The toolbar's up arrow is its only ImageButton child, and tapping it finishes the screen
        // with the current choice.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(again.isFinishing());
        List<String> ids = Arrays.asList(new Gson().fromJson(shadowOf(again).getResultIntent().getStringExtra("selected_id"), String[].class));
        assertEquals(2, ids.size());
        // Only the set of ids is checked here, not their order.
        assertTrue(ids.contains("1") && ids.contains("3"));

        // A location taken off the earlier choice stays off when the list loads again.
        click(users, R.id.filter_icon);
        LocationFilterActivity third = next(users, LocationFilterActivity.class);
        RecyclerView rows = third.findViewById(R.id.location_list);
        waitFor(() -> count(rows) == 7);
        clickText(third.getWindow().getDecorView(), "Harbor Main Yard");
        // Unticking one of the two earlier picks lowers the count from 7 to 6.
        assertEquals(6, count(rows));
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(third.findViewById(R.id.swipe_layout))).onRefresh();
        waitFor(() -> count(rows) > 0);
        click(third, R.id.filter_button);
        // After the refresh the removed location must stay unchosen, so only id 3 is returned.
        assertEquals("[\"3\"]", shadowOf(third).getResultIntent().getStringExtra("selected_id"));
    }

    // ---- helpers

    /** The phone's contacts app: keeps inserted rows and finds contacts by phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Every inserted row in arrival order, each tagged with its table name under the key
         * "table".
         */
        final List<ContentValues> rows = new ArrayList<>();

        /**
         * Filters the rows by the table name stored at insert time, so rows("raw_contacts") counts
         * the contacts saved.
         */
        List<ContentValues> rows(String table) {
            List<ContentValues> out = new ArrayList<>();
            for (ContentValues v : rows) if (table.equals(v.getAsString("table"))) out.add(v);
            return out;
        }

        /**
         * First data row with this MIME type, or null if the app never wrote one.
         */
        ContentValues data(String mimeType) {
            for (ContentValues v : rows("data")) if (mimeType.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) return v;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The table is the URI's last path segment. The returned id is the list size after adding,
         * so ids start at 1 and rise across all tables.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("table", uri.getLastPathSegment());
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Gives one blank row when the URI's last segment equals the saved phone number, and an
         * empty cursor otherwise, including before anything is saved.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            ContentValues phone = data(Phone.CONTENT_ITEM_TYPE);
            if (phone != null && uri.getLastPathSegment().equals(phone.getAsString(Phone.NUMBER))) cursor.addRow(new Object[projection.length]);
            return cursor;
        }
        /**
         * Type, delete and update are not used by these tests; they report nothing and change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static TabActivity member() throws Exception {
        // Every member() call signs in again, so it also switches back after a test signed in as
        // the chaplain.
        signIn("member@example.com", "member123");
        return tabs();
    }

    /**
     * The tab screen with the chaplain shown. The server answers once the chaplain's page exists
     * (its first frames come before a reply).
     */
    private static TabActivity tabs() throws Exception {
        // Server replies are held until the chaplain page exists, so the profile reply cannot
        // arrive before the fragment that shows it.
        CountDownLatch shown = new CountDownLatch(1);
        holdServer(shown);
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class, new Intent()).create();
        TabActivity tabs = controller.get();
        // The layout listener releases the latch on the first layout in which the chaplain page
        // has a view.
        tabs.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (page(tabs, ChaplainFragment.class) != null) shown.countDown();
        });
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // Releases the latch anyway once the screen is visible; a count already at zero stays
        // there.
        shown.countDown();
        // Returns only after the profile reply has filled in the chaplain's name.
        waitFor(() -> !text(page(tabs, ChaplainFragment.class), R.id.textview_name).isEmpty());
        return tabs;
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first fragment of that type, which is null before its view
            // is created. The method also returns null if no such fragment is attached.
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static String text(View root, int id) {
        // The id must name a TextView or subclass, such as an EditText, in the given tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick() is true only when a click listener ran, so a tap on a view with no
        // handler fails here. The idle then runs the work the tap posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Matches only a shown TextView whose whole text equals the given string, searching
        // depth-first in child order and returning the first match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row or button that shows the text. */
    private static void clickText(View root, String text) {
        // Idling first lets pending layouts and dialogs appear before the text is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog on screen. */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Clicks the item at this position with no item view, using the position as the id, then
        // idles so the choice is handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows what the screen last asked for. */
    private static void grant(Activity activity) {
        // Drains every intent the screen started and keeps the last permission request, so other
        // intents queued before it are consumed too.
        Intent asked = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) asked = i;
        }
        // The permission names are read from the request intent itself, so the answer covers
        // exactly what was asked for.
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as allowed.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity the screen started. */
    private static Intent started(Activity activity) {
        Intent last = null;
        // Drains the queue and keeps the last intent, so earlier intents such as permission
        // requests are discarded.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) last = i;
        assertNotNull("nothing started", last);
        return last;
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Null when that position has no laid-out row, which is why callers wait on it instead of
        // asserting at once.
        return row == null ? null : text(row.itemView, R.id.title);
    }

    private static int count(RecyclerView list) {
        // Zero until the screen sets an adapter, so waits on the count work before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The signed-in user's requests as the server keeps them, newest first. */
    private static List<RequestHistory> history() throws Exception {
        // Fetches the request history with these arguments and returns the reply's data list. The
        // tests read only its size and first entry.
        return ServiceGenerator.getNetworkAPI().getRequestHistory(15, 0, true, -1).execute().body().getData();
    }

    private static void filter(ConnectionHistoryActivity screen, String method) {
        click(screen, R.id.filter_button);
        // The connection-type dialog is a DialogFragment found by its TAG, and tapping a row in
        // its window picks that method.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(SelectConnectionTypeDialog.TAG);
        clickText(dialog.getDialog().getWindow().getDecorView(), method);
    }

    private static void assertMessageTo(View page, SendMessageType type, String userId) {
        // The page's context is its hosting activity, so that activity's started-intent queue is
        // read.
        Intent intent = started((Activity) page.getContext());
        assertEquals(SendMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type.getValue(), intent.getIntExtra("type", 0));
        assertEquals(Arrays.asList(userId), intent.getStringArrayListExtra("userIds"));
    }

    private static void assertArticle(Intent intent, String link) {
        // The address travels in the "ExternalResourceLink" extra of an intent for
        // ArticleActivity.
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("ExternalResourceLink"));
    }

    private static void assertPage(ContentActivity page, int title, String text) {
        WebView web = page.findViewById(R.id.webview);
        // The page HTML reaches the WebView asynchronously, so the test polls until
        // loadDataWithBaseURL has been called.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        assertNotNull(find(page.getWindow().getDecorView(), page.getString(title)));
    }

    private static void assertLocation(LocationActivity location, String chaplain, String company, String place) {
        // Idles first so the location reply has filled in the three fields.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chaplain, text(location, R.id.edit_chaplain));
        assertEquals(company, text(location, R.id.edit_company));
        assertEquals(place, text(location, R.id.edit_location));
    }
}
