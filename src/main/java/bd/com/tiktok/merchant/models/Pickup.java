/*
 * Models a pickup request with its address, status, quantity, an ambassador and the consignments
 * it includes. Pickup.Builder.fromFetchJSON reads the required scalar keys, builds each
 * consignment through Order.Builder and, when the key is present, builds the ambassador through
 * Ambassador.Builder. build() copies the result into a new Pickup.
 */
package bd.com.tiktok.merchant.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pickup {
    private Ambassador ambassador;
    private String uid;
    private String address;
    private String request_date;
    private String receive_date;
    private String note;
    private String status;
    private int quantity;

    private ArrayList<Order> consignments;

    public String getUID() {
        return uid;
    }

    public String getAddress() {
        return address;
    }

    public Ambassador getAmbassador() {
        return ambassador;
    }

    public String getStatus() {
        return status;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * The date reported for a pickup is request_date, not receive_date.
     */
    public String getDate() {
        return request_date;
    }

    public ArrayList<Order> getConsignments() {
        return consignments;
    }

    public static class Builder {
        private String address;
        private Ambassador ambassador;
        private String uid;
        private String request_date;
        private String receive_date;
        private String note;
        private String status;
        private int quantity;
        private ArrayList<Order> consignments;

        /**
         * uid, quantity, address, request_date, receive_date, note and status are all required.
         * Any missing one throws JSONException before consignments are read.
         */
        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            uid = data.getString("uid");
            quantity = data.getInt("quantity");
            address = data.getString("address");
            request_date = data.getString("request_date");
            receive_date = data.getString("receive_date");
            note = data.getString("note");
            status = data.getString("status");

            consignments = new ArrayList<Order>();
            // An absent consignments key leaves an empty list. A key that is present must hold an
            // array, or getJSONArray throws.
            if (data.has("consignments")) {
                JSONArray jsonCons = data.getJSONArray("consignments");

                for (int i = 0; i < jsonCons.length(); i++) {
                    consignments.add(new Order.Builder().fromFetchJSON(jsonCons.getJSONObject(i)).build());
                }
            }

            // Without an ambassador key, the field keeps its previous builder value, which is null
            // for a fresh builder. getAmbassador can then return null, so callers need to check
            // it.
            if (data.has("ambassador")) {
                ambassador = new Ambassador.Builder().fromFetchJSON(data.getJSONObject("ambassador")).build();
            }

            return this;
        }

        public Pickup build() {
            Pickup p = new Pickup();
            p.uid = uid;
            p.quantity = quantity;
            p.address = address;
            p.request_date = request_date;
            p.ambassador = ambassador;
            p.receive_date = receive_date;
            p.note = note;
            p.status = status;
            p.consignments = consignments;

            return p;
        }
    }
}
