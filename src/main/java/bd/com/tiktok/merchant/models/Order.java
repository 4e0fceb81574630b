/*
 * Models one delivery consignment parsed from fetched JSON. Order.Builder.fromFetchJSON reads the
 * order's scalar fields, builds its Customer through Customer.Builder and builds its tracking
 * history through ConsignmentEvent.Builder. build() then copies the builder's fields into a new
 * Order, sharing the Customer and event list instances. Getters pass customer name, address and
 * phone requests through to that Customer. After construction, only the selection flag can be
 * changed, through _setSelected.
 */
package bd.com.tiktok.merchant.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private String uid;
    private Customer customer;
    private int customerPhone;
    private String customer_email;
    private int customer_zone_id;
    private int customer_collectible;
    private String order_label;
    private String weight;
    private String package_details;
    private String merchant_instruction;
    private String type;
    private boolean is_conditional;
    private String status_delivery;
    private String date_delivery;
    private String status_pickup;
    private int delivery_counter;
    private String date_return;
    private String status_overall;
    private String status;
    private int plan;
    private double charge_delivery;
    private double charge_cod;
    private double charge_total;
    private int collected_total;
    private String status_return;
    private String status_all;
    private String status_payment;

    /**
     * Selection flag that is not read from JSON. It starts false for each new Order and changes
     * only through _setSelected.
     */
    private boolean _is_selected = false;

    private ArrayList<ConsignmentEvent> events;

    /**
     * Constants naming order statuses. Because they are Strings, they must be compared with
     * equals, not with ==.
     */
    public static final String STATUS_REQUESTED = "requested";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_RETURNED = "returned";
    public static final String STATUS_PICKEDUP = "picked_up";
    public static final String STATUS_SCHEDULED = "scheduled";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_ONSTORE = "on_store";
    public static final String STATUS_INTRANSIT = "in_transit";
    public static final String STATUS_PROCESSING = "processing";
    public static final String STATUS_DELIVERED = "delivered";
    public static final String STATUS_FAILED = "failed";

    /**
     * Throws NullPointerException if the Order was built without a Customer, as build() on a fresh
     * Builder does. The same holds for the other customer getters.
     */
    public String getCustomerName() {
        return customer.getName();
    }

    public String getCustomerAddress() {
        return customer.getAddress();
    }

    public String getOrderLabel() {
        return order_label;
    }

    /**
     * Returns status_all rather than the status field; the two are read from separate JSON keys.
     */
    public String getStatus() {
        return status_all;
    }

    public String getWeight() {
        return weight;
    }

    public String getPaymentStatus() {
        return status_payment;
    }

    public ArrayList<String> getCustomerPhones() {
        return customer.getPhone();
    }

    public String getPackageDetails() {
        // Maps the literal text "null" to "N/A". For example, "null" gives "N/A", while "2 shirts"
        // is returned as it is. A Java null here would throw.
        return (package_details.equals("null") ? "N/A" : package_details);
    }

    /**
     * The package amount is customer_collectible, the value read from the JSON key of that name.
     */
    public int getPackageAmount() {
        return customer_collectible;
    }

    public String getUID() {
        return uid;
    }

    public boolean _isSelected() {
        return _is_selected;
    }

    public void _setSelected(boolean checked) {
        _is_selected = checked;
    }

    /**
     * The date reported for an order is its delivery date, as read from date_delivery.
     */
    public String getDate() {
        return date_delivery;
    }

    public ArrayList<ConsignmentEvent> getEvents() {
        return events;
    }

    public static class Builder {
        private String uid;
        private Customer customer;
        private String customer_email;
        private int customer_zone_id;
        private int customer_collectible;
        private String order_label;
        private String weight;
        private String package_details;
        private String merchant_instruction;
        private String type;
        private boolean is_conditional;
        private String status_delivery;
        private String date_delivery;
        private String status_pickup;
        private int delivery_counter;
        private String date_return;
        private String status_overall;
        private String status;
        private int plan;
        private double charge_delivery;
        private double charge_cod;
        private double charge_total;
        private int collected_total;
        private String status_return;
        private String status_all;
        private String status_payment;
        private ArrayList<ConsignmentEvent> events;

        /**
         * Every key read here except histories is required. A missing key throws JSONException and
         * leaves the fields read before it already set on the builder.
         */
        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            uid = data.getString("uid");
            // The nested customer object goes through Customer.Builder, so its required keys
            // (name, a phone array, address, email) must also be present.
            customer = new Customer.Builder().fromFetchJSON(data.getJSONObject("customer")).build();

            customer_collectible = data.getInt("customer_collectible");
            order_label = data.getString("order_label");
            weight = data.getString("weight");
            package_details = data.getString("package_details");
            merchant_instruction = data.getString("merchant_instruction");
            type = data.getString("type");
            delivery_counter = data.getInt("delivery_counter");
            date_return = data.getString("date_return");
            status_overall = data.getString("status_overall");
            status_all = data.getString("status_all");
            status = data.getString("status");
            plan = data.getInt("plan");
            charge_delivery = data.getDouble("charge_delivery");
            charge_cod = data.getDouble("charge_cod");
            charge_total = data.getDouble("charge_total");
            collected_total = data.getInt("collected_total");
            status_return = data.getString("status_return");
            status_payment = data.getString("status_payment");
            date_delivery = data.getString("date_delivery");

            // histories are stored newest first
            events = new ArrayList<ConsignmentEvent>();
            // Both checks are needed: has() alone passes for an explicit JSON null, and
            // getJSONArray would then throw.
            if (data.has("histories") && !data.isNull("histories")) {
                JSONArray jsonEvents = data.getJSONArray("histories");
                // Walks the array from its last index down, so the list ends up in reverse JSON
                // order. For example, entries [A, B, C] yield events [C, B, A]. Without the key,
                // the list stays empty, never null.
                for (int i = jsonEvents.length() - 1; i >= 0; i--) {
                    events.add(new ConsignmentEvent.Builder().fromFetchJSON(jsonEvents.getJSONObject(i)).build());
                }
            }

            return this;
        }

        /**
         * Builds a new Order on each call. The Customer and events list are shared by reference
         * between the builder and every Order it builds.
         */
        public Order build() {
            Order c = new Order();
            c.uid = uid;
            c.customer = customer;
            c.customer_zone_id = customer_zone_id;
            c.customer_collectible = customer_collectible;
            c.order_label = order_label;
            c.weight = weight;
            c.package_details = package_details;
            c.merchant_instruction = merchant_instruction;
            c.type = type;
            c.is_conditional = is_conditional;
            c.status_delivery = status_delivery;
            c.date_delivery = date_delivery;
            c.status_pickup = status_pickup;
            c.customer_email = customer_email;
            c.delivery_counter = delivery_counter;
            c.date_return = date_return;
            c.status_overall = status_overall;
            c.status = status;
            c.plan = plan;
            c.charge_delivery = charge_delivery;
            c.charge_cod = charge_cod;
            c.charge_total = charge_total;
            c.collected_total = collected_total;
            c.status_return = status_return;
            c.status_all = status_all;
            c.status_payment = status_payment;
            c.events = events;

            return c;
        }
    }
}
