/*
 * Shows the details of one pickup, which it fetches from the server by id. newInstance stores the
 * id in the arguments, and onCreate reads it back along with the session manager. onCreateView
 * inflates the layout and prepares the consignment list. Every onResume sends an authorized GET
 * for that pickup. The response listener parses the "pickup" object into a Pickup and hands it to
 * updateView, which fills the text fields and attaches an OrderAdapter for the consignments. A
 * failed request puts an error message in tvEmptyView instead.
 */
package bd.com.tiktok.merchant.fragments.pickups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.adapters.OrderAdapter;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.common.TikTok;
import bd.com.tiktok.merchant.models.Pickup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupSingleViewFragment extends Fragment {

    public static final String TAG = PickupSingleViewFragment.class.getSimpleName();

    private OrderAdapter mAdapter;

    /**
     * Key under which newInstance stores the pickup id and onCreate reads it back.
     */
    private static final String ARG_ORDER_ID = "PickupSingleFragment.id";

    private String mID;

    private SessionManager mSessionManager;

    private TextView tvEmptyView;

    private RecyclerView vListView;

    /**
     * The id goes through the arguments Bundle rather than a field, so it is still there when the
     * framework recreates the fragment and restores its arguments.
     */
    public static PickupSingleViewFragment newInstance(String order_id) {
        PickupSingleViewFragment fragment = new PickupSingleViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, order_id);
        fragment.setArguments(args);
        return fragment;
    }

    public PickupSingleViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mID = getArguments().getString(ARG_ORDER_ID);
            getActionBar().setTitle("Pickup Details");
        }

        // The session manager supplies the access token that getHeaders reads. onCreate runs
        // before onResume, so this is always set before fetchSingle is first called.
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setTitle("Pickup Details");
        // A new request is sent on every resume, so coming back to this screen reloads the
        // details.
        fetchSingle();
    }

    /**
     * The cast requires the host activity to be an AppCompatActivity; any other host throws
     * ClassCastException here.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pickups_single_view, container, false);

        tvEmptyView = view.findViewById(R.id.pickup_consignment_text);
        vListView = view.findViewById(R.id.pickup_consignments);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);
        // This adapter starts with an empty list. updateView builds a new adapter from the
        // consignments and attaches that one to the list.
        mAdapter = new OrderAdapter(getContext(), new ArrayList<>());

        return view;
    }

    private void fetchSingle() {
        // The id is appended unchanged, so id 42 gives "/merchants/pickups/42" after the api_base
        // string resource.
        String endpoint = "/merchants/pickups/" + mID;

        String request_uri = getString(R.string.api_base) + endpoint;

        // The request goes on the queue kept by the application, the same one the list fragment
        // uses.
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();

        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET,
                request_uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());

                try {

                    // The body must wrap the record under "pickup". A missing key throws
                    // JSONException, which is caught below and only logged, so the view keeps its
                    // layout defaults.
                    JSONObject feedData = response.getJSONObject("pickup");

                    Log.e(TAG, feedData.toString());

                    Pickup pickup = new Pickup.Builder()
                            .fromFetchJSON(feedData)
                            .build();

                    updateView(pickup);

                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, tvEmptyView acts as a status line.
                tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Volley calls getHeaders when it sends the request, so the token is read at that
                // moment, not when the request is built.
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());

                return headers;
            }
        };

        queue.add(authObjRequest);
    }

    private void updateView(Pickup pickup) {

        View v = getView();
        // The view is gone when the user left before the answer came.
        if (v == null) return;

        // The background colour is always the "picked_up" status colour, whatever status the
        // pickup has.
        int bgColor = TikTok.getStatusColor("picked_up", getContext());
        v.findViewById(R.id.pickup_single_details_wrap).setBackgroundColor(bgColor);

        ((TextView) v.findViewById(R.id.pickup_quantity)).setText(pickup.getQuantity() + "");
        ((TextView) v.findViewById(R.id.pickup_date)).setText(pickup.getDate());
        ((TextView) v.findViewById(R.id.pickup_uid)).setText(pickup.getUID());

        // Catching the NullPointerException lets the consignment section below still be filled. If
        // the pickup has no ambassador, the ambassador field keeps its layout text.
        try {
            ((TextView) v.findViewById(R.id.pickup_ambassador)).setText(pickup.getAmbassador().getName());
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // With at least one consignment, a new adapter is attached. With none, no adapter is set
        // and only the message changes.
        if (pickup.getConsignments().size() > 0) {
            mAdapter = new OrderAdapter(getContext(), pickup.getConsignments());
            vListView.setAdapter(mAdapter);
            tvEmptyView.setText("Consignments included in this pickup");
        } else {
            tvEmptyView.setText("No consignments related to this pickup.");
        }
    }
}
