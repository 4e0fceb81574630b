/*
 * Checks SessionManager against the app's default SharedPreferences. A later sign-in answer
 * overwrites only the fields it carries, and an answer without a name is rejected without touching
 * the token. A fresh SessionManager must read the same values back, and clear must remove
 * everything.
 */
package bd.com.tiktok.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the same default preferences that SessionManager writes, so the test can check stored
     * fields that have no getter.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void signInAnswersAreStoredAndReadBack() throws JSONException {
        SessionManager session = new SessionManager(context);
        session.authFromJSON(new JSONObject("{\"user\":{\"token\":\"t1\",\"name\":\"Demo\",\"photo\":\"me.png\"}}"));
        // This answer has no photo, so the earlier photo must survive while the token and name are
        // replaced.
        session.authFromJSON(new JSONObject("{\"user\":{\"token\":\"t2\",\"name\":\"Demo Merchant\"}}"));
        session.setUsername("merchant@example.com");
        assertEquals("t2", session.getAccessToken());
        assertEquals("Demo Merchant", stored.getString("name", null));
        assertEquals("me.png", stored.getString("photo", null));

        // A user without a name throws JSONException, and the check after it shows that token t3
        // was not kept.
        assertThrows(JSONException.class,
                () -> session.authFromJSON(new JSONObject("{\"user\":{\"token\":\"t3\"}}")));
        assertEquals("t2", session.getAccessToken());

        // A new instance over the same context must see what the first one saved.
        SessionManager later = new SessionManager(context);
        assertEquals("t2", later.getAccessToken());
        assertEquals("merchant@example.com", later.getUsername());
    }

    @Test
    public void clearEmptiesTheSession() throws JSONException {
        SessionManager session = new SessionManager(context);
        session.authFromJSON(new JSONObject("{\"user\":{\"token\":\"t1\",\"name\":\"Demo\"}}"));
        session.clear();
        assertNull(session.getAccessToken());
        // Every entry in the default preferences must be gone, not just the session fields.
        assertTrue(stored.getAll().isEmpty());
    }
}
