/*
 * Robolectric tests that drive the Messages tab (tab index 1) of TabActivity, its chats, bulk
 * sends and chat pushes, against the chat data in SendBirdStore and the REST server at
 * StandInServer.BASE. Each test seeds chats with say() or server state with api(), signs in and
 * opens the tab through messages(), then waits for the channel list, chat bubbles, dialogs or
 * badge to reach an expected state. The fields tab, screen and picked are shared: messages() sets
 * the first two and selectUsers() sets picked, so helpers that read them must run after those
 * calls. items() lays each RecyclerView out on a tall area so every row exists as a child, and
 * find() returns the clickable parent of a matching TextView. Helpers idle the main looper after
 * clicks so posted work finishes before the next assertion.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.android.SendBirdStore;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.services.FireBaseMessagingService;
import cca.mychaplain.services.NotificationBroadcastReceiver;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.activities.message.SelectUserActivity;
import cca.mychaplain.ui.activities.message.SendMessagesActivity;
import cca.mychaplain.ui.fragments.MessageFragment;
import cca.mychaplain.ui.fragments.message.ChatFragment;
import cca.mychaplain.util.message.MediaPlayerActivity;
import cca.mychaplain.util.message.PhotoViewerActivity;
import standin.StandInServer;

/** The Messages tab, chats, bulk messages and chat pushes, against the chat stand-in. */
public class MessagingTest extends AppTest {
    /**
     * Each pair is {email, password}; signIn and token() read index 0 as the email and index 1 as
     * the password.
     */
    private static final String[] SAM = {"member@example.com", "member123"}, GRACE = {"chaplain@example.com", "chaplain123"},
            LEE = {"lee@example.com", "lee12345"}, DANIEL = {"daniel@example.com", "daniel123"};
    /**
     * The activity that messages() or a test started last; fragment(), badge() and the
     * shadowOf(tab) checks all read it.
     */
    private TabActivity tab;
    /**
     * The controller behind tab, kept so a test can pause, stop and destroy the screen.
     */
    private ActivityController<TabActivity> screen;
    /**
     * The intent the tab started for a result when the bulk-message button was tapped, so a test
     * can later hand a result back to the tab.
     */
    private Intent picked;

    @Test
    public void messagesTabGroupsChaplainAndMembers() throws Exception {
        // User id 10 writes to id 20 once, so SAM's row has one unread message; the same channel
        // then shows under the Members header for GRACE.
        say("10", "20", "Hello Sam");
        MessageFragment f = messages(SAM);
        rows(f, "Chaplain", "Grace Miller");
        assertEquals("Hello Sam", text(row(f, "Grace Miller"), R.id.last_message));
        assertEquals("1", text(row(f, "Grace Miller"), R.id.unread_count));
        rows(messages(GRACE), "Members", "Sam Carter");
    }

    @Test
    public void messagesTabRegistersInChatShowsPlaceholderOrOutOfOffice() throws Exception {
        // LEE has no chat yet, so only the placeholder is expected; the server must still report
        // messageEnabled true afterwards.
        MessageFragment f = messages(LEE);
        waitFor(() -> f.getView().findViewById(R.id.no_chat_placeholder).isShown());
        assertTrue(api("GET", "users/me", null, token(LEE)).toString().contains("\"messageEnabled\":true"));
        // After vacation() the chaplain with id 10 is out of office, so GRACE's tab shows the
        // vacation layout.
        vacation();
        MessageFragment away = messages(GRACE);
        assertEquals("You are out of office", text(away.getView(), R.id.textview_vacation_title));
        assertTrue(away.getView().findViewById(R.id.layout_vacation).isShown());
    }

    @Test
    public void unreadBadgeShowsTheServerCountAndFollowsNewMessages() throws Exception {
        // Two unread messages: the row and the tab badge must both show 2.
        say("10", "20", "One");
        say("10", "20", "Two");
        MessageFragment f = messages(SAM);
        rows(f, "Chaplain", "Grace Miller");
        badge("2");
        assertEquals("2", text(row(f, "Grace Miller"), R.id.unread_count));
    }

