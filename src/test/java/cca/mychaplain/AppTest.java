package cca.mychaplain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sendbird.android.SendBirdStore;

import butterknife.internal.DebouncingOnClickListener;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.Token;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.XAppToken;
import standin.StandInServer;

/** Base of the tests that run the app against the stand-in server, as the phone would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServer() throws Exception {
        StandInServer.start().reset();
        // A test that ends right after a tap leaves ButterKnife's re-enabling of taps unrun.
        Field taps = DebouncingOnClickListener.class.getDeclaredField("enabled");
        taps.setAccessible(true);
        taps.set(null, true);
    }

    @After
    public void leaveNothingBehind() throws Exception {
        // A call still on its way would be answered from the next test's server and heard by its screens.
        awaitCalls();
        SendBirdStore.reset();
        // The screens of this test would hear the next test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Waits (10 s at most) until the app's server calls are answered; their callbacks wait for the looper. */
    public static void awaitCalls() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (Object api : new Object[]{ServiceGenerator.getNetworkAPI(), ServiceGenerator.getWordPressResourceServiceAPI()}) {
            InvocationHandler handler = Proxy.getInvocationHandler(api);
            for (Field field : handler.getClass().getDeclaredFields()) {
                if (field.getType() != Retrofit.class) continue;
                field.setAccessible(true);
                Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(handler)).callFactory()).dispatcher();
                while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
            }
        }
    }

    /** Runs the main looper (and lets the network threads answer) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts the app in the signed-in state: the server's token and profile, kept as LoginFragment keeps them. */
    public static User signIn(String email, String password) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        Token token = ServiceGenerator.getNetworkAPI().token(body).execute().body();
        XAppToken.getSharedAppToken().saveToken(token);
        User user = ServiceGenerator.getNetworkAPI().profile().execute().body();
        new UserRepository().save(user, null);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    /**
     * Creates and shows the activity. The server answers only once its first layout is done, as
     * a phone's first frame comes before a server's reply. (Holding the server until setup()
     * returned would never end while a loader turns: the looper idles frame after frame until a
     * reply comes.)
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return show(type, intent).get();
    }

    /** As start, with the controller (for the screen's later lifecycle, e.g. when one opened on it closes). */
    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        CountDownLatch laidOut = new CountDownLatch(1);
        holdServer(laidOut);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        controller.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(laidOut::countDown);
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        laidOut.countDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    /** Keeps the server from answering until the latch opens (60 s at most, for a loader turning before the first layout). */
    static void holdServer(CountDownLatch until) {
        StandInServer server = StandInServer.start();
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    until.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        try {
            held.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity that was started from the given one, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
