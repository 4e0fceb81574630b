/*
 * Reads a username and password, checks them with CommonValidation, and only when both checks pass
 * posts them as form fields to the API's merchants/login path through the application's shared
 * Volley queue. A JSON answer goes to the shared SessionManager along with the typed username, and
 * then MainActivity is started and this screen finishes. An HTTP error shows the server's own
 * message as a toast.
 */
package bd.com.tiktok.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bd.com.tiktok.merchant.common.CommonValidation;
import bd.com.tiktok.merchant.common.CustomRequest;
import bd.com.tiktok.merchant.common.SessionManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. A failed check shows its message as a toast and nothing is sent; a signed-in
 * merchant goes on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();

    private SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSessionManager = ((TiktokMerchantApplication) getApplication()).getSessionManager();

        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = ((EditText) findViewById(R.id.login_username)).getText().toString();
                String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
                try {
                    // The phone-or-email check runs first, so when both fields are wrong only its
                    // message appears. Each check throws UserException rather than returning
                    // false, which skips building and sending the request.
                    CommonValidation.validatePhoneOrEmail(username);
                    CommonValidation.validateNotEmpty(password, "Enter password.");
                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("password", password);
                    // The username is passed on its own because params goes into the request body,
                    // while the answer's listener still needs the username to store it on the
                    // session.
                    signIn(username, params);
                } catch (CommonValidation.UserException e) {
                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void signIn(final String username, Map<String, String> params) {
        // The endpoint is built from the api_base string resource, and StandIn starts its local
        // server on that URL's port.
        String request_uri = getString(R.string.api_base) + "/merchants/login";
        CustomRequest request = new CustomRequest(Request.Method.POST, request_uri, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If authFromJSON throws JSONException, the username is not stored, no
                            // screen change happens and the user sees nothing beyond the log line.
                            mSessionManager.authFromJSON(response);
                            mSessionManager.setUsername(username);
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the sign-in screen from the task, so Back from the
                            // dashboard does not return here; SignInTest waits on isFinishing to
                            // know sign-in succeeded.
                            finish();
                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or a lost connection leaves no HTTP body for errorMessage to read, so
                // nothing is shown in that case.
                if (error.networkResponse == null || error.networkResponse.data == null) {
                    return;
                }
                try {
                    // For a wrong password this toast carries the server's text, which SignInTest
                    // expects to be "Wrong username or password."; a body without error.message
                    // ends in the catch below, with no toast at all.
                    Toast.makeText(LoginActivity.this, CustomRequest.errorMessage(error), Toast.LENGTH_LONG).show();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // Caching is off, so a login answer is never served from Volley's cache.
        request.setShouldCache(false);
        ((TiktokMerchantApplication) getApplication()).getRequestQueue().add(request);
    }
}
