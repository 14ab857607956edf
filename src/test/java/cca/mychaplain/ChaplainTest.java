package cca.mychaplain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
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
import cca.mychaplain.ui.activities.message.SelectUserActivity;
import cca.mychaplain.ui.activities.message.SendMessagesActivity;
import cca.mychaplain.ui.fragments.ChaplainFragment;
import cca.mychaplain.ui.fragments.MoreFragment;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.helpers.RequestType;
import cca.mychaplain.util.SendMessageType;

/** Issue 7: the My Chaplain tab, requests, connection history, Connect, content, location and its filter. */
@Config(qualifiers = "h1000dp")
public class ChaplainTest extends AppTest {

    @Test
    public void myChaplainTabShowsChaplainAndMessagesTheOneOnDuty() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = start(TabActivity.class, new Intent());
        View page = page(tabs, ChaplainFragment.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.alpha_view).getVisibility());
        waitFor(() -> !text(page, R.id.textview_name).isEmpty());
        assertEquals(View.GONE, page.findViewById(R.id.alpha_view).getVisibility());
        assertEquals("Grace Miller", text(page, R.id.textview_name));
        assertEquals("Serving in Harbor Main Yard", text(page, R.id.textview_service));
        assertEquals("Hello, I am here for you and your family.", text(page, R.id.textview_message));
        assertEquals(View.GONE, page.findViewById(R.id.vacation).getVisibility());
        assertTrue(page.findViewById(R.id.button_text).isEnabled());
        click(page, R.id.button_text);
        assertMessageTo(tabs, SendMessageType.SendToChaplain, "10");

        // Grace is out of office for a week; Daniel stands in.
        signIn("chaplain@example.com", "chaplain123");
        LocalDate end = LocalDate.now().plusDays(7);
        DateTimeFormatter us = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        assertTrue(ServiceGenerator.getNetworkAPI().createVacation(new VacationSend(10, "Grace Miller",
                LocalDate.now().format(us), end.format(us), 11)).execute().isSuccessful());
        signIn("member@example.com", "member123");
        TabActivity again = tabs();
        View away = page(again, ChaplainFragment.class);
        assertEquals(View.VISIBLE, away.findViewById(R.id.vacation).getVisibility());
        Date endDate = Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals("Out of office until " + DateFormat.getDateInstance(DateFormat.LONG).format(endDate), text(away, R.id.vacation_title));
        assertEquals("In the meantime Daniel Reed will answer your calls and messages.", text(away, R.id.textview_vacation_message));
        assertTrue(away.findViewById(R.id.button_text).isEnabled());
        click(away, R.id.button_text);
        assertMessageTo(again, SendMessageType.SendToReplacingChaplain, "11");
    }

    @Test
    public void phoneCallsTheChaplainOrTellsThereIsNoPhone() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        View page = page(tabs, ChaplainFragment.class);
        PackageManager pm = tabs.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        click(page, R.id.button_call);
        pick(0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.error_call_not_supported), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, history(-1).size());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(page, R.id.button_call);
        pick(0);
        grant(tabs);
        Intent call = started(tabs);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        waitFor(() -> history(-1).size() == 1);
        assertEquals(ContactMethod.Call, history(-1).get(0).getContactMethod());
        assertNull(history(-1).get(0).getRequestType());
    }

    @Test
    public void saveContactAddsTheChaplainOnce() throws Exception {
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        View page = page(tabs, ChaplainFragment.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(page, R.id.button_add_contact);
        grant(tabs);
        assertEquals(tabs.getString(R.string.message_contact_imported), ShadowToast.getTextOfLatestToast());
        assertEquals(1, contacts.rows("raw_contacts").size());
        assertEquals("Grace Miller", contacts.data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).getAsString("data1"));
        ContentValues phone = contacts.data(Phone.CONTENT_ITEM_TYPE);
        assertEquals("5550100", phone.getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_WORK, (int) phone.getAsInteger(Phone.TYPE));
        assertEquals("chaplain@example.com", contacts.data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).getAsString("data1"));
        assertTrue(contacts.data(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).getAsByteArray("data15").length > 0);

        click(page, R.id.button_add_contact);
        grant(tabs);
        assertEquals("Contact already exists in your contact list!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, contacts.rows("raw_contacts").size());
    }

    @Test
    public void emailButtonSendsAContactRequestOnceATypeIsPicked() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        click(page(tabs, ChaplainFragment.class), R.id.button_email);
        RequestContactActivity form = next(tabs, RequestContactActivity.class);
        assertEquals("E-mail", text(form, R.id.edit_contact_method));
        click(form, R.id.button_submit);
        assertEquals(form.getString(R.string.error_required_request_type), error(form, R.id.error_request_type));
        assertNull(error(form, R.id.error_contact_method));

        click(form, R.id.edit_request_type);
        pick(3);
        assertEquals("Prayer", text(form, R.id.edit_request_type));
        EditText message = form.findViewById(R.id.edittext_message);
        message.setText("1\n2\n3\n4\n5\n6\n7\n8");
        assertEquals("1\n2\n3\n4\n5\n6", message.getText().toString());
        click(form, R.id.button_submit);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.message_successfull_request_submit), ShadowToast.getTextOfLatestToast());
        RequestHistory stored = history(-1).get(0);
        assertEquals(ContactMethod.Email, stored.getContactMethod());
        assertEquals(RequestType.PrayerRequest, stored.getRequestType());
        assertEquals("1\n2\n3\n4\n5\n6", stored.getRequestText());
    }

    @Test
    public void connectionHistoryPagesSortsFiltersAndOpensARequest() throws Exception {
        signIn("member@example.com", "member123");
        for (int i = 0; i < 16; i++) {
            request(i < 12 ? ContactMethod.Email : ContactMethod.InPerson, "Request " + i);
        }
        Map<String, Object> call = new HashMap<>();
        call.put("contactMethodId", 1);
        ServiceGenerator.getNetworkAPI().initiateRequest(call).execute();
        TabActivity tabs = tabs();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_connect_history));
        ConnectionHistoryActivity screen = next(tabs, ConnectionHistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.history_list);
        waitFor(() -> count(list) >= 15);
        list.scrollToPosition(14);
        waitFor(() -> count(list) == 17);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Call", title(list, 0));
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.image_right).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_right).getVisibility());

        // A request without a type does not open; one with a type opens read-only.
        newest.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        RequestContactActivity past = next(screen, RequestContactActivity.class);
        assertEquals("Request 15", text(past, R.id.edittext_message));
        assertEquals("In person", text(past, R.id.edit_contact_method));
        assertEquals("Talk", text(past, R.id.edit_request_type));
        assertEquals(View.GONE, past.findViewById(R.id.button_submit).getVisibility());
        assertEquals(past.getString(R.string.prompt_request_empty), ((EditText) past.findViewById(R.id.edittext_message)).getHint().toString());

        click(screen, R.id.sort_button);
        waitFor(() -> "E-mail".equals(title(list, 0)));
        filter(screen, "In person");
        waitFor(() -> count(list) == 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filter_enabled_icon).getVisibility());
        filter(screen, "In person");
        waitFor(() -> count(list) == 15);
        assertEquals(View.GONE, screen.findViewById(R.id.filter_enabled_icon).getVisibility());
        filter(screen, "Text");
        waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.message_empty_request_history), text(screen, R.id.empty_view_title));
    }

    @Test
    public void connectOpensRequestWebPagesAndSocialNetworks() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_connect));
        ConnectActivity connect = next(tabs, ConnectActivity.class);
        View root = connect.getWindow().getDecorView();
        assertNotNull(find(root, connect.getString(R.string.prompt_connect_with_us)));
        assertNotNull(find(root, connect.getString(R.string.prompt_about_us)));

        clickText(root, connect.getString(R.string.action_request));
        RequestContactActivity form = next(connect, RequestContactActivity.class);
        assertEquals("", text(form, R.id.edit_request_type));
        assertEquals("", text(form, R.id.edit_contact_method));
        click(form, R.id.button_submit);
        assertEquals(form.getString(R.string.error_required_request_type), error(form, R.id.error_request_type));
        assertEquals(form.getString(R.string.error_required_contact_method), error(form, R.id.error_contact_method));
        assertEquals(0, history(-1).size());

        clickText(root, connect.getString(R.string.prompt_cca));
        assertArticle(started(connect), "http://ministry.example");
        clickText(root, connect.getString(R.string.action_our_why));
        assertArticle(started(connect), "https://org.example/mission/");

        // Without the Twitter app its web page opens, with it the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle(connect, "https://twitter.com/ExampleOrg");
        clickText(root, connect.getString(R.string.prompt_twitter));
        assertEquals("https://twitter.com/ExampleOrg", started(connect).getDataString());
        handle(connect, "twitter://user?screen_name=ExampleOrg");
        clickText(root, connect.getString(R.string.prompt_twitter));
        assertEquals("twitter://user?screen_name=ExampleOrg", started(connect).getDataString());
    }

    @Test
    public void contentPagesShowTheServersText() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        click(page(tabs, MoreFragment.class), R.id.textview_terms);
        ContentActivity terms = next(tabs, ContentActivity.class);
        assertPage(terms, R.string.action_terms, "Use this app to reach your chaplain.");
        Intent mission = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("pageType", 3);
        assertPage(start(ContentActivity.class, mission), R.string.action_mission, "Caring for people where they work.");
    }

    @Test
    public void locationDetailsShowTheCodesAndOpenTheChange() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tabs = tabs();
        clickText(page(tabs, MoreFragment.class), tabs.getString(R.string.action_location));
        LocationActivity location = next(tabs, LocationActivity.class);
        assertLocation(location, "GRACE", "HARBOR", "Harbor Main Yard");
        shadowOf(location).clickMenuItem(R.id.action_edit);
        next(location, ChaplainChangeActivity.class);
    }

    @Test
    public void chaplainChangeNeedsBothCodesAndStoresTheNewAssignment() throws Exception {
        signIn("member@example.com", "member123");
        LocationActivity location = start(LocationActivity.class, new Intent());
        shadowOf(location).clickMenuItem(R.id.action_edit);
        ChaplainChangeActivity change = next(location, ChaplainChangeActivity.class);
        shadowOf(change).clickMenuItem(R.id.action_change);
        assertNotNull(error(change, R.id.error_chaplain));
        assertNotNull(error(change, R.id.error_company));

        ((EditText) change.findViewById(R.id.edit_chaplain)).setText("NOBODY");
        ((EditText) change.findViewById(R.id.edit_company)).setText("NORTH");
        shadowOf(change).clickMenuItem(R.id.action_change);
        waitFor(() -> "No chaplain has this code.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!change.isFinishing());

        ((EditText) change.findViewById(R.id.edit_chaplain)).setText("DANIEL");
        shadowOf(change).clickMenuItem(R.id.action_change);
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.message_successfull_chaplain_company_update), ShadowToast.getTextOfLatestToast());
        assertEquals("DANIEL", new UserRepository().getUser().getChaplain().getCode());
        assertLocation(start(LocationActivity.class, new Intent()), "DANIEL", "NORTH", "North Plant");
        assertEquals("Daniel Reed", text(page(tabs(), ChaplainFragment.class), R.id.textview_name));
    }

    @Test
    public void locationFilterReturnsTheChoiceAndShowsItAgain() throws Exception {
        signIn("chaplain@example.com", "chaplain123");
        SelectUserActivity users = start(SelectUserActivity.class, new Intent());
        waitFor(() -> users.findViewById(R.id.filter_view).getVisibility() == View.VISIBLE);
        click(users, R.id.filter_icon);
        Intent opened = shadowOf(users).peekNextStartedActivityForResult().intent;
        LocationFilterActivity filter = next(users, LocationFilterActivity.class);
        RecyclerView list = filter.findViewById(R.id.location_list);
        View root = filter.getWindow().getDecorView();
        waitFor(() -> count(list) == 4);

        click(filter, R.id.search_icon);
        ((EditText) filter.findViewById(R.id.search_view)).setText("East");
        waitFor(() -> count(list) == 2 && find(root, "Harbor East Depot") != null);
        click(filter, R.id.clear_search);
        waitFor(() -> count(list) == 4);

        clickText(root, "Select All");
        assertEquals(8, count(list));
        clickText(root, "Deselected All");
        assertEquals(4, count(list));
        clickText(root, "Harbor Main Yard");
        click(filter, R.id.reset_button);
        assertEquals(4, count(list));

        clickText(root, "North Plant");
        clickText(root, "Harbor Main Yard");
        assertEquals(7, count(list));
        SwipeRefreshLayout swipe = filter.findViewById(R.id.swipe_layout);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(swipe)).onRefresh();
        waitFor(() -> count(list) == 4);
        clickText(root, "North Plant");
        clickText(root, "Harbor Main Yard");
        click(filter, R.id.filter_button);
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("[\"3\",\"1\"]", result.getStringExtra("selected_id"));
        assertEquals("[\"North Plant\",\"Harbor Main Yard\"]", result.getStringExtra("selected_names"));
        shadowOf(users).receiveResult(opened, Activity.RESULT_OK, result);
        waitFor(() -> users.findViewById(R.id.filter_by_view).getVisibility() == View.VISIBLE);

        // Reopened, the earlier choice is checked; the back arrow returns it unchanged.
        click(users, R.id.filter_icon);
        LocationFilterActivity again = next(users, LocationFilterActivity.class);
        RecyclerView list2 = again.findViewById(R.id.location_list);
        waitFor(() -> count(list2) == 7);
        assertNotNull(find(again.getWindow().getDecorView(), "Selected"));
        clickArrow(again);
        assertTrue(again.isFinishing());
        List<String> ids = new ArrayList<>();
        for (String id : new Gson().fromJson(shadowOf(again).getResultIntent().getStringExtra("selected_id"), String[].class)) ids.add(id);
        assertTrue(ids.contains("1") && ids.contains("3") && ids.size() == 2);
    }

    // ---- helpers

    /** A contacts app for the phone: keeps inserted rows, finds contacts by phone number. */
    public static class Contacts extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        List<ContentValues> rows(String table) {
            List<ContentValues> out = new ArrayList<>();
            for (ContentValues v : rows) if (table.equals(v.getAsString("table"))) out.add(v);
            return out;
        }

        ContentValues data(String mimeType) {
            for (ContentValues v : rows("data")) if (mimeType.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) return v;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("table", uri.getLastPathSegment());
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues v : rows("data")) {
                if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE)) && uri.getLastPathSegment().equals(v.getAsString(Phone.NUMBER))) {
                    cursor.addRow(new Object[projection.length]);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static TabActivity tabs() {
        TabActivity tabs = start(TabActivity.class, new Intent());
        waitFor(() -> !text(page(tabs, ChaplainFragment.class), R.id.textview_name).isEmpty());
        return tabs;
    }

    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (or button) that shows the text. */
    private static void clickText(View root, String text) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows what the screen last asked for. */
    private static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity the screen started. */
    private static Intent started(Activity activity) {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) last = i;
        assertNotNull("nothing started", last);
        return last;
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : text(row.itemView, R.id.title);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static List<RequestHistory> history(int contactMethod) throws Exception {
        return ServiceGenerator.getNetworkAPI().getRequestHistory(15, 0, true, contactMethod).execute().body().getData();
    }

    private static void request(ContactMethod method, String text) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("contactMethodId", method.getValue());
        body.put("requestTypeId", RequestType.Talk.getValue());
        body.put("requestText", text);
        assertTrue(ServiceGenerator.getNetworkAPI().contactRequest(body).execute().isSuccessful());
    }

    private static void filter(ConnectionHistoryActivity screen, String method) {
        click(screen, R.id.filter_button);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ConnectionType::dialog::");
        clickText(dialog.getDialog().getWindow().getDecorView(), method);
    }

    private static void assertMessageTo(Activity from, SendMessageType type, String userId) {
        Intent intent = started(from);
        assertEquals(SendMessagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type.getValue(), intent.getIntExtra("type", 0));
        assertEquals(userId, intent.getStringArrayListExtra("userIds").get(0));
    }

    private static void assertArticle(Intent intent, String link) {
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("ExternalResourceLink"));
    }

    private static void handle(Activity activity, String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    private static void assertPage(ContentActivity page, int title, String text) {
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
        assertNotNull(find(page.getWindow().getDecorView(), page.getString(title)));
    }

    private static void assertLocation(LocationActivity location, String chaplain, String company, String place) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chaplain, text(location, R.id.edit_chaplain));
        assertEquals(company, text(location, R.id.edit_company));
        assertEquals(place, text(location, R.id.edit_location));
    }

    private static void clickArrow(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_view).findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) assertTrue(toolbar.getChildAt(i).performClick());
        }
    }
}
