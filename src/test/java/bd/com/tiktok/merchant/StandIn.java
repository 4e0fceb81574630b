package bd.com.tiktok.merchant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.common.SessionManager;

import com.android.volley.RequestQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the merchant API stand-in (stubs/merchant_api.py) on api_base's port for one test, with
 * its data fresh, and the helpers that the screen tests share.
 */
public class StandIn extends ExternalResource {
    public static final String USERNAME = "merchant@example.com";
    public static final String PASSWORD = "secret123";

    private Process process;

    public static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base);
    }

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder("python3", "stubs/merchant_api.py",
                "--port", "" + URI.create(base()).getPort())
                .redirectError(new File("/dev/null")).start();
        // The stand-in prints one line once it listens.
        if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() == null) {
            fail("the stand-in did not start");
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        after();
    }

    /** Sends a request to the stand-in as the signed-in merchant, or with no token when there is none. */
    public static JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setRequestMethod(method);
        String token = session().getAccessToken();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        StringBuilder body = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                body.append(line);
            }
        }
        return new JSONObject(body.toString());
    }

    public static SessionManager session() {
        return ((TiktokMerchantApplication) RuntimeEnvironment.getApplication()).getSessionManager();
    }

    /** Signs in at the stand-in and hands its answer to the app's session, as the sign-in screen does. */
    public static void signIn() throws Exception {
        session().authFromJSON(call("POST", "/merchants/login", "username=" + USERNAME + "&password=" + PASSWORD));
    }

    /** A signed-in merchant's launcher activity, showing the dashboard. */
    public static MainActivity startMain() throws Exception {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The details screen that a tapped card or row started from this activity. */
    public static AppCompatActivity details(Activity from) {
        return Robolectric.buildActivity(SingleViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Taps a navigation drawer item. */
    public static void navigate(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a history list from the drawer and waits for its first page, five rows of rowId. */
    public static RecyclerView firstPage(MainActivity main, int itemId, int rowId) throws InterruptedException {
        navigate(main, itemId);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.listview_items);
        waitUntil(() -> texts(list, rowId).size() == 5);
        return list;
    }

    /** Counts, from now on, the app's requests to this path that have been answered and handed on. */
    public static AtomicInteger answers(String path) {
        AtomicInteger count = new AtomicInteger();
        ((TiktokMerchantApplication) RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> {
                    if (request.getUrl().contains(path)) {
                        count.incrementAndGet();
                    }
                });
        return count;
    }

    /**
     * Takes these steps while the app's queue holds the requests that they make, as on a slow
     * network, then waits for the answer to the one to this path.
     */
    public static void beforeTheAnswer(String path, Runnable steps) throws InterruptedException {
        AtomicInteger answered = answers(path);
        RequestQueue queue = ((TiktokMerchantApplication) RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        steps.run();
        queue.start();
        waitUntil(() -> answered.get() == 1);
    }

    /** Opens these details again and leaves them before their answer comes. */
    public static void leaveBeforeTheAnswer(Intent details, String path) throws InterruptedException {
        beforeTheAnswer(path, () -> Robolectric.buildActivity(SingleViewActivity.class, details).setup().pause().stop().destroy());
    }

    public static void scrollToBottom(NestedScrollView view) {
        view.scrollTo(0, view.getChildAt(0).getHeight());
    }

    /**
     * A pull to refresh, waited out until the screen stops its spinner. The layout calls its
     * listener once the spinner has settled, an animation that runs only where views are drawn, so
     * here it is called directly.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException, InterruptedException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the TextViews with this id under the view, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
