/*
 * Exercises the new-pickup flow behind the floating action button. From the dashboard the button
 * first lists draft consignments to choose from, then moves a GeneralFragment pager to a form
 * taking address, quantity and date. From pickup history the button opens the form alone. After
 * each submission the test reads the newest stored pickup through StandIn.call, and further cases
 * cover an emptied selection, drafts removed elsewhere, and addresses that failed to load.
 */
package bd.com.tiktok.merchant.fragments.deliveries;

import static bd.com.tiktok.merchant.StandIn.call;
import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.texts;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import bd.com.tiktok.merchant.MainActivity;
import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.StandIn;
import bd.com.tiktok.merchant.fragments.DashboardFragment;
import bd.com.tiktok.merchant.fragments.pickups.PickupsListViewFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPickupTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static Spinner addressesLoaded(View form) throws InterruptedException {
        Spinner address = (Spinner) form.findViewById(R.id.prg_address);
        // The address spinner fills asynchronously; the form is usable only once both addresses
        // are in its adapter.
        waitUntil(() -> address.getAdapter() != null && address.getAdapter().getCount() == 2);
        return address;
    }

    /** Opens the date picker from the form and takes its date, today. */
    private static void pickDate(View form, FragmentManager dialogs) throws InterruptedException {
        // The picker is tagged pickup_date in the given manager. That is GeneralFragment's child
        // manager in the pager, and the activity's manager when the form stands alone. The done
        // button accepts the date the picker already shows.
        form.findViewById(R.id.prg_date).performClick();
        waitUntil(() -> dialogs.findFragmentByTag("pickup_date") != null);
        ((DialogFragment) dialogs.findFragmentByTag("pickup_date")).getDialog()
                .findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
    }

    private static JSONObject newestPickup() throws Exception {
        // Takes the first entry of the pickup list as the newest, then fetches its details for
        // address, quantity and consignments.
        String uid = call("GET", "/merchants/pickups", null).getJSONArray("pickups").getJSONObject(0).getString("uid");
        return call("GET", "/merchants/pickups/" + uid, null).getJSONObject("pickup");
    }

    @Test
    public void checkedDraftsBecomeARequestedPickup() throws Exception {
        MainActivity main = StandIn.startMain();
        main.findViewById(R.id.fab).performClick();
        // On the dashboard the button opens the draft list, whose three drafts must be shown
        // before any checkbox can be clicked.
        waitUntil(() -> main.findViewById(R.id.pickup_draft_orders) != null
                && texts(main.findViewById(R.id.pickup_draft_orders), R.id.customer_name).size() == 3);
        assertEquals("New Pickup", main.getSupportActionBar().getTitle());
        RecyclerView drafts = (RecyclerView) main.findViewById(R.id.pickup_draft_orders);
        // Checks the first and third drafts and leaves the middle one as a draft.
        drafts.getChildAt(0).findViewById(R.id.item_checked).performClick();
        drafts.getChildAt(2).findViewById(R.id.item_checked).performClick();
        main.findViewById(R.id.pickup_request_start).performClick();

        GeneralFragment general = (GeneralFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        View form = general.getView();
        // Starting the request moves the pager to its second page, the form, and copies the
        // checked drafts into the selected list; both are awaited together.
        waitUntil(() -> ((ViewPager) form.findViewById(R.id.general_pager)).getCurrentItem() == 1
                && texts(form.findViewById(R.id.pickup_selected_draft_orders), R.id.customer_name).size() == 2);
        assertEquals(Arrays.asList("Karima Begum", "Rahim Uddin"),
                texts(form.findViewById(R.id.pickup_selected_draft_orders), R.id.customer_name));
        // The quantity starts at the number of selected drafts, 2 here.
        assertEquals("2", ((EditText) form.findViewById(R.id.prg_quantity)).getText().toString());

        // Index 1 chooses the second address; the form-only case below keeps the default, index 0.
        addressesLoaded(form).setSelection(1);
        pickDate(form, general.getChildFragmentManager());
        form.findViewById(R.id.prg_submit).performClick();
        // A successful request made from this path returns to the dashboard.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof DashboardFragment);
        assertEquals("Pickup Requested Successfully", ShadowToast.getTextOfLatestToast());

        JSONObject pickup = newestPickup();
        assertEquals("Shop 8, Bashundhara City, Panthapath, Dhaka", pickup.getString("address"));
        JSONArray consignments = pickup.getJSONArray("consignments");
        // Both checked drafts are attached to the stored pickup.
        assertEquals(Arrays.asList("TT26120120", "TT26120119"),
                Arrays.asList(consignments.getJSONObject(0).getString("uid"), consignments.getJSONObject(1).getString("uid")));
        // Only the unchecked draft is still a draft: 3 drafts minus 2 picked up leaves 1.
        assertEquals(1, call("GET", "/merchants/consignments?status=draft", null).getJSONArray("consignments").length());
    }

    @Test
    public void pickupHistorysButtonOpensTheFormAloneWhichNeedsADate() throws Exception {
        MainActivity main = StandIn.startMain();
        // Waits for pickup history's first page, so the button press happens on that screen and
        // not on the dashboard.
        StandIn.firstPage(main, R.id.nav_pickups, R.id.pickup_uid);
        main.findViewById(R.id.fab).performClick();
        waitUntil(() -> main.findViewById(R.id.prg_submit) != null);
        assertEquals("New Pickup", main.getSupportActionBar().getTitle());
        View form = main.getSupportFragmentManager().findFragmentById(R.id.flContent).getView();
        addressesLoaded(form);
        ((EditText) form.findViewById(R.id.prg_quantity)).setText("4");

        form.findViewById(R.id.prg_submit).performClick();
        // Without a date nothing is sent: the toast asks for one, and the newest stored pickup is
        // still the one that was there before.
        assertEquals("Enter Pickup Date", ShadowToast.getTextOfLatestToast());
        assertEquals("PU26120007", newestPickup().getString("uid"));

        pickDate(form, main.getSupportFragmentManager());
        form.findViewById(R.id.prg_submit).performClick();
        // Submitted from history, the form returns to the pickup list instead of the dashboard.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof PickupsListViewFragment);
        JSONObject pickup = newestPickup();
        assertEquals(4, pickup.getInt("quantity"));
        assertEquals("House 12, Road 5, Dhanmondi, Dhaka", pickup.getString("address"));
        // The typed quantity replaces the default, the spinner's first address is used, and no
        // consignments are attached.
        assertTrue(pickup.getJSONArray("consignments").length() == 0);
    }

    @Test
    public void theFormFollowsAnEmptiedSelectionAndTheDraftsAnEmptiedList() throws Exception {
        StandIn.signIn();
        // The activity is built through a controller so that it can be paused and resumed later;
        // signIn comes first because startMain is not used.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = app.get();
        main.findViewById(R.id.fab).performClick();
        waitUntil(() -> main.findViewById(R.id.pickup_draft_orders) != null
                && texts(main.findViewById(R.id.pickup_draft_orders), R.id.customer_name).size() == 3);
        RecyclerView drafts = (RecyclerView) main.findViewById(R.id.pickup_draft_orders);
        View selected = main.findViewById(R.id.pickup_selected_draft_orders);
        // The same checkbox is clicked twice, first to check the first draft and later to uncheck
        // it.
        View checkbox = drafts.getChildAt(0).findViewById(R.id.item_checked);
        checkbox.performClick();
        main.findViewById(R.id.pickup_request_start).performClick();
        // Each press of the start button rebuilds the selected list from the current checks.
        waitUntil(() -> texts(selected, R.id.customer_name).size() == 1);
        checkbox.performClick();
        main.findViewById(R.id.pickup_request_start).performClick();
        waitUntil(() -> texts(selected, R.id.customer_name).isEmpty());
        // With nothing checked, the selected list is empty and its text says so.
        assertEquals("No draft consignments selected.", text(main, R.id.pickup_selected_draft_orders_text));

        // Puts all three drafts into a pickup directly on the server, outside the app, so none
        // remain drafts.
        call("POST", "/merchants/pickups", "address_id=1&quantity=3&request_date=2026-12-20&consignments=TT26120118,TT26120119,TT26120120");
        // Pausing and resuming reloads the drafts, and the list must then become empty.
        app.pause().resume();
        waitUntil(() -> texts(drafts, R.id.customer_name).isEmpty());
    }

    @Test
    public void aFormWhoseAddressesFailedFetchesThemOnSubmitAndMayBeLeftBeforeItsAnswer() throws Exception {
        MainActivity main = StandIn.startMain();
        AtomicInteger addresses = StandIn.answers("/merchants/general");
        // An expired token makes the first address request fail and leaves the spinner without
        // addresses.
        StandIn.session().setAccessToken("expired");
        main.findViewById(R.id.fab).performClick();
        // The counter from StandIn.answers shows when the failed address request has been
        // answered.
        waitUntil(() -> addresses.get() == 1);
        GeneralFragment general = (GeneralFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
        View form = general.getView();
        StandIn.signIn();
        // A valid session is restored before the form is submitted.
        form.findViewById(R.id.prg_submit).performClick();
        // Submitting with no addresses loaded shows Please wait and fetches them again;
        // addressesLoaded then awaits them.
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        addressesLoaded(form);

        ((EditText) form.findViewById(R.id.prg_quantity)).setText("1");
        pickDate(form, general.getChildFragmentManager());
        // Counts answers on the pickups path, so the test can wait for the request even after the
        // form is gone.
        AtomicInteger requested = StandIn.answers("/merchants/pickups");
        form.findViewById(R.id.prg_submit).performClick();
        // Back is pressed right after submitting, so the answer comes after the form is left, and
        // the pickup must still be stored.
        main.onBackPressed();
        waitUntil(() -> requested.get() == 1);
        assertEquals("PU00000008", newestPickup().getString("uid"));
    }
}
