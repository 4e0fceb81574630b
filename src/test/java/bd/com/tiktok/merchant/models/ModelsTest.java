/*
 * Exercises the JSON parsing of the order, payment and pickup models through each model's Builder,
 * with Robolectric running the tests. A shared order fixture feeds the order tests and is also
 * nested as a payment consignment. The tests pin down how missing keys behave: required keys
 * throw, list keys default to empty, and the ambassador object defaults to null.
 */
package bd.com.tiktok.merchant.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Returns a new object on every call, so a test can remove keys without changing other tests.
     * The histories are listed newest first, and package_details holds the literal text "null"
     * rather than a JSON null.
     */
    private static JSONObject order() throws JSONException {
        return new JSONObject("{\"uid\":\"TT1001\",\"customer\":{\"name\":\"Rahim\",\"phone\":[\"0171\",\"0181\"],"
                + "\"address\":\"Mirpur\",\"email\":\"r@example.com\"},\"customer_collectible\":1500,\"order_label\":\"A\","
                + "\"weight\":\"1\",\"package_details\":\"null\",\"merchant_instruction\":\"\",\"type\":\"regular\","
                + "\"delivery_counter\":1,\"date_return\":\"\",\"status_overall\":\"delivered\",\"status_all\":\"delivered\","
                + "\"status\":\"delivered\",\"plan\":1,\"charge_delivery\":60,\"charge_cod\":15,\"charge_total\":75,"
                + "\"collected_total\":1500,\"status_return\":\"none\",\"status_payment\":\"settled\",\"date_delivery\":\"2026-12-02\","
                + "\"histories\":[{\"created_at\":\"2026-12-02 10:00:00\",\"status\":\"delivered\",\"status_note\":\"Done\"},"
                + "{\"created_at\":\"2026-12-01 10:00:00\",\"status\":\"in_transit\",\"status_note\":\"On the way\"}]}");
    }

    @Test
    public void anOrderReadsItsCustomerDateAndEventsOldestFirst() throws JSONException {
        // The fixture lists delivered before in_transit, so index 0 being in_transit means the
        // builder puts events in oldest-first order. The "null" package text is expected to come
        // back as "N/A".
        Order order = new Order.Builder().fromFetchJSON(order()).build();
        assertEquals(Arrays.asList("0171", "0181"), order.getCustomerPhones());
        assertEquals("2026-12-02", order.getDate());
        assertEquals("N/A", order.getPackageDetails());
        assertEquals("in_transit", order.getEvents().get(0).getTitle());
        assertEquals("2026-12-02 10:00:00", order.getEvents().get(1).getTimestamp());
    }

    @Test
    public void aMissingRequiredKeyThrows() throws JSONException {
        JSONObject noWeight = order();
        noWeight.remove("weight");
        // Only fromFetchJSON runs inside the lambda, so the exception must be raised while
        // parsing, not later in build().
        assertThrows(JSONException.class, () -> new Order.Builder().fromFetchJSON(noWeight));
        JSONObject noPhones = order();
        // The phone key is nested inside customer, so a missing nested key must throw as well.
        noPhones.getJSONObject("customer").remove("phone");
        assertThrows(JSONException.class, () -> new Order.Builder().fromFetchJSON(noPhones));
    }

    @Test
    public void paymentsAndPickupsListTheirConsignmentsAndAmbassador() throws JSONException {
        JSONObject payment = new JSONObject("{\"uid\":\"PM1\",\"amount\":\"1425\",\"method\":\"bKash\","
                + "\"instrument_details\":\"0170\",\"payment_date\":\"2026-12-03\"}");
        // A payment with no consignments key parses to an empty list instead of throwing.
        assertTrue(new Payment.Builder().fromFetchJSON(payment).build().getConsignments().isEmpty());
        // The whole order fixture is nested here, so any order-parsing failure would also surface
        // in this payment check.
        payment.put("consignments", new org.json.JSONArray().put(order()));
        assertEquals("TT1001", new Payment.Builder().fromFetchJSON(payment).build().getConsignments().get(0).getUID());

        JSONObject pickup = new JSONObject("{\"uid\":\"PU1\",\"quantity\":2,\"address\":\"Dhanmondi\","
                + "\"request_date\":\"2026-12-18\",\"receive_date\":\"\",\"note\":\"\",\"status\":\"requested\"}");
        Pickup requested = new Pickup.Builder().fromFetchJSON(pickup).build();
        assertTrue(requested.getConsignments().isEmpty());
        // A missing ambassador gives null, whereas a missing consignments key gives an empty list.
        assertNull(requested.getAmbassador());
        pickup.put("ambassador", new JSONObject("{\"name\":\"Jamal\",\"phone\":\"0199\"}"));
        assertEquals("Jamal", new Pickup.Builder().fromFetchJSON(pickup).build().getAmbassador().getName());
    }
}
