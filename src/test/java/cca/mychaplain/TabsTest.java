/*
 * Drives TabActivity under Robolectric: which of its five ViewPager2 pages an intent's extras
 * open, how counts, connectivity and chat deletions reach the pages through Pref, EventBus and
 * broadcasts, what the More page offers members and chaplains, and a chaplain's out-of-office
 * periods from list to edit screen to replacing-chaplain search. Pages are found by the fragment
 * tags "f0" to "f4", screens started one from another by next(), and a finished screen's result is
 * handed back with returnResult. Server state is read through the app's own NetworkService and
 * StandInServer records, local state through UserRepository. The More helpers read only attached
 * rows, which the tall screen qualifier keeps complete.
 */
package cca.mychaplain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sendbird.android.SendBirdStore;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.EventBusEvent;
import cca.mychaplain.models.User;
import cca.mychaplain.models.VacationList;
import cca.mychaplain.models.VacationSend;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.ConnectActivity;
import cca.mychaplain.ui.activities.ContentActivity;
import cca.mychaplain.ui.activities.LocationActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.activities.history.ConnectionHistoryActivity;
import cca.mychaplain.ui.activities.outOfOffice.EditOutOfOffice;
import cca.mychaplain.ui.activities.outOfOffice.MyOutOfOffice;
import cca.mychaplain.ui.activities.outOfOffice.ReplacingChaplainSearch;
import cca.mychaplain.ui.views.toolbars.BaseToolbarView;
import standin.StandInServer;

