/*
 * Checks the sign-in flow end to end against the server that the StandIn rule starts for each
 * test. follow reads the intent an activity started, asserts its target class and builds that
 * activity. The first test goes from the launcher to sign-in, through a rejected password and then
 * the right one, to the dashboard figures. The second signs in directly through StandIn and checks
 * that the drawer's sign-out empties the session and opens sign-in. session is the application's
 * SessionManager, the same object the activities use.
 */
package bd.com.tiktok.merchant;

import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import bd.com.tiktok.merchant.common.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final SessionManager session = StandIn.session();

    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void signIn(Activity login, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(StandIn.USERNAME);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void signsInAtTheLauncherAndOpensTheDashboard() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity login = follow(main, LoginActivity.class);

        signIn(login, "wrong");
        waitUntil(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt must store no token, and the same login activity is used again for
        // the second try because it did not finish.
        assertNull(session.getAccessToken());

        signIn(login, StandIn.PASSWORD);
        waitUntil(login::isFinishing);
        assertEquals(StandIn.USERNAME, session.getUsername());
        Activity dashboard = follow(login, MainActivity.class);
        waitUntil(() -> text(dashboard, R.id.overview_total_sales).length() > 0);
        // These are the figures that the server's fresh data gives for this merchant.
        assertEquals("18650", text(dashboard, R.id.overview_total_sales));
        assertEquals("5", text(dashboard, R.id.overview_pending_parcels));
    }

    @Test
    public void signOutClearsTheSessionAndShowsSignIn() throws Exception {
        StandIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.navigate(main, R.id.nav_sign_out);
        assertNull(session.getAccessToken());
        follow(main, LoginActivity.class);
    }
}
