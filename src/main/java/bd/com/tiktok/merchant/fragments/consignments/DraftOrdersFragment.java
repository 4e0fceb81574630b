/*
 * Lists the merchant's draft consignments, with a checkbox on each row, and passes the ticked ones
 * on to a pickup request. Each time the fragment resumes, it fetches the list over Volley with the
 * session's bearer token, parses it into Order objects and puts them in a new adapter. The ticks
 * are stored on the Order objects, so they survive row recycling, but a refetch builds new
 * objects. The Continue button posts the current selection on the default EventBus and then calls
 * createRequest on the parent fragment.
 */
package bd.com.tiktok.merchant.fragments.consignments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.events.CreatePickupRequest;
import bd.com.tiktok.merchant.fragments.deliveries.GeneralFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftOrdersFragment extends Fragment {
    private static final String ARG_REQUEST_TYPE = "request_type";
    public static final String TAG = DraftOrdersFragment.class.getSimpleName();

    private int mType;
    private RecyclerView vListView;
    private DraftOrderAdapter mAdapter;
    private TextView tvEmptyView;

    /**
     * Supplies the access token for the Authorization header. It is set in onCreate, so fetchList
     * depends on onCreate having run first.
     */
    private SessionManager mSessionManager;

    public DraftOrdersFragment() {
        // Required empty public constructor
    }
    public static DraftOrdersFragment newInstance() {
        DraftOrdersFragment fragment = new DraftOrdersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached to an activity whose application is a
        // TiktokMerchantApplication, or the cast fails.
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consignments_draft_orders, container, false);

        vListView = view.findViewById(R.id.pickup_draft_orders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);

        // An empty adapter gives the list something to show before the first fetch returns.
        // refreshAdapterItems replaces it later.
        mAdapter = new DraftOrderAdapter(getContext(), new ArrayList<Order>());
        tvEmptyView = view.findViewById(R.id.pickup_draft_orders_empty_view);
        vListView.setAdapter(mAdapter);

        Button createRequest = view.findViewById(R.id.pickup_request_start);
        createRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from whichever adapter is current at the time of the
                // click. A plain EventBus post reaches only the subscribers registered at that
                // moment; one that registers later never gets this selection.
                EventBus.getDefault().post(new CreatePickupRequest(mAdapter.getSelectedItems()));
                ((GeneralFragment) getParentFragment()).createRequest();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means the drafts are reloaded each time the user comes back to
        // this screen, for example after a pickup request.
        fetchList();
    }


    /**
     * Loads the draft consignments with the session's bearer token. On a parse failure the current
     * adapter and rows stay as they were; a network error says so.
     */
    private void fetchList() {
        String endpoint = "/merchants/consignments?status=draft";
        // The api_base string resource is joined to the path. The status query limits the result
        // to drafts.
        String request_uri = getString(R.string.api_base) + endpoint;

        // Volley Request
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                request_uri,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {

                            // If "consignments" is missing or is not an array, this throws,
                            // control goes to the catch, and the rows already shown stay.
                            JSONArray feedData = response.getJSONArray("consignments");
                            Log.e(TAG, feedData.toString());
                            ArrayList<Order> items = new ArrayList<>();

                            // One malformed element ends the whole batch: the exception leaves the
                            // loop before refreshAdapterItems, so none of the parsed orders are
                            // shown.
                            for(int i = 0; i < feedData.length(); i++) {
                                JSONObject feedItem = feedData.getJSONObject(i);
                                Order cons = new Order.Builder()
                                        .fromFetchJSON(feedItem)
                                        .build();
                                items.add(cons);
                            }

                            refreshAdapterItems(items);
                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message reuses the empty view. The adapter is not touched, so any
                        // rows from an earlier fetch stay listed alongside it.
                        tvEmptyView.setVisibility(View.VISIBLE);
                        tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request, so the token is the one
                // current at send time, not when the request was built.
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return headers;
            }
        };
        queue.add(authObjRequest);
    }

    /**
     * Every result replaces the adapter, so rows from an earlier fetch go. An empty result also
     * shows the empty message.
     */
    private void refreshAdapterItems(ArrayList<Order> items) {
        // Replacing the adapter, instead of notifying the old one, also drops the ticks held by
        // the previous Order objects.
        mAdapter = new DraftOrderAdapter(getContext(), items);
        vListView.setAdapter(mAdapter);
        if(items.size() > 0) {
            tvEmptyView.setVisibility(View.GONE);
        }
        else {
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setText("No daft consignments found. To create a pickup request, swipe right or tap 'Continue'.");
        }
    }


    /**
     * Adapter for the draft list. mOrders is the list it displays and scans for ticked orders, and
     * mAllOrders holds the list passed in. add and addAll change both lists but call no notify
     * method, so the RecyclerView does not learn of the change on its own.
     */
    public class DraftOrderAdapter extends RecyclerView.Adapter<DraftOrderAdapter.ViewHolder> {

        private final Context mContext;
        private ArrayList<Order> mAllOrders;
        private ArrayList<Order> mOrders;

        public DraftOrderAdapter(Context context, ArrayList<Order> orders) {
            mContext = context;
            // Stores the caller's list itself, so add and addAll also change that list. mOrders is
            // a separate copy with the same order.
            mAllOrders = orders;
            mOrders = new ArrayList<>();
            mOrders.addAll(mAllOrders);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_order_checkbox, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Declared final so the checkbox listener below can capture it and write the tick back
            // to this same order.
            final Order order = mOrders.get(position);
            viewHolder.customerName.setText(order.getCustomerName());
            viewHolder.customerPhone.setText(TextUtils.join(", ", order.getCustomerPhones()));
            // Concatenating with "" turns the amount into a String. Passing a bare int to setText
            // would be treated as a resource id.
            viewHolder.amountCollectible.setText(""+ order.getPackageAmount());
            // A recycled row still carries the listener of the order it showed before. Clearing it
            // first stops setChecked from writing this row's state onto that other order.
            viewHolder.itemChecked.setOnCheckedChangeListener(null);
            viewHolder.itemChecked.setChecked(order._isSelected());
            viewHolder.itemChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //set your object's last status
                    order._setSelected(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOrders.size();
        }

        public void add(Order item) {
            // Inserting at index 0 in both lists keeps them aligned, so a position means the same
            // order in each.
            mAllOrders.add(0, item);
            mOrders.add(0, item);
        }

        public void addAll(ArrayList<Order> items) {
            mAllOrders.addAll(items);
            mOrders.addAll(items);
        }

        /**
         * Walks mOrders in display order and collects the orders whose flag is set. For example,
         * if rows 1 and 3 of three are ticked, it returns those two orders in that order. If
         * nothing is ticked, the result is an empty list, never null.
         */
        public ArrayList<Order> getSelectedItems() {
            ArrayList<Order> items = new ArrayList<>();
            for(int i =0; i < mOrders.size(); i++){
                Order o = mOrders.get(i);
                if(o._isSelected())
                    items.add(o);
            }
            return items;
        }

        /**
         * Looks up the row's views once per inflated row, so binding only sets their values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox itemChecked;
            public TextView customerName;
            public TextView customerPhone;
            public TextView amountCollectible;
            public ViewHolder(View itemView) {
                super(itemView);
                itemChecked = itemView.findViewById(R.id.item_checked);
                customerName = itemView.findViewById(R.id.customer_name);
                customerPhone = itemView.findViewById(R.id.customer_phone);
                amountCollectible = itemView.findViewById(R.id.amount_collectible);
            }
        }

    }
}
