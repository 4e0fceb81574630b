/*
 * Exercises the dashboard that MainActivity opens on. It fills the overview tiles and a
 * recent-activity feed of consignment cards five at a time, and fetches the next five when the
 * scroll view reaches its end. Tapping a tile swaps in an order list filtered to that tile.
 * Pull-to-refresh reloads the data, must reuse the existing Volley dispatcher threads, and shows
 * an error text when the server is stopped.
 */
package bd.com.tiktok.merchant.fragments;

import static bd.com.tiktok.merchant.StandIn.pullToRefresh;
import static bd.com.tiktok.merchant.StandIn.scrollToBottom;
import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.texts;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import bd.com.tiktok.merchant.MainActivity;
import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.StandIn;

import com.android.volley.NetworkDispatcher;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void showsTotalsAndTheFeedAndLoadsMoreOnScroll() throws Exception {
        MainActivity main = StandIn.startMain();
        View feed = main.findViewById(R.id.activity_feed);
        // The feed loads asynchronously, so each test waits for its first five cards before
        // reading tiles or the title.
        waitUntil(() -> texts(feed, R.id.consignment_uid).size() == 5);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle());
        assertEquals("1159", text(main, R.id.overview_total_shipping_cost));
        assertEquals("10", text(main, R.id.overview_delivered_parcels));
        assertEquals("4290", text(main, R.id.overview_uninvoiced_amount));
        assertEquals("3090", text(main, R.id.overview_unsettled_amount));
        assertEquals("Recent Activity", text(main, R.id.activity_feed_text));
        // The most recent first, each card with its date.
        assertEquals(Arrays.asList("0117", "0116", "0115", "0114", "0113"), texts(feed, R.id.consignment_uid));
        assertEquals("2026-12-16", texts(feed, R.id.consignment_date).get(0));
        assertEquals("picked up", texts(feed, R.id.consignment_status).get(2));

        // Reaching the bottom of the scroll view requests the next page.
        scrollToBottom((NestedScrollView) main.findViewById(R.id.dashboard_nested_scrollview));
        waitUntil(() -> texts(feed, R.id.consignment_uid).size() == 10);
        // The appended five keep the order the server sent them in and are not merged into the
        // first five's order.
        assertEquals(Arrays.asList("0117", "0116", "0115", "0114", "0113", "0110", "0109", "0112", "0108", "0111"),
                texts(feed, R.id.consignment_uid));
    }

    @Test
    public void aTileOpensItsFilteredOrderList() throws Exception {
        MainActivity main = StandIn.startMain();
        waitUntil(() -> text(main, R.id.overview_pending_parcels).length() > 0);
        main.findViewById(R.id.overview_pending_parcels_wrap).performClick();
        // The tile's wrapper takes the click; the list fragment appears before its rows do, so
        // both its presence and its five rows are awaited.
        waitUntil(() -> main.findViewById(R.id.listview_items) != null
                && texts(main.findViewById(R.id.listview_items), R.id.consignment_uid).size() == 5);
        assertEquals("Pending Parcels", main.getSupportActionBar().getTitle());
        // The pending list holds parcels in the requested, picked up, on store and in transit
        // states, in the server's order.
        assertEquals(Arrays.asList("requested", "requested", "picked up", "on store", "in transit"),
                texts(main.findViewById(R.id.listview_items), R.id.consignment_status));
    }

    private static long volleyThreads() {
        // Counts live NetworkDispatcher threads in the whole JVM; Volley starts these when a
        // request queue starts, so a refresh that started a new queue would raise the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void refreshesStartNoThreadsAndAFailedOneSaysSo() throws Exception {
        MainActivity main = StandIn.startMain();
        waitUntil(() -> texts(main.findViewById(R.id.activity_feed), R.id.consignment_uid).size() == 5);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        long threads = volleyThreads();
        pullToRefresh(swipe);
        pullToRefresh(swipe);
        // Two refreshes in a row must leave the thread count where it was before them.
        assertEquals(threads, volleyThreads());

        standIn.stop();
        pullToRefresh(swipe);
        // With the server stopped, the refresh fails and the error replaces the feed's heading
        // text.
        assertEquals("Oops. Something went wrong. Please try again after a few minutes.", text(main, R.id.activity_feed_text));
    }
}
