/*
 * Exercises Order History and order details. The history appends five consignments each time it is
 * scrolled to the bottom. A failed refresh empties it and shows an error text. A card tapped in
 * the dashboard feed opens a details activity that shows the consignment and then loads its
 * delivery events.
 */
package bd.com.tiktok.merchant.fragments.orders;

import static bd.com.tiktok.merchant.StandIn.pullToRefresh;
import static bd.com.tiktok.merchant.StandIn.scrollToBottom;
import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.texts;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bd.com.tiktok.merchant.MainActivity;
import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.StandIn;
import bd.com.tiktok.merchant.common.DateFormat;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void historyPagesOnScrollAndShowsAnErrorWhenARefreshFails() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView list = StandIn.firstPage(main, R.id.nav_orders, R.id.consignment_uid);
        assertEquals("Order History", main.getSupportActionBar().getTitle());

        NestedScrollView scroll = (NestedScrollView) main.findViewById(R.id.listview_nested_scrollview);
        scrollToBottom(scroll);
        waitUntil(() -> texts(list, R.id.consignment_uid).size() == 10);
        scrollToBottom(scroll);
        // Three pages of five make fifteen rows.
        waitUntil(() -> texts(list, R.id.consignment_uid).size() == 15);
        // Putting the ids in a set still leaves fifteen, so no page was appended twice.
        assertEquals(15, new HashSet<>(texts(list, R.id.consignment_uid)).size());

        standIn.stop();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.listview_swipeRefreshLayout);
        pullToRefresh(swipe);
        waitUntil(() -> text(main, R.id.listview_items_text).startsWith("Oops."));
        // A failed refresh clears the rows already shown.
        assertEquals(0, texts(list, R.id.consignment_uid).size());
        // The refresh spinner stops rather than being left running.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough to lay out every row
    public void aCardOpensTheOrdersDetailsAndEventsWhichMayBeLeftBeforeTheyLoad() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.activity_feed);
        waitUntil(() -> texts(feed, R.id.consignment_uid).contains("0114"));
        // The card is found by its id rather than by a fixed position, so the click lands on that
        // order whatever the feed's order.
        feed.getChildAt(texts(feed, R.id.consignment_uid).indexOf("0114")).performClick();

        AppCompatActivity details = StandIn.details(main);
        // Details load after the activity opens, so the first field is awaited before any text is
        // read.
        waitUntil(() -> text(details, R.id.consignment_uid).length() > 0);
        assertEquals("Order Details", details.getSupportActionBar().getTitle());
        assertEquals("TT26120114", text(details, R.id.consignment_uid));
        assertEquals("Karima Begum", text(details, R.id.consignment_customer_name));
        // The customer's phone numbers are joined into one line with a comma.
        assertEquals("01811000002, 01911000012", text(details, R.id.consignment_customer_phone));
        assertEquals("Flat 3B, Banani DOHS, Dhaka", text(details, R.id.consignment_customer_address));
        assertEquals("Backpack", text(details, R.id.consignment_package_description));
        // The details screen shows status and payment status upper-cased with spaces, while the
        // feed shows the status in lower case.
        assertEquals("ON STORE", text(details, R.id.consignment_status));
        assertEquals("1 kg", text(details, R.id.consignment_weight));
        assertEquals("UNINVOICED", text(details, R.id.consignment_payment_status));

        View events = details.findViewById(R.id.consignment_events);
        waitUntil(() -> texts(events, R.id.event_title).size() == 4);
        assertEquals("Delivery Events History", text(details, R.id.consignment_events_text));
        // Event titles keep the raw status names with underscores, oldest first.
        assertEquals(Arrays.asList("draft", "requested", "picked_up", "on_store"), texts(events, R.id.event_title));
        // The expected dates go through the same formatTime as the app, so they follow the current
        // clock instead of being fixed text.
        assertEquals(DateFormat.formatTime("2026-12-10 19:31:00"), texts(events, R.id.event_date).get(0));
        assertEquals(DateFormat.formatTime("2026-12-13 13:31:00"), texts(events, R.id.event_date).get(3));

        // Covers leaving the details screen, opened again from the same intent, before the
        // consignments path answers.
        StandIn.leaveBeforeTheAnswer(details.getIntent(), "/merchants/consignments/");
    }
}
