/*
 * Represents one tracking event of a consignment. The Builder reads created_at, status and
 * status_note from a fetched JSON object into timestamp, title and description, and build() copies
 * them into a new ConsignmentEvent.
 */
package bd.com.tiktok.merchant.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsignmentEvent {
    private String timestamp;
    private String title;
    private String description;

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private String timestamp;
        private String title;
        private String description;

        /**
         * All three keys are required. A missing one throws JSONException before the builder is
         * returned.
         */
        public Builder fromFetchJSON(JSONObject data) throws JSONException {
            timestamp = data.getString("created_at");
            title = data.getString("status");
            description = data.getString("status_note");

            return this;
        }

        public ConsignmentEvent build() {
            ConsignmentEvent c = new ConsignmentEvent();
            c.timestamp = timestamp;
            c.title = title;
            c.description = description;

            return c;
        }
    }
}
