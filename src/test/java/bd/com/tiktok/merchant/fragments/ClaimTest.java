/*
 * Drives the claims screen of MainActivity. Submitting checks the consignment ID or phone, then
 * the problem type, then the description, with one toast for the first missing field. A complete
 * claim shows the answer's message, and a last step submits again and leaves the screen before
 * that answer comes.
 */
package bd.com.tiktok.merchant.fragments;

import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioGroup;

import bd.com.tiktok.merchant.MainActivity;
import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aCheckedClaimIsFiledAndItsAnswerShownUnlessTheScreenIsLeft() throws Exception {
        MainActivity main = StandIn.startMain();
        StandIn.navigate(main, R.id.nav_claims);
        assertEquals("Claims", main.getSupportActionBar().getTitle());

        main.findViewById(R.id.claims_btn_submit).performClick();
        // Each click reports only the first field still missing, so the fields are filled in that
        // order.
        assertEquals("Please enter consignment ID or phone number", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.claims_et_consignment_id)).setText("TT26120103");
        main.findViewById(R.id.claims_btn_submit).performClick();
        assertEquals("Please select problem type", ShadowToast.getTextOfLatestToast());
        RadioGroup types = (RadioGroup) main.findViewById(R.id.claims_rg_type);
        // Clicking the second radio button chooses a problem type; which type it is does not
        // matter here.
        types.getChildAt(1).performClick();
        main.findViewById(R.id.claims_btn_submit).performClick();
        assertEquals("Please mention problem description", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.claims_et_description)).setText("The box arrived crushed.");
        main.findViewById(R.id.claims_btn_submit).performClick();
        // The answer arrives asynchronously, so the toasts are polled until the filed message
        // replaces the last validation toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Ticket"));
        assertEquals("Ticket #1 filed. We will look into it.", ShadowToast.getTextOfLatestToast());

        // Leaving before the answer comes.
        StandIn.beforeTheAnswer("/merchants/ticket", () -> {
            // Submits and at once switches to the dashboard, so the answer for the ticket path
            // finds the claims screen already gone.
            main.findViewById(R.id.claims_btn_submit).performClick();
            StandIn.navigate(main, R.id.nav_dashboard);
        });
    }
}
