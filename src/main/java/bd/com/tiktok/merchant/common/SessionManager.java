/*
 * Keeps login state (username, access token, name and photo) in the default SharedPreferences and
 * mirrors it in an inner Session object. Every setter writes its field and then commits the whole
 * session at once. A new Session reloads all four values from storage, which is how refresh picks
 * up stored changes. appContext must be set before any Session is built, because the Session
 * constructor reads it to get the preferences.
 */
package bd.com.tiktok.merchant.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    Session mSession;

    SharedPreferences sharedPreferences;
    Context appContext;

    public SessionManager(Context context) {
        appContext = context;
        mSession = new Session();
    }

    public void refresh() {
        mSession = new Session();
    }

    public String getUsername() {
        return mSession.getUsername();
    }

    public String getAccessToken() {
        return mSession.getAccessToken();
    }

    public void setUsername(String uname) {
        mSession.setUsername(uname);
    }

    public void setAccessToken(String token) {
        mSession.setAccessToken(token);
    }

    /**
     * Expects a user object with token and name; otherwise getJSONObject or getString throws
     * JSONException before anything is stored. photo is optional, and username is left untouched.
     */
    public void authFromJSON(JSONObject response)
            throws JSONException {
        JSONObject user = response.getJSONObject("user");

        String accessToken = user.getString("token");
        String name = user.getString("name");
        String photo = null;
        if (user.has("photo")) {
            photo = user.getString("photo");
        }

        // Each setter commits separately, so this saves up to three times in a row.
        mSession.setAccessToken(accessToken);
        mSession.setName(name);
        if (photo != null) {
            mSession.setPhoto(photo);
        }
    }

    public void clear() {
        // Wipes the whole default preferences file, not only the four session keys, and then
        // builds a fresh Session that loads every field as null.
        mSession.clear();
        // Reinitialize the session
        mSession = new Session();
    }

    private class Session {
        private final String SHARED_PREFERENCE_KEY_USERNAME = "username";
        private final String SHARED_PREFERENCE_KEY_ACCESS_TOKEN = "access_token";
        private final String SHARED_PREFERENCE_KEY_NAME = "name";
        private final String SHARED_PREFERENCE_KEY_PHOTO = "photo";

        private String accessToken;
        private String username;
        private String name;
        private String photo;

        public Session() {
            // Assigns the outer sharedPreferences field, so the manager and its Session share one
            // preferences object.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            loadSessionFromSP();
        }

        private void loadSessionFromSP() {
            username = sharedPreferences.getString(SHARED_PREFERENCE_KEY_USERNAME, null);
            name = sharedPreferences.getString(SHARED_PREFERENCE_KEY_NAME, null);
            photo = sharedPreferences.getString(SHARED_PREFERENCE_KEY_PHOTO, null);
            accessToken = sharedPreferences.getString(SHARED_PREFERENCE_KEY_ACCESS_TOKEN, null);
        }

        private void saveSession() {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Null fields are skipped rather than removed, so setting a value to null leaves the
            // old stored value in place until clear.
            if (username != null) {
                editor.putString(SHARED_PREFERENCE_KEY_USERNAME, username);
            }
            if (accessToken != null) {
                editor.putString(SHARED_PREFERENCE_KEY_ACCESS_TOKEN, accessToken);
            }

            if (name != null) {
                editor.putString(SHARED_PREFERENCE_KEY_NAME, name);
            }

            if (photo != null) {
                editor.putString(SHARED_PREFERENCE_KEY_PHOTO, photo);
            }

            // commit writes synchronously and returns only after the data is stored.
            editor.commit();
        }

        public void setAccessToken(String token) {
            this.accessToken = token;
            saveSession();
        }

        public void setUsername(String user_name) {
            this.username = user_name;
            saveSession();
        }

        public void setName(String name) {
            this.name = name;
            saveSession();
        }

        public void setPhoto(String photo) {
            this.photo = photo;
            saveSession();
        }

        public String getAccessToken() {
            return this.accessToken;
        }

        public String getUsername() {
            return this.username;
        }

        public String getName() { return this.name; }

        public String getPhoto() { return this.photo; }

        public void clear() {
            sharedPreferences.edit().clear().commit();
        }
    }


}
