/*
 * Shows the details and delivery events of one consignment, loaded by its id from a JSON API with
 * a bearer token from the session. newInstance stores the id, onCreate reads it, and onCreateView
 * attaches an empty events adapter. onResume calls fetchSingle every time, which sends a GET
 * through the application's Volley queue. The answer is parsed into an Order and handed to
 * updateView, which fills the cards and swaps in an adapter holding the order's events. The inner
 * adapter binds each event's date, title and description to a row.
 */
package bd.com.tiktok.merchant.fragments.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.common.DateFormat;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.common.TikTok;
import bd.com.tiktok.merchant.models.ConsignmentEvent;
import bd.com.tiktok.merchant.models.Order;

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

public class OrdersSingleViewFragment extends Fragment {

    public static final String TAG = OrdersSingleViewFragment.class.getSimpleName();
    /**
     * Bundle key used by both newInstance and onCreate for the consignment id.
     */
    private static final String ARG_ORDER_ID = "OrderSingleFragment.type";

    /**
     * Consignment id, appended as the last path segment in fetchSingle.
     */
    private String mID;

    /**
     * Starts empty in onCreateView; updateView replaces it when the answer has events.
     */
    private ConsignmentEventsAdapter mAdapter;
    private TextView tvEmptyView;
    private RecyclerView vListView;

    private SessionManager mSessionManager;

    public OrdersSingleViewFragment()
    {

    }
    public static OrdersSingleViewFragment newInstance(String order_id)
    {
        OrdersSingleViewFragment fragment = new OrdersSingleViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, order_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mID = getArguments().getString(ARG_ORDER_ID);
            getActionBar().setTitle("Order Details");
        }
        mSessionManager = ((TiktokMerchantApplication)getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getActionBar().setTitle("Order Details");

        // The request goes out on every resume, so returning to this screen reloads the details.
        // onResume runs after onCreateView, so the views the answer fills already exist.
        fetchSingle();
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_orders_single_view, container, false);