    @Test
    public void loadMoreRefreshSearchAndLocationFilter() throws Exception {
        // Sam writes before the ten new members do. The expected list has the header at index 0,
        // Member 0 to Member 9 at 1 to 10 and a Load more row at 11.
        say("20", "10", "From Sam");
        List<String> ids = newMembers(10);
        List<String> all = new ArrayList<>(Collections.singletonList("Members"));
        for (int i = 0; i < 10; i++) {
            say(ids.get(i), "10", "Hi");
            all.add("Member " + i);
        }
        all.add("Load more");
        MessageFragment f = messages(GRACE);
        rows(f, all.toArray(new String[0]));
        assertTrue(row(f, "Load more").performClick());
        // After loading more, index 11 holds Sam's channel and no Load more row follows.
        all.set(11, "Sam Carter");
        rows(f, all.toArray(new String[0]));

        // Written straight into the store, so the row only changes after a refresh.
        SendBirdStore.sendMessage("10", ids.get(0), "Written on the web");
        ((SwipeRefreshLayout.OnRefreshListener) field(f.getView().findViewById(R.id.swipe_layout), "mListener")).onRefresh();
        waitFor(() -> "Written on the web".equals(text(row(f, "Member 0"), R.id.last_message)));

        ((EditText) f.getView().findViewById(R.id.search_view)).setText("sAm");
        rows(f, "Members", "Sam Carter");
        click(f.getView(), R.id.clear_search);
        rows(f, all.toArray(new String[0]));

        click(f.getView(), R.id.filter_icon);
        Intent filter = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals("cca.mychaplain.ui.activities.LocationFilterActivity", filter.getComponent().getClassName());
        // The filter answers with a JSON array holding location id 1; the new members were
        // registered with locationId 2, so only Sam's row stays.
        shadowOf(tab).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("selected_id", "[\"1\"]"));
        rows(f, "Members", "Sam Carter");
        assertEquals("Locations filter enabled", text(f.getView(), R.id.filtered_by_text));
        click(f.getView(), R.id.close_filter_icon);
        rows(f, all.toArray(new String[0]));
    }

    @Test
    public void openConversationShowsLatestMessagesTypingAndMarksRead() throws Exception {
        String url = null;
        // Thirty-five messages in one channel; url keeps the channel url returned by the last
        // say().
        for (int i = 1; i <= 35; i++) {
            url = say("10", "20", "Message " + i);
        }
        MessageFragment f = messages(SAM);
        ChatFragment c = open(f, "Grace Miller");
        View v = c.getView();
        assertEquals("Grace Miller [Chaplain]", text(v, R.id.toolbar_title));
        assertTrue(text(v, R.id.toolbar_subtitle).startsWith("Seen"));
        assertEquals("G", text(v, R.id.icon_title));
        RecyclerView list = v.findViewById(R.id.recycler_group_chat);
        // The chat first shows 30 of the 35 messages and must include the newest.
        waitFor(() -> list.getAdapter().getItemCount() == 30 && bubble(c, "Message 35") != null);
        // Opening the chat marks it read for user 20.
        assertEquals(0, SendBirdStore.getUnreadCount("20", url));

        // Lays the list out first so it has children to receive the drag.
        items(list);
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at y 100 and moves and lifts at y 900, dragging the content down
        // toward older messages, which brings the count from 30 to 35.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, action, 100, action == MotionEvent.ACTION_DOWN ? 100 : 900, 0));
        }
        waitFor(() -> list.getAdapter().getItemCount() == 35);

        // Typing by user 10 must show in the chat's event line.
        SendBirdStore.setTyping("10", url, true);
        waitFor(() -> "Grace Miller is typing".equals(text(v, R.id.text_group_chat_current_event)));
        tab.onBackPressed();
        rows(f, "Chaplain", "Grace Miller");
        // Back on the list, the read channel shows no unread count.
        assertFalse(row(f, "Grace Miller").findViewById(R.id.unread_count).isShown());
    }

    @Test
    public void sendTextWithLinkPreviewAndRetryAFailedOne() throws Exception {
        String url = say("10", "20", "Hello Sam");
        ChatFragment c = open(messages(SAM), "Grace Miller");
        View v = c.getView();
        EditText input = v.findViewById(R.id.edittext_group_chat_message);
        // The send button stays disabled while the input is empty.
        assertFalse(v.findViewById(R.id.button_group_chat_send).isEnabled());
        input.setText("Thank you");
        assertTrue(v.findViewById(R.id.button_group_chat_send).performClick());
        // Checked before the looper runs, so the bubble still shows its pending status.
        assertEquals("Sending...", text(bubble(c, "Thank you"), R.id.message_status));
        waitFor(() -> text(bubble(c, "Thank you"), R.id.message_status).endsWith("Sent"));

        // A page the server serves; its preview must show its title and a description line.
        String link = "Look: " + StandInServer.BASE + "web/Harbor";
        input.setText(link);
        click(v, R.id.button_group_chat_send);
        waitFor(() -> bubble(c, link) != null);
        assertEquals("Harbor\nA page about Harbor.", text(bubble(c, link), R.id.message_url_preview));
        assertTrue(bubble(c, link).performClick());
        // Tapping the bubble opens the link itself.
        assertEquals(StandInServer.BASE + "web/Harbor", shadowOf(tab).getNextStartedActivity().getDataString());

        // With user 20 out of the channel, each send fails. The first pass deletes the failed
        // message; the second invites user 20 back before tapping Resend.
        SendBirdStore.removeMember(url, "20");
        for (String choice : new String[]{"Delete", "Resend"}) {
            input.setText("Still there?");
            click(v, R.id.button_group_chat_send);
            waitFor(() -> "Failed. Tap to retry".equals(text(bubble(c, "Still there?"), R.id.message_status)));
            if (choice.equals("Resend")) {
                channel(url).inviteWithUserIds(Collections.singletonList("20"), null);
            }
            assertTrue(bubble(c, "Still there?").performClick());
            press(choice);
        }
        waitFor(() -> text(bubble(c, "Still there?"), R.id.message_status).endsWith("Sent"));
        // Unread for user 10 counts "Thank you", the link and the resent message, 3 in all; the
        // deleted one is gone.
        assertEquals(3, SendBirdStore.getUnreadCount("10", url));
    }

    @Test
    public void chatWithoutUsKeepsTheTextAndOffersNoCall() throws Exception {
        String url = say("20", "10", "Hello Grace");
        MessageFragment f = messages(GRACE);
        rows(f, "Members", "Sam Carter");
        // Id 10 leaves the channel before the chat opens, so GRACE is no longer a member.
        SendBirdStore.removeMember(url, "10"); // as a replacing chaplain after the vacation
        assertTrue(row(f, "Sam Carter").performClick());
        View v = fragment(ChatFragment.class).getView();
        EditText input = v.findViewById(R.id.edittext_group_chat_message);
        input.setText("Are you there?");
        click(v, R.id.button_group_chat_send);
        // The send is refused, so the typed text stays in the input.
        assertEquals("Are you there?", input.getText().toString());
        click(v, R.id.icon_video_call);
        // No call dialog is offered when the user is not a member.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sendPhotoVideoAndOtherFile() throws Exception {
        say("10", "20", "Send me the photos");
        ChatFragment c = open(messages(SAM), "Grace Miller");
        // Storage permission is granted up front so the app can read the picked files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String name : new String[]{"photo.png", "clip.mp4", "notes.txt"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            // 4000 zero bytes, so the upload has data to send.
            Files.write(file.toPath(), new byte[4000]);
            click(c.getView(), R.id.button_group_chat_upload);
            Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
            shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            boolean progress = false;
            // Runs main-looper tasks one at a time, up to 20, to catch the short-lived Uploading
            // status before the send finishes.
            for (int i = 0; i < 20 && !progress; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                progress = bubble(c, name) != null && text(bubble(c, name), R.id.message_status).startsWith("Uploading");
            }
            assertTrue(name, progress);
            waitFor(() -> text(bubble(c, name), R.id.message_status).endsWith("Sent"));
            // Clears earlier starts so next(tab, viewer) sees only the viewer the tap opens.
            shadowOf(tab).clearNextStartedActivities();
            assertTrue(bubble(c, name).performClick());
            if (!name.endsWith("txt")) {
                // A .png opens PhotoViewerActivity and a .mp4 opens MediaPlayerActivity, each
                // given the file url as "url"; the .txt tap is checked after the loop.
                Class<? extends Activity> viewer = name.endsWith("png") ? PhotoViewerActivity.class : MediaPlayerActivity.class;
                assertEquals("file://" + file, next(tab, viewer).getIntent().getStringExtra("url"));
            }
        }
        // The dialog in front comes from tapping notes.txt, the last file.
        press("Download");
        waitFor(() -> "Downloaded notes.txt".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void receivedMessageShowsInOpenChatElseUpdatesListAndBadge() throws Exception {
        String url = say("10", "20", "Hello");
        MessageFragment f = messages(SAM);
        ChatFragment c = open(f, "Grace Miller");
        say("10", "20", "Are you free today?");
        waitFor(() -> bubble(c, "Are you free today?") != null);
        // A message that arrives while its chat is open is read at once, so unread stays 0.
        assertEquals(0, SendBirdStore.getUnreadCount("20", url));

        tab.onBackPressed();
        // Idles so leaving the chat completes before the next message arrives.
        shadowOf(Looper.getMainLooper()).idle();
        say("10", "20", "Call me");
        // With the chat closed, the same kind of message updates the row, its count and the tab
        // badge.
        waitFor(() -> "Call me".equals(text(row(f, "Grace Miller"), R.id.last_message)));
        assertEquals("1", text(row(f, "Grace Miller"), R.id.unread_count));
        badge("1");
    }

    @Test
    public void newChatAfterTheTabsClosedIsLeftAlone() throws Exception {
        MessageFragment f = messages(SAM);
        waitFor(() -> f.getView().findViewById(R.id.no_chat_placeholder).isShown());
        // The tab is torn down before a new channel from id 11 appears. The test passes if idling
        // the looper afterwards throws nothing.
        screen.pause().stop().destroy();
        say("11", "20", "Hello Sam");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoDialogShowsTheOtherPersonOrOwnChaplain() throws Exception {
        say("20", "10", "Hello Grace");
        ChatFragment c = open(messages(GRACE), "Sam Carter");
        click(c.getView(), R.id.icon_show_info);
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The profile loads after the dialog opens, so the test waits on the email before checking
        // the other fields.
        waitFor(() -> "member@example.com".equals(text(d, R.id.user_email)));
        for (String shown : new String[]{"Sam Carter", "5550123", "5550124", "Harbor Logistics", "Harbor Main Yard", "User"}) {
            assertNotNull(shown, find(d, shown));
        }
        // Opened by the member, the dialog shows the member's own chaplain with a Chaplain role.
        click(open(messages(SAM), "Grace Miller").getView(), R.id.icon_show_info);
        View own = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String shown : new String[]{"Grace Miller", "chaplain@example.com", "5550100", "Harbor Main Yard", "Chaplain"}) {
            assertNotNull(shown, find(own, shown));
        }
    }

    @Test
    public void chatOpensForSomeoneWithoutAChaplain() throws Exception {
        say("10", "20", "Hello Sam");
        for (String[] user : new String[][]{SAM, GRACE}) {
            String other = user == SAM ? "Grace Miller" : "Sam Carter";
            MessageFragment f = messages(user);
            rows(f, user == SAM ? "Chaplain" : "Members", other);
            // Lets pending calls and main-looper work finish so the saved chaplain is not written
            // back after it is cleared.
            awaitCalls();
            shadowOf(Looper.getMainLooper()).idle();
            new UserRepository().saveChaplain(null); // none assigned
            // With no chaplain saved, the title is the plain name, without the " [Chaplain]"
            // suffix shown in the test that opens a conversation.
            assertEquals(other, text(open(f, other).getView(), R.id.toolbar_title));
        }
    }

    @Test
    public void replacingChaplainJoinsDuringVacationAndIsRemovedAfter() throws Exception {
        String url = say("10", "20", "Hello Sam");
        MessageFragment f = messages(SAM);
        vacation();
        // Signing in again is what loads the new vacation into the app.
        signIn(SAM[0], SAM[1]); // the app hears of the vacation
        open(f, "Grace Miller");
        // Opening the chat during the vacation adds user 11 to the channel.
        waitFor(() -> member(url, "11"));
        Map<String, String> meta = new HashMap<>();
        // The metadata arrives in a callback, so the looper is idled before meta is read.
        channel(url).getMetaData(Collections.singletonList("replacingChaplain"), (map, e) -> meta.putAll(map));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11", meta.get("replacingChaplain"));
        tab.onBackPressed();
        rows(messages(SAM), "Chaplain", "Grace Miller"); // the tab opens again during the vacation

        // Finds GRACE's vacation by its id and deletes it; the next chat opening removes user 11
        // again.
        JsonElement ours = api("GET", "vacation?userId=10", null, token(GRACE)).getAsJsonArray().get(0);
        api("DELETE", "vacation/" + ours.getAsJsonObject().get("id").getAsInt(), null, token(GRACE));
        open(messages(SAM), "Grace Miller");
        waitFor(() -> !member(url, "11"));
    }

    @Test
    public void deleteFromChatBySwipeAndAll() throws Exception {
        // LEE registers for chat so his channel from id 21 can show.
        api("POST", "chat/register", "{}", token(LEE));
        say("21", "10", "From Lee");
        say("20", "10", "From Sam");
        MessageFragment f = messages(GRACE);
        rows(f, "Members", "Lee Park", "Sam Carter");
        // Deletes Sam's channel from inside the chat, confirmed with Yes.
        click(open(f, "Sam Carter").getView(), R.id.icon_chat_delete);
        press("Yes");
        rows(f, "Members", "Lee Park");

        RecyclerView list = f.getView().findViewById(R.id.channel_list);
        // The ItemTouchHelper is the list's first decoration; its private callback is read and a
        // left swipe is fired on LEE's row.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field(list.getItemDecorationAt(0), "mCallback");
        swipe.onSwiped(list.getChildViewHolder(row(f, "Lee Park")), ItemTouchHelper.LEFT);
        press("Yes");
        waitFor(() -> f.getView().findViewById(R.id.no_chat_placeholder).isShown());
        // With no channels left, the delete-all icon is hidden as well.
        assertFalse(f.getView().findViewById(R.id.delete_all_chats_icon).isShown());

        say("21", "10", "Again");
        say("20", "10", "Again");
        // Two new channels, then delete-all clears both at once.
        rows(f, "Members", "Lee Park", "Sam Carter");
        click(f.getView(), R.id.delete_all_chats_icon);
        press("Yes");
        waitFor(() -> f.getView().findViewById(R.id.no_chat_placeholder).isShown());
    }

    @Test
    public void channelOptionsTurnPushOffAndOn() throws Exception {
        say("10", "20", "Hello");
        MessageFragment f = messages(SAM);
        rows(f, "Chaplain", "Grace Miller");
        // The first long press offers turning pushes OFF; the second, after that change, offers
        // turning them back ON.
        for (String state : new String[]{"OFF", "ON"}) {
            assertTrue(row(f, "Grace Miller").performLongClick());
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(find(d.getWindow().getDecorView(), "Channel options"));
            assertEquals("Turn push notifications " + state, d.getListView().getAdapter().getItem(0).toString());
            d.getListView().performItemClick(null, 0, 0);
            waitFor(() -> ("Push notifications turned " + state).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void callBarCallsTheChaplainAndRecordsIt() throws Exception {
        MessageFragment f = messages(SAM);
        assertEquals("Call me any time.", text(f.getView(), R.id.bar_call_text));
        // Telephony and the call permission are set so the call can go ahead; a permission prompt,
        // if shown, is answered with granted.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(f.getView(), R.id.chaplain_call_view);
        ShadowActivity.PermissionsRequest asked = shadowOf(tab).getLastRequestedPermission();
        if (asked != null) {
            tab.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent call = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        // The call is also saved on the server, as a request that lists GRACE.
        waitFor(() -> api("GET", "requests?maxCount=9&canCount=0&descending=true&contactMethod=-1", null, token(SAM)).toString().contains("Grace"));
    }

    @Test
    public void bulkMessageReachesTheSelectedUsers() throws Exception {
        MessageFragment f = messages(GRACE);
        // The picker is expected to hold 2 items, LEE among them; the all selector reports 1
        // selected.
        SelectUserActivity select = selectUsers(f, 2);
        assertNotNull(find(select.findViewById(R.id.user_list), "Lee Park"));
        click(select, R.id.all_selector);
        assertEquals("Selected 1", text(select, R.id.selected_label));
        shadowOf(select).clickMenuItem(R.id.button_next);
        // Next opens SendMessagesActivity for a result; once it sends and answers RESULT_OK, the
        // picker must close.
        Intent write = shadowOf(select).getNextStartedActivityForResult().intent;
        write(write, "Write to selected", "Team meeting at noon");
        shadowOf(select).receiveResult(write, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        // The tab then gets a cancelled result for the picker it started, and Sam's row shows the
        // bulk text.
        shadowOf(tab).receiveResult(picked, Activity.RESULT_CANCELED, null);
        rows(f, "Members", "Sam Carter");
        assertEquals("Team meeting at noon", text(row(f, "Sam Carter"), R.id.last_message));
    }

    @Test
    public void bulkMessageToMoreThan100IsRefused() throws Exception {
        // With 100 new members the picker is expected to hold 102 items and select 101, over the
        // limit of 100.
        newMembers(100);
        SelectUserActivity select = selectUsers(messages(GRACE), 102);
        click(select, R.id.all_selector);
        assertEquals("Selected 101", text(select, R.id.selected_label));
        shadowOf(select).clickMenuItem(R.id.button_next);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Maximum allowed number of selected users: 100"));
        // The limit dialog shows and nothing further is started.
        assertNull(shadowOf(select).getNextStartedActivityForResult());
    }

    @Test
    public void writeToMyChaplainOrTheReplacement() throws Exception {
        // First SAM writes to GRACE, his chaplain. vacation() then makes the chaplain with id 11
        // the replacement, so the second pass writes to DANIEL under a different screen title.
        for (String[] to : new String[][]{GRACE, DANIEL}) {
            signIn(SAM[0], SAM[1]);
            tab = start(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
            click(tab, R.id.button_text);
            String title = to == GRACE ? "Write to chaplain" : "Write to replacing chaplain";
            write(shadowOf(tab).getNextStartedActivity(), title, title + "?");
            MessageFragment f = messages(to);
            rows(f, "Members", "Sam Carter");
            assertEquals(title + "?", text(row(f, "Sam Carter"), R.id.last_message));
            if (to == GRACE) {
                vacation();
            }
        }
    }

    @Test
    public void chatPushShowsTheSenderAndOpensMessages() throws Exception {
        signIn(SAM[0], SAM[1]);
        // The push data carries the channel url and sender name under "sendbird", and the text
        // under "message".
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("sendbird", "{\"channel\":{\"channel_url\":\"ch1\"},\"sender\":{\"name\":\"Grace Miller\",\"profile_url\":\"\"}}")
                .addData("message", "Hello Sam").build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = null;
        // Keeps the last notification that is not a group summary.
        for (Notification each : shadowOf(nm).getAllNotifications()) {
            n = (each.flags & Notification.FLAG_GROUP_SUMMARY) == 0 ? each : n;
        }
        assertEquals("Grace Miller", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello Sam", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's saved intent is handed to the receiver, which must start TabActivity
        // on the Messages tab.
        new NotificationBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(n.contentIntent).getSavedIntent());
        tab = start(TabActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, ((TabLayout) tab.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void lostConnectionShowsAndChatReconnects() throws Exception {
        say("10", "20", "Hello");
        MessageFragment f = messages(SAM);
        rows(f, "Chaplain", "Grace Miller");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // A null active network sends the app offline and the former network brings it back. After
        // each broadcast, the lost-connection view and the list must swap visibility.
        for (NetworkInfo state : new NetworkInfo[]{null, up}) {
            shadowOf(cm).setActiveNetworkInfo(state);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(state == null, f.getView().findViewById(R.id.connection_lose_view).isShown());
            assertEquals(state != null, f.getView().findViewById(R.id.chat_list_view).isShown());
            // Sent on both passes; after reconnecting, the row must show this text.
            SendBirdStore.sendMessage("10", "20", "Are you there?");
        }
        rows(f, "Chaplain", "Grace Miller");
        assertEquals("Are you there?", text(row(f, "Grace Miller"), R.id.last_message));
    }

    // ---- helpers

    /** Signs in and opens the app on the Messages tab. */
    private MessageFragment messages(String[] user) throws Exception {
        // Signs in, shows a new TabActivity, selects tab 1 and waits until the fragment's progress
        // view is GONE.
        signIn(user[0], user[1]);
        screen = show(TabActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
        tab = screen.get();
        ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).select();
        MessageFragment f = fragment(MessageFragment.class);
        waitFor(() -> f.getView() != null && f.getView().findViewById(R.id.internal_progress_view).getVisibility() == View.GONE);
        return f;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Idles first so pending fragment transactions have committed; returns the first fragment
        // of that type or fails naming it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private ChatFragment open(MessageFragment f, String name) {
        assertTrue(row(f, name).performClick());
        ChatFragment c = fragment(ChatFragment.class);
        // A non-empty toolbar title shows the chat has loaded.
        waitFor(() -> c.getView() != null && !text(c.getView(), R.id.toolbar_title).isEmpty());
        return c;
    }

    private SelectUserActivity selectUsers(MessageFragment f, int count) {
        click(f.getView(), R.id.fab_group_channel_list);
        // Keeps the started intent in picked so a test can answer the tab later, and starts the
        // picker with it.
        picked = shadowOf(tab).getNextStartedActivityForResult().intent;
        SelectUserActivity select = start(SelectUserActivity.class, picked);
        // Waits until the picker's adapter holds exactly count items.
        waitFor(() -> ((RecyclerView) select.findViewById(R.id.user_list)).getAdapter().getItemCount() == count);
        return select;
    }

    /** SendMessagesActivity sends the text; its spinner turns until the screen is closed, as the system does. */
    private static void write(Intent intent, String title, String text) {
        ActivityController<SendMessagesActivity> screen = show(SendMessagesActivity.class, intent);
        SendMessagesActivity send = screen.get();
        assertEquals(title, ((Toolbar) send.findViewById(R.id.toolbar)).getTitle().toString());
        ((EditText) send.findViewById(R.id.edittext_group_chat_message)).setText(text);
        assertTrue(send.findViewById(R.id.button_group_chat_send).performClick());
        // Runs one looper task at a time until the screen finishes, and fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !send.isFinishing(); ) {
            assertTrue("not sent", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Tears the screen down so it leaves no running work behind.
        screen.pause().stop().destroy();
    }

    /** Waits until the list shows these headers and names, top to bottom. */
    private void rows(MessageFragment f, String... expected) {
        try {
            waitFor(() -> Arrays.asList(expected).equals(names(f)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(f));
        }
    }

    private List<String> names(MessageFragment f) {
        List<String> names = new ArrayList<>();
        for (View row : items(f.getView().findViewById(R.id.channel_list))) {
            TextView name = row.findViewById(R.id.channel_name);
            // Channel rows use channel_name and headers use header_title; any other row must
            // itself be a TextView, such as Load more.
            name = name != null ? name : row.findViewById(R.id.header_title);
            names.add((name != null ? name : (TextView) row).getText().toString());
        }
        return names;
    }

    private View row(MessageFragment f, String name) {
        return find(f.getView().findViewById(R.id.channel_list), name);
    }

    /**
     * Returns the first laid-out row whose message_text equals text, or null if none does.
     */
    private View bubble(ChatFragment c, String text) {
        for (View row : items(c.getView().findViewById(R.id.recycler_group_chat))) {
            if (text.equals(text(row, R.id.message_text))) {
                return row;
            }
        }
        return null;
    }

    /** The rows a shown list has, in adapter order, laid out on a tall screen. */
    private static List<View> items(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        if (list.isShown()) {
            // An exact 1000 by 20000 size lays out enough rows for these lists to all exist as
            // children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
            // Children are sorted by adapter position because child order need not match it.
            rows.sort(Comparator.comparingInt(list::getChildAdapterPosition));
        }
        return rows;
    }

    /** The clickable view showing this text, or null. */
    private static View find(View view, String text) {
        // Lays a RecyclerView out first so its rows exist as children.
        if (view instanceof RecyclerView) {
            items((RecyclerView) view);
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                // A match inside a clickable parent returns that parent, so a row is returned for
                // its name; otherwise the inner match goes up unchanged.
                return found instanceof TextView && view.isClickable() ? view : found;
            }
        }
        return null;
    }

    /** Taps the button with this label on the dialog in front. */
    private static void press(String label) {
        // Fails naming the label when it is missing or its click is not handled, then idles so the
        // dialog's action runs.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue(label, button != null && button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void badge(String count) {
        // The badge is the custom view of tab 1; it must show count and be visible.
        View badge = ((TabLayout) tab.findViewById(R.id.tabs)).getTabAt(1).getCustomView();
        waitFor(() -> count.equals(text(badge, R.id.text_unread_count)));
        assertEquals(View.VISIBLE, badge.findViewById(R.id.badgeContainer).getVisibility());
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if it is missing.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** from writes to to in chat, both named as the server names them; the channel url. */
    private static String say(String from, String to, String text) {
        // Ids 10, 20 and 21 get their display names; any other id is stored with a null name.
        List<String> ids = Arrays.asList("10", "20", "21"), names = Arrays.asList("Grace Miller", "Sam Carter", "Lee Park");
        for (String id : new String[]{from, to}) {
            SendBirdStore.putUser(id, ids.contains(id) ? names.get(ids.indexOf(id)) : null, null);
        }
        return SendBirdStore.sendMessage(from, to, text);
    }

    private static GroupChannel channel(String url) {
        GroupChannel[] found = new GroupChannel[1];
        // The channel comes back in a callback, so the looper is idled before reading it; null if
        // none was returned.
        GroupChannel.getChannel(url, (channel, e) -> found[0] = channel);
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }

    private static boolean member(String url, String id) {
        for (Member m : channel(url).getMembers()) {
            if (m.getUserId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** n new users of Grace's ("Member 0".., at Harbor East Depot) who use chat; their ids. */
    private static List<String> newMembers(int n) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each new user gets email m<i>@example.com and password pw, matching the registration
            // body.
            String[] user = {"m" + i + "@example.com", "pw"};
            // Registered with chaplainId 10, companyId 1 and locationId 2, then signed up for
            // chat; the id comes from users/me.
            api("POST", "auth/register", "{\"email\":\"" + user[0] + "\",\"password\":\"pw\",\"fullName\":\"Member " + i
                    + "\",\"chaplainId\":10,\"companyId\":1,\"locationId\":2}", null);
            api("POST", "chat/register", "{}", token(user));
            ids.add(api("GET", "users/me", null, token(user)).getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** Grace is out of office from today, Daniel Reed replacing her. */
    private static void vacation() throws Exception {
        // The server takes dates as MM/dd/yyyy; the vacation runs from today to three days later,
        // with id 11 replacing id 10.
        DateTimeFormatter us = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        api("POST", "vacation", "{\"chaplainId\":10,\"startDate\":\"" + LocalDate.now().format(us) + "\",\"endDate\":\""
                + LocalDate.now().plusDays(3).format(us) + "\",\"replacingChaplainId\":11}", token(GRACE));
    }

    private static String token(String[] user) throws Exception {
        String json = "{\"email\":\"" + user[0] + "\",\"password\":\"" + user[1] + "\"}";
        // Returns the access_token from the JSON the auth endpoint answers.
        return api("POST", "auth/token", json, null).getAsJsonObject().get("access_token").getAsString();
    }

    /** A call to the stand-in server beside the app (as another user); its JSON answer or null. */
    private static JsonElement api(String method, String path, String json, String token) throws Exception {
        // Sent under "api/" on the server, with a bearer token only when one is given.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.BASE + "api/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        // A body is sent only when json is not null.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // Any status of 300 or above fails with the method, path and code.
        assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
        // The \A delimiter reads the whole body as one token; an empty body gives null.
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? JsonParser.parseString(in.next()) : null;
    }
}
