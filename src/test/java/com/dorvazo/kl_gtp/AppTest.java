package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_utils.AuthUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh stand-in server on api.example:8070 (the hosts file maps it to this machine). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SELLER = "seller@example.com", BUYER = "buyer@example.com";
    protected StandInServer server;
    private static Set<Thread> earlier;

    @Before
    public void startServer() {
        earlier = Thread.getAllStackTraces().keySet();
        server = StandInServer.start(8070);
        TokenUtils.token = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on for delayed posts, frames and animations, until the
     * condition holds: the app's network answers arrive from other threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no thread that this test started runs the app's code: a worker thread ends once its answer has come. */
    protected static void noWorkerLeft() {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !earlier.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.dorvazo."))));
    }

    /** Pulls down (or up, for more) once the layout is idle; the answer, failed or not, ends it and leaves it idle. */
    protected static void ends(RefreshLayout layout, boolean more) {
        boolean[] started = {false};
        layout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                started[0] |= newState == (more ? RefreshState.Loading : RefreshState.Refreshing);
            }
        });
        waitFor(() -> layout.getState() == RefreshState.None && (more ? layout.autoLoadMore() : layout.autoRefresh()));
        waitFor(() -> started[0] && layout.getState() == RefreshState.None);
    }

    /** Waits for the next toast and returns its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Waits until the activity starts another and returns that intent. */
    protected static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds the activity that the given one started, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity past the first start, showing the given bottom tab. */
    protected static ActivityController<MainActivity> tab(int item) {
        AuthUtils.saveAuth("yes", RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    protected static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in on the server and stores the token as the app does after its login screen. */
    protected static String login(String email) {
        String token = call("/gtp/user/login", null, "loginAccount", email, "loginPassword", email.startsWith("seller") ? "seller123" : "buyer123")
                .get("data").getAsString();
        TokenUtils.saveToken(token, RuntimeEnvironment.getApplication());
        TokenUtils.token = token;
        return token;
    }

    /** A direct request to the server, for what the app's calls left there. */
    protected static JsonObject call(String path, String token, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://api.example:8070" + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
