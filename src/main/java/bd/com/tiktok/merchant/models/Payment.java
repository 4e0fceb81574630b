/*
 * Models a payment, with its amount, method, instrument details and date kept as text, plus the
 * consignments it covers. Payment.Builder.fromFetchJSON reads the payment fields and turns each
 * element of the optional consignments array into an Order through Order.Builder. build() then
 * hands that same list to a new Payment.
 */
package bd.com.tiktok.merchant.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
    private String uid;
    private String amount;
    private String method;
    private String instrument_details;
    private String payment_date;

    private ArrayList<Order> consignments;

    public String getAmount() {
        return amount;
    }

    public String getMethod() {
        return method;
    }

    public String getInstrumentDetails() {
        return instrument_details;
    }

    public String getUID() {
        return uid;
    }

    public String getDate() {
        return payment_date;
    }

    public ArrayList<Order> getConsignments() {
        return consignments;
    }

    public static class Builder {
        private String uid;
        private String amount;
        private String method;
        private String instrument_details;
        private String payment_date;
        private ArrayList<Order> consignments;

        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            uid = data.getString("uid");
            amount = data.getString("amount");
            method = data.getString("method");
            instrument_details = data.getString("instrument_details");
            payment_date = data.getString("payment_date");
            consignments = new ArrayList<Order>();
            // Only has() is checked here, unlike Order's histories. An explicit JSON null for
            // consignments therefore makes getJSONArray throw JSONException, while an absent key
            // leaves the list empty.
            if (data.has("consignments")) {
                JSONArray jsonCons = data.getJSONArray("consignments");

                // Keeps array order. One malformed consignment stops the whole parse with
                // JSONException.
                for (int i = 0; i < jsonCons.length(); i++) {
                    consignments.add(new Order.Builder().fromFetchJSON(jsonCons.getJSONObject(i)).build());
                }
            }

            return this;
        }

        public Payment build() {
            Payment pmt = new Payment();
            pmt.uid = uid;
            pmt.amount = amount;
            pmt.method = method;
            pmt.instrument_details = instrument_details;
            pmt.payment_date = payment_date;
            pmt.consignments = consignments;

            return pmt;
        }
    }
}
