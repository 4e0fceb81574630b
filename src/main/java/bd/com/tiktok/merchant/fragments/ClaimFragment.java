/*
 * Shows a claim form, checks its inputs, and posts them to the API as a ticket. On each press of
 * the submit button, the click handler reads the consignment ID, recipient name and number, the
 * checked problem-type radio button and a description. A failed rule throws a UserException, which
 * is shown as a toast; otherwise the fields go in a map to submit. submit adds an uncached POST to
 * the application's shared request queue, authorised with the bearer token from the SessionManager
 * obtained in onCreate. It then toasts the server's message or a generic error.
 */
package bd.com.tiktok.merchant.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.common.CommonValidation;
import bd.com.tiktok.merchant.common.CustomRequest;
import bd.com.tiktok.merchant.common.SessionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimFragment extends Fragment {
    /**
     * Set as the action bar title on every resume, so it is restored when returning from another
     * screen.
     */
    private static final String title = "Claims";
    public static final String TAG = ClaimFragment.class.getSimpleName();

    /**
     * Obtained in onCreate, which runs before any view or click exists, so getHeaders can always
     * read the token from it.
     */
    private SessionManager mSessionManager;


    public static ClaimFragment newInstance() {
        ClaimFragment fragment = new ClaimFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_claims, container, false);
        Button btn_submit = view.findViewById(R.id.claims_btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            //The method that will be called when button is pressed
            public void onClick(View v) {

                try {
                    // Fields are re-read on every press, so edits made after a failed attempt are
                    // picked up.
                    String consignment_id = ((EditText) view.findViewById(R.id.claims_et_consignment_id)).getText().toString();
                    String recipient_name = ((EditText) view.findViewById(R.id.claims_et_name)).getText().toString();
                    String recipient_number = ((EditText) view.findViewById(R.id.claims_et_phone_number)).getText().toString();

                    // Either the consignment ID or the phone number is enough to identify the
                    // parcel. The recipient name is optional and may be sent as an empty string.
                    if (consignment_id.isEmpty() && recipient_number.isEmpty()) {
                        throw new CommonValidation.UserException("Please enter consignment ID or phone number");
                    }

                    RadioGroup problem_types = view.findViewById(R.id.claims_rg_type);
                    int radioButtonID = problem_types.getCheckedRadioButtonId();
                    // When nothing is checked, the ID is -1, the lookup yields null, and
                    // indexOfChild(null) returns -1. That means the check below catches a missing
                    // selection before radioButton is dereferenced.
                    RadioButton radioButton = problem_types.findViewById(radioButtonID);
                    if(problem_types.indexOfChild(radioButton) == -1) {
                        throw new CommonValidation.UserException("Please select problem type");
                    }
                    // The visible label of the checked button is what gets sent as the problem
                    // type.
                    String problem_type = (String) radioButton.getText();
                    String problem_description = ((EditText) view.findViewById(R.id.claims_et_description)).getText().toString();
                    CommonValidation.validateNotEmpty(problem_description, "Please mention problem description");
                    // These keys become the POST form fields of the ticket request.
                    Map<String, String> params = new HashMap<>();
                    params.put("consignment_id", consignment_id);
                    params.put("recipient_name", recipient_name);
                    params.put("recipient_number", recipient_number);
                    params.put("problem_type", problem_type);
                    params.put("problem_description", problem_description);
                    submit(params);

                } catch (CommonValidation.UserException e) {
                    // Validation messages are written for the user and shown verbatim in a long
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setTitle(title);
    }

    private void submit(Map<String, String> params) {
        String endpoint = "/merchants/ticket";
        // No query parameters are added; all data travels in the POST body.
        Uri.Builder reqBuilder = Uri.parse(getString(R.string.api_base) + endpoint).buildUpon();
        String request_uri = reqBuilder.build().toString();
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        CustomRequest authObjRequest = new CustomRequest(Request.Method.POST,
                request_uri, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Submit response:" + response.toString());
                        // The user may have left before the answer came.
                        if (!isAdded()) return;
                        try {
                            // A successful reply must carry data.message. If it is missing, a
                            // JSONException is logged and no toast is shown.
                            String message = response.getJSONObject("data").getString("message");
                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Log.e(TAG, response.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.toString());
                // Same guard as the success path, since getContext is null once the fragment is
                // detached.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Oops something went wrong. Please try again.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // The token is read when Volley builds the request headers, not when the request
                // object is created.
                params.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return params;
            }
        };
        // The answer is not stored in Volley's cache.
        authObjRequest.setShouldCache(false);
        queue.add(authObjRequest);
    }


    /**
     * Assumes the host activity is an AppCompatActivity; the cast fails otherwise.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

}
