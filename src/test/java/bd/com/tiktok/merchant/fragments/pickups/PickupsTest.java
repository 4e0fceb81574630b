/*
 * Exercises Pickup History and pickup details. The history shows five pickups per page and appends
 * the rest when scrolled to the bottom. Pull-to-refresh starts over from the first page, and a
 * failed refresh shows an error text. A tapped row opens a details activity that shows the pickup
 * with its ambassador and then loads its consignments.
 */
package bd.com.tiktok.merchant.fragments.pickups;

import static bd.com.tiktok.merchant.StandIn.pullToRefresh;
import static bd.com.tiktok.merchant.StandIn.scrollToBottom;
import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.texts;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import bd.com.tiktok.merchant.MainActivity;
import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.StandIn;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PickupsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void historyShowsBothPagesOnceAndStartsOverOnRefreshOrSaysItFailed() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView list = StandIn.firstPage(main, R.id.nav_pickups, R.id.pickup_uid);
        NestedScrollView scroll = (NestedScrollView) main.findViewById(R.id.listview_nested_scrollview);
        assertEquals("Pickup History", main.getSupportActionBar().getTitle());
        // The floating button stays visible here; NewPickupTest uses it from this screen to open
        // the pickup form on its own.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        scrollToBottom(scroll);
        waitUntil(() -> texts(list, R.id.pickup_uid).size() == 7);
        // The second page adds the last two pickups, seven in all, in ascending order with none
        // repeated.
        assertEquals(Arrays.asList("0001", "0002", "0003", "0004", "0005", "0006", "0007"), texts(list, R.id.pickup_uid));

        scroll.scrollTo(0, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.listview_swipeRefreshLayout);
        pullToRefresh(swipe);
        // Refreshing drops the appended page and shows only the first five again.
        waitUntil(() -> texts(list, R.id.pickup_uid).size() == 5);
        scrollToBottom(scroll);
        waitUntil(() -> texts(list, R.id.pickup_uid).size() == 7);
        // Scrolling down again fetches page two afresh and gives the same seven without
        // duplicates.
        assertEquals(Arrays.asList("0001", "0002", "0003", "0004", "0005", "0006", "0007"), texts(list, R.id.pickup_uid));

        standIn.stop();
        pullToRefresh(swipe);
        // After the server stops, a refresh shows the error in the list's text.
        assertEquals("Oops. Something went wrong. Please try again after a few minutes.", text(main, R.id.listview_items_text));
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough to lay out every row
    public void aRowOpensThePickupWithItsAmbassadorAndConsignmentsWhichMayBeLeftBeforeTheyLoad() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView list = StandIn.firstPage(main, R.id.nav_pickups, R.id.pickup_uid);
        // Tapping the first row opens that pickup's details.
        list.getChildAt(0).performClick();

        AppCompatActivity details = StandIn.details(main);
        View consignments = details.findViewById(R.id.pickup_consignments);
        // The consignments arrive after the pickup fields, so the three rows are awaited before
        // any check.
        waitUntil(() -> texts(consignments, R.id.consignment_uid).size() == 3);
        assertEquals("Pickup Details", details.getSupportActionBar().getTitle());
        assertEquals("PU26120003", text(details, R.id.pickup_uid));
        assertEquals("3", text(details, R.id.pickup_quantity));
        assertEquals("2026-12-04", text(details, R.id.pickup_date));
        // The ambassador assigned to the pickup is shown by name.
        assertEquals("Jamal Hossain", text(details, R.id.pickup_ambassador));
        assertEquals("Consignments included in this pickup", text(details, R.id.pickup_consignment_text));
        assertEquals(Arrays.asList("0107", "0108", "0109"), texts(consignments, R.id.consignment_uid));

        // Covers leaving the details screen, opened again from the same intent, before the pickups
        // path answers.
        StandIn.leaveBeforeTheAnswer(details.getIntent(), "/merchants/pickups/");
    }
}
