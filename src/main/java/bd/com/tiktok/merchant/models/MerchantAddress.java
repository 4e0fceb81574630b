/*
 * Represents a merchant address whose address text serves as its name. The Builder maps the JSON
 * keys id and address to id and name, and toString returns that text.
 */
package bd.com.tiktok.merchant.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantAddress {
    private String id;
    private String name;

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public String toString() {
        return name;
    }

    /**
     * Here the id is a String, so equality compares both id and name with equals rather than with
     * ==.
     */
    public boolean equals(Object obj) {
        if (obj instanceof MerchantAddress) {
            MerchantAddress c = (MerchantAddress ) obj;
            if (c.getName().equals(name) && c.getID().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private String id;
        private String name;

        public Builder fromJSON(JSONObject json) throws JSONException {
            this.id = json.getString("id");
            this.name = (json.getString("address"));

            return this;
        }

        public MerchantAddress build() {
            MerchantAddress ma = new MerchantAddress();
            ma.id = id;
            ma.name = name;

            return ma;
        }
    }
}
