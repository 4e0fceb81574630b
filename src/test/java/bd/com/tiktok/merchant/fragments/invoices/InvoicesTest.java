/*
 * Exercises the invoice screens. Invoice History appends the next page of payments when scrolled
 * to the bottom, and shows an error text when a refresh fails. Tapping a row opens a details
 * activity that shows the payment and then loads its consignments.
 */
package bd.com.tiktok.merchant.fragments.invoices;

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
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void historyShowsEveryPaymentOfBothPagesOnceAndAFailedRefreshSaysSo() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView list = StandIn.firstPage(main, R.id.nav_invoices, R.id.payment_transaction_id);
        assertEquals("Invoice History", main.getSupportActionBar().getTitle());

        scrollToBottom((NestedScrollView) main.findViewById(R.id.listview_nested_scrollview));
        // The second page brings the list to six payments, each shown once.
        waitUntil(() -> texts(list, R.id.payment_transaction_id).size() == 6);
        // The dates across both pages run in ascending order.
        assertEquals(Arrays.asList("2026-12-03", "2026-12-05", "2026-12-07", "2026-12-09", "2026-12-11", "2026-12-13"),
                texts(list, R.id.invoice_date));

        standIn.stop();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.listview_swipeRefreshLayout);
        pullToRefresh(swipe);
        // After the server stops, the refresh fails and the list's text shows the error message.
        assertEquals("Oops. Something went wrong. Please try again after a few minutes.", text(main, R.id.listview_items_text));
    }

    @Test
    public void aRowOpensThePaymentAndItsConsignmentsWhichMayBeLeftBeforeTheyLoad() throws Exception {
        MainActivity main = StandIn.startMain();
        RecyclerView list = StandIn.firstPage(main, R.id.nav_invoices, R.id.invoice_date);
        // Tapping the first row opens that payment's details in another activity.
        list.getChildAt(0).performClick();

        AppCompatActivity details = StandIn.details(main);
        View consignments = details.findViewById(R.id.payment_consignments);
        // The consignments load separately, so the single row is awaited before any field is read.
        waitUntil(() -> texts(consignments, R.id.consignment_uid).size() == 1);
        assertEquals("Invoice Details", details.getSupportActionBar().getTitle());
        // The title is built from the word Payment and the payment's id.
        assertEquals("Payment: 1108", text(details, R.id.payment_title));
        assertEquals("Bank transfer", text(details, R.id.payment_method));
        assertEquals("DBBL A/C 1234567, TrxID 8X31348", text(details, R.id.payment_transaction_id));
        assertEquals("2026-12-05", text(details, R.id.invoice_date));
        assertEquals("Consignments under this payment", text(details, R.id.payment_consignment_text));
        assertEquals(Collections.singletonList("0103"), texts(consignments, R.id.consignment_uid));

        // Reopens the same details intent and leaves it before the answer for the payments path
        // arrives.
        StandIn.leaveBeforeTheAnswer(details.getIntent(), "/merchants/payments/");
    }
}
