/*
 * Represents a district with a numeric id and a display name, read from JSON by the Builder.
 * toString returns the name, so the object shows as that text wherever its string form is used.
 */
package bd.com.tiktok.merchant.models;

import org.json.JSONException;
import org.json.JSONObject;

public class District {
    private int id;
    private String name;

    public String getName() {
        return name;
    }

    public int getID() {
        return id;
    }

    public String toString() {
        return name;
    }

    /**
     * Two districts are equal only when both name and id match. For example, id 3 named "A"
     * differs from id 4 named "A".
     */
    public boolean equals(Object obj) {
        if (obj instanceof District) {
            District c = (District ) obj;
            if (c.getName().equals(name) && c.getID() == id) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private int id;
        private String name;

        public Builder fromJSON(JSONObject json) throws JSONException {
            this.id = json.getInt("id");
            this.name = (json.getString("name"));

            return this;
        }

        public District build() {
            District d = new District();
            d.id = id;
            d.name = name;

            return d;
        }
    }
}