/** The tab screen, its More tab and a chaplain's out-of-office periods. A tall screen shows every More row. */
@Config(qualifiers = "w360dp-h1000dp")
public class TabsTest extends AppTest {
    /**
     * Month, day, four-digit year: the form the date fields show and the server stores, so both
     * are compared with strings formatted by it.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    @Test
    @Config(shadows = CallsTest.ShadowInstanceId.class)
    public void tabScreenOpensOnTheTabItsExtrasAskFor() throws Exception {
        signIn("member@example.com", "member123");
        // The count stored before the start is what the tab screen's counter shows.
        Pref.INSTANCE.setNotificationCount(2);
        TabActivity tab = start(TabActivity.class, tabIntent());
        TabLayout tabs = tab.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Tabs 0, 2, 3 and 4 carry icons; tab 1 uses a custom view that holds the unread count.
        for (int i : new int[]{0, 2, 3, 4}) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertNotNull(tabs.getTabAt(1).getCustomView().findViewById(R.id.text_unread_count));
        // With no extras the screen opens on page 2, whose name field shows the member's chaplain
        // once the profile reply lands.
        assertEquals(2, page(tab));
        waitFor(() -> "Grace Miller".equals(pageText(tab, 2, R.id.textview_name)));
        assertEquals("Grace Miller", new UserRepository().getUser().getChaplain().getFullName());
        assertEquals(View.GONE, pageView(tab, 2, R.id.vacation).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.notification_counter_hold_view).getVisibility());
        assertEquals("2", text(tab, R.id.notification_caunter_value));
        // The tab screen sends the device's messaging token to the server; the test waits for user
        // record 20 to carry it.
        waitFor(() -> StandInServer.start().userRecord(20).has("firebaseToken"));
        assertEquals("device-token", StandInServer.start().userRecord(20).get("firebaseToken").getAsString());

        // A later start refreshes the stored profile.
        User stale = new UserRepository().getUser();
        stale.setFullName("Old name");
        new UserRepository().save(stale, null);
        assertEquals(1, page(start(TabActivity.class, tabIntent().putExtra("groupChannelUrl", "url"))));
        waitFor(() -> "Sam Carter".equals(new UserRepository().getUser().getFullName()));

        // show() keeps the controller so later intents reach the same activity through newIntent;
        // each intent picks the page by its extras: haveMissedCall gives 4, groupChannelUrl gives
        // 1, none gives 2.
        ActivityController<TabActivity> missed = show(TabActivity.class, tabIntent().putExtra("haveMissedCall", true));
        assertEquals(4, page(missed.get()));
        missed.newIntent(tabIntent().putExtra("groupChannelUrl", "url"));
        assertEquals(1, page(missed.get()));
        missed.newIntent(tabIntent());
        assertEquals(2, page(missed.get()));
        missed.newIntent(tabIntent().putExtra("haveMissedCall", true));
        assertEquals(4, page(missed.get()));
    }

    @Test
    public void switchingTabsSetsEachToolbarAndTheRightNowMediaShortcut() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tab = start(TabActivity.class, tabIntent());
        // Each tab sets the activity's action bar title; page 3 uses the profile string resource.
        select(tab, 3);
        assertEquals(tab.getString(R.string.main_tab_my_profile), tab.getSupportActionBar().getTitle().toString());
        select(tab, 0);
        assertEquals("Resources", tab.getSupportActionBar().getTitle().toString());
        // The Resources page's toolbar gets its navigation icon only after it is set up, hence the
        // wait.
        Toolbar toolbar = ((BaseToolbarView) pageView(tab, 0, R.id.toolbarView)).getToolbar();
        waitFor(() -> toolbar.getNavigationIcon() != null);
        // The navigation icon is an ImageButton child of the toolbar, so clicking every
        // ImageButton child reaches it without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The tap starts a market view intent for another app.
        assertEquals("market://details?id=com.rightnowmedia.atworkandroid", started(tab).getDataString());
    }

    @Test
    public void tabScreenRelaysCountsAndConnectivityToItsPages() throws Exception {
        signIn("member@example.com", "member123");
        // Two messages from user 10 to user 20 leave two unread, shown on tab 1's badge once the
        // chat list loads.
        SendBirdStore.putUser("10", "Grace Miller", null);
        String url = SendBirdStore.sendMessage("10", "20", "Hello");
        SendBirdStore.sendMessage("10", "20", "Are you there?");
        Pref.INSTANCE.setNotificationCount(1);
        TabActivity tab = start(TabActivity.class, tabIntent());
        View badge = ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).getCustomView();
        waitFor(() -> badge.findViewById(R.id.badgeContainer).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) badge.findViewById(R.id.text_unread_count)).getText().toString());

        // The call history screen clears the missed calls and tells the tabs.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.notification_counter_hold_view).getVisibility());
        Pref.INSTANCE.setNotificationCount(0);
        EventBus.getDefault().post(new EventBusEvent(null, EventBusEvent.EventType.UpdateNotificationViews.getValue()));
        // Asserted without idling the looper, so the subscriber has run during post().
        assertEquals(View.GONE, tab.findViewById(R.id.notification_counter_hold_view).getVisibility());

        ConnectivityManager manager = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast makes the chat page show its
        // lost-connection view; restoring the saved info and broadcasting again hides it and shows
        // the list.
        shadowOf(manager).setActiveNetworkInfo(null);
        tab.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pageView(tab, 1, R.id.connection_lose_view).getVisibility());
        shadowOf(manager).setActiveNetworkInfo(online);
        tab.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pageView(tab, 1, R.id.connection_lose_view).getVisibility());
        assertEquals(View.VISIBLE, pageView(tab, 1, R.id.chat_list_view).getVisibility());

        // A chat deleted from its details screen leaves the list.
        waitFor(() -> count((RecyclerView) pageView(tab, 1, R.id.channel_list)) > 0);
        // The event carries the channel URL returned for the first message.
        EventBus.getDefault().post(new EventBusEvent(url, EventBusEvent.EventType.ChatDeletedFromDetails.getValue()));
        waitFor(() -> count((RecyclerView) pageView(tab, 1, R.id.channel_list)) == 0);
    }

    @Test
    public void moreMenuOpensItsScreensAndOutOfOfficeOnlyForChaplains() throws Exception {
        signIn("member@example.com", "member123");
        TabActivity tab = start(TabActivity.class, tabIntent());
        select(tab, 4);
        assertEquals("More", ((BaseToolbarView) pageView(tab, 4, R.id.toolbar_view)).getToolbar().getTitle().toString());
        // A member's More page lists four rows, without Out of office.
        assertEquals(Arrays.asList("Location", "Connect history", "Connect", "Sign out"), rows(tab));
        clickRow(tab, "Location");
        assertEquals(LocationActivity.class.getName(), started(tab).getComponent().getClassName());
        clickRow(tab, "Connect history");
        assertEquals(ConnectionHistoryActivity.class.getName(), started(tab).getComponent().getClassName());
        clickRow(tab, "Connect");
        assertEquals(ConnectActivity.class.getName(), started(tab).getComponent().getClassName());

        View footer = pageView(tab, 4, R.id.textview_copyright);
        assertEquals("Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Sample Ministry Group", ((TextView) footer).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the links ignore taps in the first second
        pageView(tab, 4, R.id.textview_privacy).performClick();
        Intent privacy = started(tab);
        assertEquals(ContentActivity.class.getName(), privacy.getComponent().getClassName());
        // pageType 1 opens the privacy text and 0 the terms, both in ContentActivity.
        assertEquals(1, privacy.getIntExtra("pageType", -1));
        pageView(tab, 4, R.id.textview_terms).performClick();
        assertEquals(0, started(tab).getIntExtra("pageType", -1));

        // The page's view made anew on the same fragment lists each row once: four and the footer.
        Fragment more = tab.getSupportFragmentManager().findFragmentByTag("f4");
        tab.getSupportFragmentManager().beginTransaction().detach(more).commitNow();
        tab.getSupportFragmentManager().beginTransaction().attach(more).commitNow();
        // Five items: the four rows plus the footer.
        assertEquals(5, count((RecyclerView) pageView(tab, 4, R.id.menu_list)));

        // Signing in as a chaplain and starting a fresh tab screen builds the More page for that
        // role.
        signIn("chaplain@example.com", "chaplain123");
        TabActivity chaplain = start(TabActivity.class, tabIntent());
        select(chaplain, 4);
        assertEquals(Arrays.asList("Location", "Connect history", "Out of office", "Connect", "Sign out"), rows(chaplain));
        clickRow(chaplain, "Out of office");
        next(chaplain, MyOutOfOffice.class);
    }

    @Test
    public void chaplainAddsAPeriodWithAReplacingChaplainAndMembersSeeIt() throws Exception {
        signIn("chaplain@example.com", "chaplain123");
        MyOutOfOffice list = openOutOfOffice();
        // The chaplain has no periods yet: the empty text shows and the list is hidden.
        waitFor(() -> list.findViewById(R.id.no_posts_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.vacationsList).getVisibility());

        // clickMenuItem runs the options item as if the user had picked it.
        shadowOf(list).clickMenuItem(R.id.action_add);
        EditOutOfOffice add = next(list, EditOutOfOffice.class);
        // The same screen serves add and edit; adding hides the delete button.
        assertEquals("Add Out of Office", title(add));
        assertEquals(View.GONE, add.findViewById(R.id.btn_deleteVacation).getVisibility());
        // Without dates the server refuses the period: the screen stays open and says so.
        click(add, R.id.btn_saveVacation);
        waitFor(() -> "Action add vacation has failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // Today and three days later, so the period covers now and the tab screen later treats the
        // chaplain as away.
        LocalDate start = LocalDate.now();
        LocalDate end = start.plusDays(3);
        pick(add, R.id.startDate, start);
        pick(add, R.id.endDate, end);
        assertEquals(start.format(DAY), text(add, R.id.startDate));

        click(add, R.id.replacer_chaplain);
        ReplacingChaplainSearch search = next(add, ReplacingChaplainSearch.class);
        RecyclerView found = search.findViewById(R.id.searchedChaplainList);
        EditText query = search.findViewById(R.id.search_src_text);
        // With no query the search lists one chaplain; "zz" matches none, and "Dan" the same one
        // again.
        waitFor(() -> found.getChildCount() == 1);
        query.setText("zz");
        waitFor(() -> found.getChildCount() == 0);
        query.setText("Dan");
        waitFor(() -> found.getChildCount() == 1);
        assertEquals("Daniel Reed", rowText(found, 0, R.id.searched_chaplain_name));
        // Tapping the row finishes the search with its result, which returnResult then hands to
        // the add screen.
        found.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        returnResult(search, add);
        assertEquals("Daniel Reed", text(add, R.id.replacer_chaplain));

        click(add, R.id.btn_saveVacation);
        waitFor(add::isFinishing);
        // The local profile is marked as away once the save reply is stored.
        waitFor(() -> new UserRepository().isOnVacation());
        // Read straight from the server through the app's own API: one period for chaplain record
        // 10, with both dates and the picked chaplain's id.
        List<VacationList> stored = api().getVacation(10).execute().body();
        assertEquals(1, stored.size());
        assertEquals(start.format(DAY), stored.get(0).getStartDate());
        assertEquals(end.format(DAY), stored.get(0).getEndDate());
        assertEquals(11, stored.get(0).getReplacingChaplainId());
        // Handing the result back makes the list reload and show the new period.
        returnResult(add, list);
        RecyclerView rows = list.findViewById(R.id.vacationsList);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.no_posts_textview).getVisibility());
        assertEquals(Arrays.asList(start.format(DAY), end.format(DAY), "Daniel Reed"),
                Arrays.asList(rowText(rows, 0, R.id.startDate), rowText(rows, 0, R.id.endDate), rowText(rows, 0, R.id.replacing_chaplain)));

        // The tab screen tells the away chaplain; their member's My Chaplain tab shows the stand-in.
        start(TabActivity.class, tabIntent());
        // The newest dialog is the away notice the tab screen raises on start.
        AlertDialog away = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(away.isShowing());
        assertEquals("You currently have your out of office turned on!", ((TextView) away.findViewById(android.R.id.message)).getText().toString());
        signIn("member@example.com", "member123");
        TabActivity member = start(TabActivity.class, tabIntent());
        // The member's My Chaplain page shows the vacation panel naming the replacing chaplain.
        waitFor(() -> pageView(member, 2, R.id.vacation).getVisibility() == View.VISIBLE);
        assertTrue(pageText(member, 2, R.id.textview_vacation_message).contains("Daniel Reed"));
    }

    @Test
    public void chaplainEditsAndDeletesAPeriod() throws Exception {
        signIn("chaplain@example.com", "chaplain123");
        LocalDate start = LocalDate.now().plusDays(10);
        LocalDate end = start.plusDays(2);
        // The period is created directly through the API, ten days ahead, so the list has one row
        // when it opens.
        api().createVacation(new VacationSend(10, "Daniel Reed", start.format(DAY), end.format(DAY), 11)).execute();
        MyOutOfOffice list = openOutOfOffice();
        RecyclerView rows = list.findViewById(R.id.vacationsList);
        waitFor(() -> rows.getChildCount() == 1);

        rows.getChildAt(0).performClick();
        EditOutOfOffice edit = next(list, EditOutOfOffice.class);
        assertEquals("Edit Out of Office", title(edit));
        assertEquals(Arrays.asList(start.format(DAY), end.format(DAY), "Daniel Reed"),
                Arrays.asList(text(edit, R.id.startDate), text(edit, R.id.endDate), text(edit, R.id.replacer_chaplain)));
        click(edit, R.id.endDate);
        // The picker opens on the stored end date; getMonth() counts from 0, hence the +1.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(end, LocalDate.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth() + 1, picker.getDatePicker().getDayOfMonth()));
        LocalDate later = end.plusDays(5);
        set(picker, later);
        click(edit, R.id.btn_saveVacation);
        // The edit is confirmed on the server before the screen's finish and result are checked.
        waitFor(() -> later.format(DAY).equals(api().getVacation(10).execute().body().get(0).getEndDate()));
        waitFor(edit::isFinishing);
        returnResult(edit, list);
        waitFor(() -> later.format(DAY).equals(rowText(rows, 0, R.id.endDate)));

        rows.getChildAt(0).performClick();
        EditOutOfOffice again = next(list, EditOutOfOffice.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_deleteVacation).getVisibility());
        click(again, R.id.btn_deleteVacation);
        // Delete asks first; only the positive button removes the period.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete this item?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        // No periods are then left on the server for that chaplain.
        assertTrue(api().getVacation(10).execute().body().isEmpty());
        returnResult(again, list);
        waitFor(() -> list.findViewById(R.id.no_posts_textview).getVisibility() == View.VISIBLE);
    }

    private static NetworkService api() {
        // The app's own NetworkService; tests call execute() on its calls, which run on the test
        // thread.
        return ServiceGenerator.getNetworkAPI();
    }

    private static Intent tabIntent() {
        // A new explicit intent on each call, so extras added for one start never reach another.
        return new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
    }

    private static int page(TabActivity tab) {
        // The page the tab screen's ViewPager2 currently shows.
        return ((ViewPager2) tab.findViewById(R.id.pager)).getCurrentItem();
    }

    private static View pageView(TabActivity tab, int page, int id) {
        // findFragmentByTag gives null for a page never created and requireView throws when its
        // view is gone, so the page must exist with a view.
        return tab.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(id);
    }

    private static String pageText(TabActivity tab, int page, int id) {
        return ((TextView) pageView(tab, page, id)).getText().toString();
    }

    private static void select(TabActivity tab, int page) {
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(page).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, page(tab));
    }

    private static Intent started(Activity from) {
        // Some starts go through the application context, so its queue is checked when the
        // activity's is empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static int count(RecyclerView list) {
        // Zero while no adapter is set, so waits can poll it before the list loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Goes by attached child order, which matches adapter positions only for rows laid out
        // from the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The texts of the More rows (the footer has none). */
    private static List<String> rows(TabActivity tab) {
        // Reads only attached children, so it relies on the tall screen laying out every row.
        RecyclerView list = (RecyclerView) pageView(tab, 4, R.id.menu_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void clickRow(TabActivity tab, String text) {
        RecyclerView list = (RecyclerView) pageView(tab, 4, R.id.menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.item_text);
            if (item != null && item.getText().toString().equals(text)) {
                // The click goes to the row's item_view, not the row root.
                list.getChildAt(i).findViewById(R.id.item_view).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure names the row that was not found.
        fail("no row " + text);
    }

    private static MyOutOfOffice openOutOfOffice() {
        // Starts a new tab screen each time and walks through More to the out-of-office list.
        TabActivity tab = start(TabActivity.class, tabIntent());
        select(tab, 4);
        clickRow(tab, "Out of office");
        return next(tab, MyOutOfOffice.class);
    }

    private static String title(Activity screen) {
        // These screens hold their BaseToolbarView under R.id.toolbar.
        return ((BaseToolbarView) screen.findViewById(R.id.toolbar)).getToolbar().getTitle().toString();
    }

    private static void pick(Activity screen, int field, LocalDate day) {
        click(screen, field);
        set((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
    }

    private static void set(DatePickerDialog picker, LocalDate day) {
        // DatePickerDialog months count from 0, so a month value of 3 is passed as 2; the positive
        // button then applies the date.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The finished screen's own starting intent is passed as the request to match, with its
        // result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