        tvEmptyView = view.findViewById(R.id.consignment_events_text);
        vListView = view.findViewById(R.id.consignment_events);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);

        mAdapter = new ConsignmentEventsAdapter(getContext(), new ArrayList<ConsignmentEvent>());
        vListView.setAdapter(mAdapter);

        return view;
    }

    private void fetchSingle() {

        // Example: id 42 requests the api_base string followed by the consignments path and /42.
        String endpoint = "/merchants/consignments/" + mID;

        String request_uri = getString(R.string.api_base) + endpoint;

        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        // Parse errors are only logged, and the layout keeps whatever it showed before. A network
        // error says so above the events.
        JsonObjectRequest authObjRequest = new JsonObjectRequest(
            Request.Method.GET,
            request_uri,
            null,
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "Fetch response:"+response.toString());

                    try {
                        // The single record sits under consignment and goes through the same Order
                        // builder as the list screen's entries.
                        JSONObject feedData = response.getJSONObject("consignment");

                        Order cons = new Order.Builder()
                            .fromFetchJSON(feedData)
                            .build();

                        updateView(cons);

                    }
                    catch(JSONException e)
                    {
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                    return headers;
                }
            };

        queue.add(authObjRequest);
    }

    /**
     * Fills the cards from one Order. The status is uppercased with underscores turned into
     * spaces, so out_for_delivery reads OUT FOR DELIVERY. Phone numbers are joined with a comma
     * and a space, and the weight gets a kg suffix.
     */
    private void updateView(Order cons)
    {
        View v = getView();
        // The view is gone when the user left before the answer came.
        if (v == null) return;

        // Both cards get the same background color, chosen from the status.
        int cardBgColor = TikTok.getStatusColor(cons.getStatus(), getContext());

        v.findViewById(R.id.consignment_details_card_wrap_customer).setBackgroundColor(cardBgColor);
        v.findViewById(R.id.consignment_details_card_wrap_consignment).setBackgroundColor(cardBgColor);

        ((TextView)v.findViewById(R.id.consignment_package_description)).setText(cons.getPackageDetails());
        ((TextView)v.findViewById(R.id.consignment_package_amount)).setText("" + cons.getPackageAmount());

        ((TextView) v.findViewById(R.id.consignment_customer_name)).setText(cons.getCustomerName());
        ((TextView) v.findViewById(R.id.consignment_customer_phone)).setText(TextUtils.join(", ", cons.getCustomerPhones()));
        ((TextView) v.findViewById(R.id.consignment_customer_address)).setText(cons.getCustomerAddress());

        ((TextView)v.findViewById(R.id.consignment_uid)).setText(cons.getUID());
        ((TextView)v.findViewById(R.id.consignment_status)).setText(cons.getStatus().toUpperCase().replace("_", " "));
        ((TextView)v.findViewById(R.id.consignment_weight)).setText(cons.getWeight() +" kg");
        ((TextView)v.findViewById(R.id.consignment_payment_status)).setText(cons.getPaymentStatus().toUpperCase());

        // A non-empty event list gets a new adapter over the Order's own list rather than filling
        // the placeholder adapter.
        if (cons.getEvents().size() > 0) {
            mAdapter = new ConsignmentEventsAdapter(getContext(), cons.getEvents());
            vListView.setAdapter(mAdapter);
            tvEmptyView.setText("Delivery Events History");
        }
        else
        {
            // With no events, the placeholder adapter from onCreateView stays attached and empty.
            tvEmptyView.setText("No delivery events history available.");
        }
    }

    /**
     * Shows delivery events in list order. mAllEvents keeps the list passed in, while mEvents is a
     * separate copy used for display. Both are updated together.
     */
    public class ConsignmentEventsAdapter extends RecyclerView.Adapter<ConsignmentEventsAdapter.ViewHolder> {

        /**
         * Holds the list passed to the constructor itself, so add and addAll also change that
         * list.
         */
        private ArrayList<ConsignmentEvent> mAllEvents;
        private ArrayList<ConsignmentEvent> mEvents;
        private final Context mContext;

        /**
         * Keeps the caller's list reference and copies its contents into mEvents once. Changes
         * made to the caller's list elsewhere later do not reach mEvents.
         */
        public ConsignmentEventsAdapter(Context context, ArrayList<ConsignmentEvent> events) {

            mContext = context;
            mAllEvents = events;
            mEvents = new ArrayList<>();
            mEvents.addAll(mAllEvents);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView date;
            public TextView  title;
            public TextView  counter;
            public TextView description;

            /**
             * Looks up the row's text views once, so binding only has to set their text.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                date = itemView.findViewById(R.id.event_date);
                title = itemView.findViewById(R.id.event_title);
                description = itemView.findViewById(R.id.event_description);
            }

        }

        @Override
        public ConsignmentEventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // inflate the layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consignment_event, parent, false);
            // The row is inflated against the parent without attaching, since RecyclerView
            // attaches it itself.
            ViewHolder viewHolder = new ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ConsignmentEventsAdapter.ViewHolder viewHolder, final int position) {

            // Rows are bound from mEvents, the display copy, not from mAllEvents.
            final ConsignmentEvent event = mEvents.get(position);

            // The raw timestamp is passed to DateFormat.formatTime for display.
            viewHolder.date.setText(DateFormat.formatTime(event.getTimestamp()));
            viewHolder.title.setText(event.getTitle());
            viewHolder.description.setText(event.getDescription());

        }

        @Override
        public int getItemCount() {
            // Counts the display copy, matching the list onBindViewHolder reads from.
            return mEvents.size();
        }

        /**
         * Puts the item at position 0 of both lists, so it shows first. The adapter sends no
         * change notice itself.
         */
        public void add(ConsignmentEvent item) {
            // Add item to both arrays
            mAllEvents.add(0, item);
            mEvents.add(0, item);

        }

        /**
         * Appends to the end of both lists, unlike add, and also sends no change notice.
         */
        public void addAll(ArrayList<ConsignmentEvent> items) {
            // Add items to both arrays
            mAllEvents.addAll(items);
            mEvents.addAll(items);
        }

        /**
         * Returns the display list itself, so changes made by the caller alter what the adapter
         * binds.
         */
        public ArrayList<ConsignmentEvent> getItems() {
            return mEvents;
        }

    }
}
