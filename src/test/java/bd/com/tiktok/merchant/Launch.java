/*
 * Starts the app from MainActivity as a cold start does. If MainActivity started another activity,
 * which is the missing-token path, it builds LoginActivity from that intent, prints its visible
 * texts, and stops unless a username property is given and sign-in is showing. It then fills the
 * fields, clicks submit and pumps the main looper until the screen finishes or a toast appears. A
 * toast is printed and ends the run; otherwise the MainActivity that sign-in started is built and
 * printed once the total sales text has been filled.
 */
package bd.com.tiktok.merchant;

import static bd.com.tiktok.merchant.StandIn.text;
import static bd.com.tiktok.merchant.StandIn.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: opens the app from its launcher activity, as its users do, under Robolectric (its
 * host) against the merchant API stand-in, and prints each screen it reaches. Given a username
 * and password, it signs in on the sign-in screen. Not a test; run it with
 * mvn -q test -Dtest=Launch [-Dusername=... -Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        show(activity);
        // If already signed in, MainActivity stayed open and there is no form to fill.
        if (System.getProperty("username") == null || !(activity instanceof LoginActivity)) {
            return;
        }
        ((EditText) activity.findViewById(R.id.login_username)).setText(System.getProperty("username"));
        ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
        activity.findViewById(R.id.login_submit).performClick();
        // A new local is needed because lambdas capture only effectively final variables, and
        // activity was reassigned above.
        Activity login = activity;
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!login.isFinishing()) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitUntil(() -> text(main, R.id.overview_total_sales).length() > 0);
        show(main);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty text prints the hint in brackets, so empty input fields show which field they
            // are; a view with neither text nor hint prints [null].
            System.out.println(indent + (tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
