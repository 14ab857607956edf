/*
 * Exercises call history, outgoing and incoming video calls, missed-call notifications, contacts
 * and push-token registration against StandInServer and its video sessions. Calls are made
 * straight through the app's network API: as() signs in as one account and ring() calls another,
 * so the server holds the history a screen later loads. push() feeds FireBaseMessagingService the
 * message the server would send to a device. otherDevice brings a second party into a session, and
 * its VideoSession objects are kept in otherDevices so that leaveCalls disconnects them after each
 * test. Screen helpers build each started activity, hand a finished child's result back through
 * result, and wait with waitFor for changes driven by the server.
 */
package cca.mychaplain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.*;
import com.google.firebase.iid.*;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sendbird.android.SendBird;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.services.FireBaseMessagingService;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.LocationFilterActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.activities.tokbox.*;
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity;
import cca.mychaplain.ui.activities.tokbox.models.*;
import standin.StandInServer;
import standin.video.VideoSession;

/** Call history, video calls, missed calls, contacts and push messages. */
@Config(shadows = CallsTest.ShadowInstanceId.class)
public class CallsTest extends AppTest {
    /** Google Play services, which give a device its push token, are not on this phone: a fixed token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId implements InstanceIdResult {
        /**
         * Returns an already completed task that holds this shadow, so code waiting for an
         * instance id gets the fixed id and token at once.
         */
        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            return Tasks.forResult(this);
        }

        @Override
        public String getId() {
            return "device";
        }

        @Implementation
        @Override
        public String getToken() {
            // Each device in these tests reports this same push token.
            return "device-token";
        }
    }

    /**
     * Server user ids of the four accounts these tests sign in as and ring.
     */
    private static final int GRACE = 10, DANIEL = 11, SAM = 20, LEE = 21;
    /**
     * MessageType values written into the pushed body; 0, which is none of them, is used once and
     * handled as a chat message.
     */
    private static final int INCOME = 1, DECLINE_ACCEPTED = 2, DECLINE_UNACCEPTED = 3, MISSED = 4, ACCEPTED = 5;
    /**
     * Sessions opened by otherDevice, kept so that none outlives its test.
     */
    private final List<VideoSession> otherDevices = new ArrayList<>();

    @After
    public void leaveCalls() throws Exception {
        for (VideoSession s : otherDevices) s.disconnect();
    }

    @Test
    public void historyShowsCallsAndLoadsMore() throws Exception {
        as(SAM);
        // The 49 extra rings plus the three from makeCalls give 52 records; the first load is
        // expected to show 51 rows, and tapping the last row is expected to bring in the 52nd.
        for (int i = 0; i < 49; i++) ring(GRACE);
        makeCalls();
        // A pending badge count is expected to be reset to zero by opening the history.
        Pref.INSTANCE.setNotificationCount(2);
        CallHistoryActivity history = start(CallHistoryActivity.class, new Intent());
        assertEquals(0, Pref.INSTANCE.getNotificationCount());
        RecyclerView list = history.findViewById(R.id.call_history_list);
        waitFor(() -> count(list) == 51);
        // Rows come newest first: the outgoing call, the accepted incoming call, then the
        // unanswered one, each with its own direction icon.
        assertRow(list, 0, "Daniel Reed", R.drawable.ic_call_made);
        assertRow(list, 1, "Lee Park", R.drawable.ic_call_received);
        assertRow(list, 2, "Sam Carter", R.drawable.ic_call_close);
        assertImage(R.drawable.default_avatar, row(list, 2).findViewById(R.id.user_image));
        // The label is a leading space, a date of two, two and four digits, and a 12-hour time
        // ending in AM or PM.
        assertTrue(text(row(list, 0), R.id.date_label).matches(" \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));

        // Tapping the last loaded row asks for the next page.
        clickIn(row(list, 50), View.NO_ID);
        waitFor(() -> count(list) == 52);
        assertEquals("Sam Carter", name(list, 51));
    }

    @Test
    public void searchAndFilterNarrowTheHistory() throws Exception {
        makeCalls();
        CallHistoryActivity history = start(CallHistoryActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.call_history_list);
        waitFor(() -> count(list) == 3);

        click(history, R.id.search_icon);
        // The search icon swaps the toolbar for the search field.
        assertTrue(shown(history, R.id.search_view));
        assertFalse(shown(history, R.id.toolbar_view));
        ((TextView) history.findViewById(R.id.search_view)).setText("lee");
        waitFor(() -> count(list) == 1 && "Lee Park".equals(name(list, 0)));
        click(history, R.id.clear_search);
        waitFor(() -> count(list) == 3);

        // Missed only, at Harbor Main Yard: Sam's unanswered call.
        CallHistoryFilterScreen filter = openFilter(history);
        click(filter, R.id.call_type_action);
        // The type chooser is a DialogFragment found by its tag, and its missed_type view picks
        // missed calls only.
        clickIn(((DialogFragment) filter.getSupportFragmentManager().findFragmentByTag("select::type")).requireView(), R.id.missed_type);
        assertEquals("Missed only", text(filter, R.id.call_type_value));
        click(filter, R.id.location_action);
        pickLocation(filter, "Harbor Main Yard");
        assertEquals("Harbor Main Yard", text(filter, R.id.location_value));
        click(filter, R.id.done_action);
        // The filter screen finishes on Done, and its result is delivered by hand to the history
        // screen.
        result(filter, history);
        assertTrue(shown(history, R.id.filter_enabled_icon));
        // Only the unanswered call matches both the missed type and that location.
        waitFor(() -> count(list) == 1 && "Sam Carter".equals(name(list, 0)));

        // Reset, then only yesterday: nothing.
        filter = openFilter(history);
        click(filter, R.id.reset_button);
        assertEquals("All", text(filter, R.id.call_type_value));
        assertEquals("", text(filter, R.id.location_value));
        click(filter, R.id.date_action);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(1);
        // setDates walks the dialog's views and gives every DatePicker it finds the same day.
        setDates(picker.getWindow().getDecorView(), day);
        clickIn(picker.getButton(AlertDialog.BUTTON_POSITIVE), View.NO_ID);
        // The label joins day, month and year with slashes and no zero padding, because the ints
        // are concatenated as they are.
        assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(), text(filter, R.id.date_value));
        click(filter, R.id.done_action);
        result(filter, history);
        // Every call was made during this run, so a range covering only yesterday leaves the list
        // empty.
        waitFor(() -> shown(history, R.id.empty_view_title));

        // Cancelling the picker drops the range, and its label with it.
        filter = openFilter(history);
        click(filter, R.id.date_action);
        clickIn(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE), View.NO_ID);
        assertEquals("", text(filter, R.id.date_value));
        click(filter, R.id.done_action);
        result(filter, history);
        waitFor(() -> count(list) == 3);
    }

    @Test
    public void deleteAsksOffersUndoAndClearsAll() throws Exception {
        // The ids are oldest first, so calls[2] is the newest call and shows at row 0.
        int[] calls = makeCalls();
        CallHistoryActivity history = start(CallHistoryActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.call_history_list);
        waitFor(() -> count(list) == 3);

        // A swipe removes the row at once but delays the server delete; undo from the snackbar
        // within that delay restores the row, and no delete reaches the server.
        swipeAndConfirm(list, 0);
        assertEquals(2, count(list));
        clickIn(history.findViewById(R.id.snack_bar_layout), com.google.android.material.R.id.snackbar_action);
        idle(5000);
        waitFor(() -> count(list) == 3);
        assertEquals("Daniel Reed", name(list, 0));
        assertFalse(deleted(calls[2]));

        swipeAndConfirm(list, 0);
        idle(5000);
        waitFor(() -> deleted(calls[2]));
        assertFalse(deleted(calls[1]));
        assertEquals(2, count(list));

        // Clear history sits in a popup menu; confirming it is expected to delete both remaining
        // calls for this user on the server.
        click(history, R.id.menu_icon);
        clickIn(history.getPopupWindow().getContentView(), R.id.clear_history);
        yes();
        waitFor(() -> shown(history, R.id.empty_view_title));
        assertTrue(deleted(calls[0]) && deleted(calls[1]));
    }

    @Test
    public void placeVideoCallFromHistory() throws Exception {
        makeCalls();
        CallHistoryActivity history = start(CallHistoryActivity.class, new Intent());
        RecyclerView list = history.findViewById(R.id.call_history_list);
        waitFor(() -> count(list) == 3);
        // Tapping a row asks for confirmation before calling that row's other party.
        clickIn(row(list, 1), View.NO_ID);
        yes();
        VideoCallActivity call = next(history, VideoCallActivity.class);
        assertEquals("Lee Park", text(call, R.id.full_name));
        // The call id comes with the server's reply, after the call screen has opened.
        waitFor(() -> call.getCallIdGet() != null);
        int id = call.getCallIdGet();
        assertEquals("ringing", state(id));
        assertEquals(LEE, StandInServer.start().callRecord(id).get("receiverId").getAsInt());

        // Lee accepts: the server, Lee's device in the session, the push to this one.
        as(LEE);
        // Accepting is done as LEE through the API; signing back in as GRACE restores the caller's
        // token for the app's later requests.
        accept(id);
        as(GRACE);
        View[] lee = otherDevice(id, LEE);
        // The ACCEPTED push tells GRACE's screen to connect, after which it receives LEE's stream
        // while LEE's device receives GRACE's.
        push(ACCEPTED, id, GRACE);
        FrameLayout remote = call.findViewById(R.id.remote_video_view);
        waitFor(() -> remote.getChildCount() == 1 && lee[0] != null);
        // Each stream view is labelled with the token that published it, token-<call>-<user>, so
        // each side is checked to receive the other side's stream.
        assertEquals("stream of token-" + id + "-" + LEE, remote.getChildAt(0).getContentDescription());
        assertEquals("stream of token-" + id + "-" + GRACE, lee[0].getContentDescription());
        // Ending the call sets the server state to ended and closes the screen.
        click(call, R.id.end_call_button);
        waitFor(() -> "ended".equals(state(id)));
        assertTrue(call.isFinishing());

        // Another call, which Lee declines before answering.
        clickIn(row(list, 1), View.NO_ID);
        yes();
        VideoCallActivity declined = next(history, VideoCallActivity.class);
        waitFor(() -> declined.getCallIdGet() != null);
        // A decline before the call is answered shows a toast and closes the calling screen.
        push(DECLINE_UNACCEPTED, declined.getCallIdGet(), GRACE);
        assertEquals("Call declined", ShadowToast.getTextOfLatestToast());
        assertTrue(declined.isFinishing());
    }

    @Test
    public void receiveVideoCall() throws Exception {
        as(GRACE);
        // Three calls from GRACE to LEE, one for each case below; afterwards the test acts as LEE.
        int first = ring(LEE), second = ring(LEE), third = ring(LEE);
        as(LEE);

        // App not open: through TabActivity; accept joins the session.
        push(INCOME, first, LEE);
        // With no running task set, the incoming push starts TabActivity, which then starts the
        // call screen.
        VideoCallActivity incoming = next(started(TabActivity.class), VideoCallActivity.class);
        assertEquals("Grace Miller", text(incoming, R.id.full_name));
        View[] grace = otherDevice(first, GRACE);
        click(incoming, R.id.accept_button);
        FrameLayout remote = incoming.findViewById(R.id.remote_video_view);
        waitFor(() -> remote.getChildCount() == 1 && grace[0] != null);
        assertEquals("accepted", state(first));
        assertEquals("stream of token-" + first + "-" + GRACE, remote.getChildAt(0).getContentDescription());
        // A decline after acceptance also closes the call screen.
        push(DECLINE_ACCEPTED, first, LEE);
        assertTrue(incoming.isFinishing());

        // App open: straight to the call screen; decline.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context(), TabActivity.class);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push(INCOME, second, LEE);
        VideoCallActivity ringing = started(VideoCallActivity.class);
        click(ringing, R.id.decline_button);
        waitFor(() -> "declined".equals(state(second)));
        assertTrue(ringing.isFinishing());

        // The caller hangs up first.
        push(INCOME, third, LEE);
        VideoCallActivity hungUp = started(VideoCallActivity.class);
        // The caller hanging up arrives as DECLINE_UNACCEPTED and closes the ringing screen.
        push(DECLINE_UNACCEPTED, third, LEE);
        assertTrue(hungUp.isFinishing());
    }

    @Test
    public void missedCallPushCountsNotifiesAndOpensMore() throws Exception {
        as(SAM);
        TabActivity tab = start(TabActivity.class, new Intent());
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each MISSED push raises the stored count and rewrites one notification, whose text
        // changes from the singular form to the plural form at two.
        push(MISSED, 0, SAM);
        assertEquals(1, Pref.INSTANCE.getNotificationCount());
        assertEquals("You have missed 1 call", missedText(notifications));
        assertEquals("1", text(tab, R.id.notification_caunter_value));
        push(MISSED, 0, SAM);
        assertEquals("You have 2 missed calls", missedText(notifications));
        assertEquals("2", text(tab, R.id.notification_caunter_value));

        // A classic message is a chat notification, not a call.
        push(0, 0, SAM);
        assertEquals(2, Pref.INSTANCE.getNotificationCount());
        assertNotNull(shadowOf(notifications).getNotification("NOTIFICATION_GROUP_SENDBIRD", -2000));

        // Sending the missed-call notification's intent is expected to open TabActivity on page
        // index 4.
        shadowOf(notifications).getNotification("NOTIFICATION_GROUP_TOKBOX", -4000).contentIntent.send();
        idle();
        assertEquals(4, ((ViewPager2) started(TabActivity.class).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void contactsGroupSearchFilterAndCall() throws Exception {
        as(GRACE);
        start(TabActivity.class, new Intent());
        ContactActivity contacts = start(ContactActivity.class, new Intent());
        RecyclerView list = contacts.findViewById(R.id.contact_list);
        // The signed-in GRACE account sees two contacts, each row labelled with its initial as a
        // section letter.
        waitFor(() -> count(list) == 2);
        assertEquals("L", text(row(list, 0), R.id.letter_text_view));
        assertEquals("Sam Carter", name(list, 1));
        assertEquals("S", text(row(list, 1), R.id.letter_text_view));

        click(contacts, R.id.search_icon);
        ((TextView) contacts.findViewById(R.id.search_view)).setText("sam");
        waitFor(() -> count(list) == 1 && "Sam Carter".equals(name(list, 0)));
        click(contacts, R.id.clear_search);
        waitFor(() -> count(list) == 2);

        // The filter icon opens the location picker, and the chosen location narrows the list to
        // the contacts there.
        click(contacts, R.id.filter_icon);
        pickLocation(contacts, "Harbor East Depot");
        waitFor(() -> count(list) == 1 && "Lee Park".equals(name(list, 0)));
        assertTrue(shown(contacts, R.id.filter_enabled_icon));

        // Tapping Lee rings Lee; with no answer the missed call is reported and the screen closes.
        clickIn(row(list, 0), R.id.parent_item_view);
        VideoCallActivity call = next(contacts, VideoCallActivity.class);
        assertEquals("Lee Park", text(call, R.id.full_name));
        waitFor(() -> call.getCallIdGet() != null);
        int id = call.getCallIdGet();
        assertEquals("ringing", state(id));
        // Moving the clock on by 31 seconds with no answer is expected to get the call marked
        // missed on the server.
        idle(31000);
        waitFor(() -> "missed".equals(state(id)));
        assertEquals("No answer", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void newPushTokenGoesToChatThenServer() throws Exception {
        as(SAM);
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        // Without a chat connection the new token is not stored on the server, and a toast says a
        // connection is needed.
        service.onNewToken("fcm-1");
        idle();
        assertEquals("Connection required to register push token.", ShadowToast.getTextOfLatestToast());
        assertFalse(StandInServer.start().userRecord(SAM).has("firebaseToken"));

        // Once chat is connected, the next token reaches the server record.
        SendBird.connect(String.valueOf(SAM), (user, e) -> { });
        idle();
        service.onNewToken("fcm-2");
        waitFor(() -> StandInServer.start().userRecord(SAM).has("firebaseToken"));
        assertEquals("fcm-2", StandInServer.start().userRecord(SAM).get("firebaseToken").getAsString());
    }

    // ---- helpers

    private static void as(int user) throws Exception {
        // Maps each id to its account; any id other than the first three signs in as LEE.
        String name = user == GRACE ? "chaplain" : user == DANIEL ? "daniel" : user == SAM ? "member" : "lee";
        // LEE's password does not follow the name-plus-123 pattern of the other accounts.
        signIn(name + "@example.com", user == LEE ? "lee12345" : name + "123");
    }

    /** Grace's calls, oldest first: Sam's unanswered, Lee's accepted, hers to Daniel accepted. Signed in as Grace. */
    private static int[] makeCalls() throws Exception {
        // Each ring is made while the caller is signed in, and each accept while the receiver is,
        // so the first call stays unanswered and the other two end up accepted.
        as(SAM);
        int missed = ring(GRACE);
        as(LEE);
        int in = ring(GRACE);
        as(GRACE);
        accept(in);
        int out = ring(DANIEL);
        as(DANIEL);
        accept(out);
        as(GRACE);
        return new int[]{missed, in, out};
    }

    private static int ring(int receiverId) throws Exception {
        // The request names only the receiver; the caller is whoever is signed in, as makeCalls
        // relies on.
        return ServiceGenerator.getNetworkAPI().startCall(new VideoCallRequest(null, receiverId, null, null)).execute().body().getCallId();
    }

    private static void accept(int callId) throws Exception {
        StartCallRequest body = new StartCallRequest();
        body.setCallId(callId);
        assertTrue(ServiceGenerator.getNetworkAPI().acceptCall(body).execute().isSuccessful());
    }

    private static String state(int callId) {
        return StandInServer.start().callRecord(callId).get("state").getAsString();
    }

    private static boolean deleted(int callId) {
        JsonObject call = StandInServer.start().callRecord(callId);
        return call.has("deletedBy") && call.getAsJsonArray("deletedBy").contains(new JsonPrimitive(GRACE));
    }

    /** The server's call message (Grace calls Lee) as pushed to the device of me. */
    private static void push(int type, int callId, int me) {
        // The body is always GRACE calling LEE; only the type, the call id and the receiving user
        // change, and the session token ends with me, as the tokens in otherDevice do.
        String body = String.format(Locale.US, "{\"Id\":%d,\"CallerId\":%d,\"FullName\":\"Grace Miller\",\"Image\":\"img/grace.png\","
                + "\"MessageType\":%d,\"CallId\":%d,\"tokenBoxConfiguration\":{\"apiKey\":1,\"sessionId\":\"session-%d\","
                + "\"token\":\"token-%d-%d\"}}", LEE, GRACE, type, callId, callId, callId, me);
        // A fresh service instance handles each message, and idling afterwards runs whatever it
        // posted to the main looper.
        Robolectric.setupService(FireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("server@fcm.googleapis.com").addData("body", body).build());
        idle();
    }

    /** The other party's device in the call's video session; [0] becomes the stream it receives. */
    private View[] otherDevice(int callId, int user) {
        View[] received = new View[1];
        // The session name session-<call> matches the one push() sends, so both devices join the
        // same session.
        VideoSession session = new VideoSession(context(), "session-" + callId);
        session.setListener(new VideoSession.Listener() {
            @Override
            public void onConnected(VideoSession s) {
                // Publishing on connect sends this device's stream to the app's call screen.
                s.publish();
            }

            @Override
            public void onStreamReceived(VideoSession s, View remoteView) {
                received[0] = remoteView;
            }
        });
        session.connect("token-" + callId + "-" + user);
        otherDevices.add(session);
        idle();
        return received;
    }

    private static String missedText(NotificationManager notifications) {
        return shadowOf(notifications).getNotification("NOTIFICATION_GROUP_TOKBOX", -4000).extras.getString(Notification.EXTRA_TEXT);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Unlike next, this reads only activities started from the application context, which is where
     * these tests expect pushes and notification intents to start theirs.
     */
    private static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the finished child's result to the activity that started it. */
    private static void result(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own starting intent is passed as the request, so Robolectric can pair the
        // result with the parent's pending request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static CallHistoryFilterScreen openFilter(CallHistoryActivity history) {
        click(history, R.id.filter_icon);
        return next(history, CallHistoryFilterScreen.class);
    }

    /** On the location filter that from opened: picks the location and goes back. */
    private static void pickLocation(Activity from, String location) {
        LocationFilterActivity locations = next(from, LocationFilterActivity.class);
        RecyclerView places = locations.findViewById(R.id.location_list);
        // Four rows are expected; the name search starts at row 1, so row 0 is never matched, and
        // it runs until a row's name equals location.
        waitFor(() -> count(places) == 4);
        int i = 1;
        while (!location.equals(text(row(places, i), R.id.location_name))) i++;
        clickIn(row(places, i), R.id.parent_view);
        // Leaving through back is expected to finish the picker with the chosen location as its
        // result.
        locations.onBackPressed();
        result(locations, from);
    }

    /** Clicks the view with the id inside root (root itself for NO_ID). */
    private static void clickIn(View root, int id) {
        View view = id == View.NO_ID ? root : root.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    /** Yes in the latest confirmation (these dialogs have it on the cancel button). */
    private static void yes() {
        TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button);
        assertEquals("Yes", yes.getText().toString());
        clickIn(yes, View.NO_ID);
    }

    /** Swipes the row through the list's own swipe handler and confirms. */
    private static void swipeAndConfirm(RecyclerView list, int position) throws Exception {
        // Fetching the row first scrolls it into view, so findViewHolderForAdapterPosition below
        // finds a holder.
        row(list, position);
        // ItemTouchHelper keeps its callback in a private field; reading it lets the test call
        // onSwiped directly instead of simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        idle();
        yes();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int count(RecyclerView list) {
        // A hidden list, or one with no adapter, counts as empty, so a list replaced by the empty
        // view reads 0.
        return list.getVisibility() != View.VISIBLE || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // 100 ms of looper time lets the scroll lay out the row before its holder is looked up.
        idle(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.full_name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertRow(RecyclerView list, int position, String name, int directionIcon) {
        assertEquals(name, name(list, position));
        assertImage(directionIcon, row(list, position).findViewById(R.id.call_type));
    }

    private static void assertImage(int drawable, ImageView view) {
        // Comparing constant states matches two drawables loaded from the same resource even
        // though they are separate objects.
        assertEquals(ContextCompat.getDrawable(context(), drawable).getConstantState(), view.getDrawable().getConstantState());
    }

    private static void setDates(View view, LocalDate day) {
        // DatePicker months start at zero, hence the minus one.
        if (view instanceof DatePicker) ((DatePicker) view).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            setDates(((ViewGroup) view).getChildAt(i), day);
        }
    }
}
