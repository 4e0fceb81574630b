/*
 * Holds an ambassador's name, photo and phone. The nested Builder reads name and phone from a
 * fetched JSON object, and build() copies its fields into a new Ambassador.
 */
package bd.com.tiktok.merchant.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Ambassador {
    private String name;
    private String photo;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public static class Builder {
        private String name;
        private String photo;
        private String phone;

        /**
         * Throws JSONException if either key is missing, and returns the same builder so build()
         * can be chained after it.
         */
        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            name = data.getString("name");
            phone = data.getString("phone");

            return this;
        }

        public Ambassador build() {
            Ambassador c = new Ambassador();
            c.name = name;
            c.phone = phone;
            c.photo = photo;

            return c;
        }
    }
}
