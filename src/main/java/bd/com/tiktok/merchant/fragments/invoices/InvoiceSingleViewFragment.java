/*
 * Shows one payment's details and the consignments paid by it, fetched from the merchant API by
 * the payment id given to newInstance. onCreate reads that id and the app's session manager.
 * onResume sets the bar title and calls fetchSingle on every resume, so the screen reloads
 * whenever it comes back into view. fetchSingle sends an authenticated GET on the shared Volley
 * queue; on success it builds a Payment from the "payment" object and hands it to updateView,
 * which fills the header text views and swaps in an adapter holding the consignments.
 */
package bd.com.tiktok.merchant.fragments.invoices;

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
import bd.com.tiktok.merchant.models.Payment;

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

public class InvoiceSingleViewFragment extends Fragment {
    public static final String TAG = InvoiceSingleViewFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the payment id and onCreate reads it back.
     */
    private static final String ARG_PAYMENT_ID = "PaymentSingleFragment.payment_id";
    private final String title = "Invoice Details";
    private RecyclerView vListView;
    private OrderAdapter mAdapter;
    private SessionManager mSessionManager;
    private TextView tvEmptyView;
    /**
     * Payment id taken from the arguments; it becomes the last path segment of the fetch URL.
     */
    private String mID;

    public InvoiceSingleViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pmt_id id of the payment to show
     * @return A new instance of fragment InvoiceSingleViewFragment.
     */
    public static InvoiceSingleViewFragment newInstance(String pmt_id) {
        InvoiceSingleViewFragment fragment = new InvoiceSingleViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAYMENT_ID, pmt_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id and title are left unset here, though onResume still sets the
        // title.
        if (getArguments() != null) {
            mID = getArguments().getString(ARG_PAYMENT_ID);
            getActionBar().setTitle(title);
        }
        // Kept so getHeaders can read the access token when the request is sent.
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setTitle(title);
        fetchSingle();

    }

    /**
     * Assumes the host activity is an AppCompatActivity; any other host fails the cast.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and Bind
        View view = inflater.inflate(R.layout.fragment_invoices_single_view, container, false);
        tvEmptyView = view.findViewById(R.id.payment_consignment_text);
        vListView = view.findViewById(R.id.payment_consignments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);
        // Starts empty so the list has an adapter before data arrives; updateView replaces it once
        // consignments are known.
        mAdapter = new OrderAdapter(getContext(), new ArrayList<>());
        vListView.setAdapter(mAdapter);

        return view;
    }

    private void fetchSingle(){
        // For example, an id of 42 requests the api_base string followed by
        // /merchants/payments/42.
        String endpoint = "/merchants/payments/"+ mID;
        String request_uri = getString(R.string.api_base) + endpoint;
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET, request_uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                // A body without a "payment" object throws JSONException, which is only logged, so
                // the screen keeps its empty state.
                try {
                    JSONObject feedData = response.getJSONObject("payment");
                    Log.e(TAG, feedData.toString());
                    Payment payment = new Payment.Builder().fromFetchJSON(feedData).build();
                    updateView(payment);
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener(){

            // Network and HTTP errors say so above the consignments.
            @Override
            public void onErrorResponse(VolleyError error) {
                tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built inside getHeaders, so the token is read from the session manager whenever
                // Volley asks for headers rather than when the request object is created.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+ mSessionManager.getAccessToken());
                return headers;
            }

        };
        queue.add(authObjRequest);
    }

    private void updateView(Payment pmt){
        View v = getView();
        // The view is gone when the user left before the answer came.
        if (v == null) return;

        // The details block is always tinted with the colour TikTok returns for the "delivered"
        // status, whatever this payment's own state.
        int bgColor = TikTok.getStatusColor("delivered", getContext());
        v.findViewById(R.id.invoice_single_details_wrap).setBackgroundColor(bgColor);
        ((TextView) v.findViewById(R.id.payment_title)).setText("Payment: " + pmt.getAmount());
        ((TextView) v.findViewById(R.id.invoice_date)).setText(pmt.getDate());
        ((TextView) v.findViewById(R.id.payment_method)).setText(pmt.getMethod());
        ((TextView) v.findViewById(R.id.payment_transaction_id)).setText(pmt.getInstrumentDetails());

        // A non-empty list gets a fresh OrderAdapter in place of the empty one; an empty list
        // keeps the empty adapter and only changes the label.
        if(pmt.getConsignments().size() > 0){
            mAdapter = new OrderAdapter(getContext(), pmt.getConsignments());
            vListView.setAdapter(mAdapter);
            tvEmptyView.setText("Consignments under this payment");
        } else {
            tvEmptyView.setText("No consignments related to this payment.");
        }
    }


}
