/*
 * Models a customer parsed from fetched JSON through the nested Builder. fromFetchJSON fills the
 * builder, and build() hands its values to a new Customer, including the same phone list instance.
 */
package bd.com.tiktok.merchant.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    private String name;
    private ArrayList<String> phone;
    private String address;
    private String email;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ArrayList<String> getPhone() {
        return phone;
    }

    public static class Builder {
        private String name;
        private ArrayList<String> phone;
        private String address;
        private String email;

        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            name = data.getString("name");
            // A new list on each call keeps a Customer built earlier from this builder from seeing
            // phones added later.
            phone = new ArrayList<String>();
            JSONArray phones = data.getJSONArray("phone");
            // Copies the numbers in array order. An empty array yields an empty list, not null.
            for (int i = 0; i < phones.length(); i++) {
                phone.add(phones.getString(i));
            }
            address = data.getString("address");
            email = data.getString("email");

            return this;
        }

        public Customer build() {
            Customer c = new Customer();
            c.name = name;
            c.phone = phone;
            c.address = address;
            c.email = email;

            return c;
        }
    }
}
