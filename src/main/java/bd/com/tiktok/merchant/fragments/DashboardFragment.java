/*
 * Shows the merchant's totals and a paged list of recent orders, and opens a filtered order list
 * when a total is tapped. onCreateView binds the views, wires pull-to-refresh and an
 * endless-scroll listener on the enclosing NestedScrollView, and calls refreshAdapter if an access
 * token exists. refreshAdapter installs an empty OrderAdapter, resets paging to page 1 and calls
 * fetch. fetch GETs /merchants/overall with a bearer token, fills the overview texts, appends
 * parsed orders, and lets updatePagination store the next page number or -1. The pagination field
 * is the shared paging state: scrolling loads more only while it is positive, and fetch sends a
 * page parameter only when it is above 1.
 */
package bd.com.tiktok.merchant.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.adapters.OrderAdapter;
import bd.com.tiktok.merchant.common.EndlessParentScrollListener;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.fragments.deliveries.GeneralFragment;
import bd.com.tiktok.merchant.fragments.orders.OrdersListViewFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    /**
     * Query key added by fetch for every page after the first.
     */
    private static final String QUERY_KEY_PAGNIATION = "page";
    public static final String TAG = DashboardFragment.class.getSimpleName();
    private SwipeRefreshLayout mSwipeLayout;
    private SessionManager mSessionManager;
    private RecyclerView vListView;
    private TextView tvTotalSales;
    private TextView tvTotalShippingCost;
    private TextView tvUninvoicedAmount;
    private TextView tvUnsettledAmount;
    private TextView tvDeliveredParcels;
    private TextView tvPendingParcels;
    private TextView tvEmptyView;
    private OrderAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * -1 means there is no further page to load; 1 means the first page, requested without a query
     * parameter; n > 1 is sent as page=n. Starting at -1 keeps scrolling inert until a first
     * response has arrived.
     */
    private int pagination = -1;

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Needed before refreshAdapter below, because the request headers read the token from it.
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
        tvTotalSales = view.findViewById(R.id.overview_total_sales);
        tvTotalShippingCost = view.findViewById(R.id.overview_total_shipping_cost);
        tvDeliveredParcels = view.findViewById(R.id.overview_delivered_parcels);
        tvPendingParcels = view.findViewById(R.id.overview_pending_parcels);
        tvUninvoicedAmount = view.findViewById(R.id.overview_uninvoiced_amount);
        tvUnsettledAmount = view.findViewById(R.id.overview_unsettled_amount);

        vListView = view.findViewById(R.id.activity_feed);
        // set a LinearLayoutManager with default vertical orientation
        mLayoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(mLayoutManager);
        tvEmptyView = view.findViewById(R.id.activity_feed_text);
        mSwipeLayout =
                view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh discards the loaded orders and starts again from page 1.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAdapter();
            }
        });
        // With nested scrolling off, the list scrolls as part of the outer NestedScrollView, whose
        // scroll events drive paging.
        ViewCompat.setNestedScrollingEnabled(vListView, false);

        LinearLayoutManager _layoutManager = new LinearLayoutManager(getContext());
        // The endless-scroll listener must inspect the layout manager actually attached to the
        // list, so this same instance is passed to it.
        vListView.setLayoutManager(_layoutManager);
        NestedScrollView scrollView = view.findViewById(R.id.dashboard_nested_scrollview);
        scrollView.setOnScrollChangeListener(new EndlessParentScrollListener(_layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Loads only while a next page is known. For example, after the page-2 reply of 3
                // pages, pagination is 3 and fetch requests page=3. After page 3 it is -1 and
                // scrolling does nothing.
                if (pagination > 0) {
                    fetch();
                }
            }
        });

        // Each overview tile opens OrdersListViewFragment with a filter key and title. It replaces
        // the content container and goes on the back stack, so Back returns to the dashboard.
        LinearLayout totalSales = view.findViewById(R.id.overview_total_sales_wrap);
        totalSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_total_sales", "Total Sales"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();
            }
        });
        LinearLayout totalShippingCost = view.findViewById(R.id.overview_total_shipping_cost_wrap);
        totalShippingCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_total_shipping_cost", "Total Shipping Cost"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();
            }
        });
        LinearLayout deleverdParcels = view.findViewById(R.id.overview_delivered_parcels_wrap);
        deleverdParcels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_parcels_delivered", "Delivered Parcels"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();

            }
        });
        LinearLayout pendingParcels = view.findViewById(R.id.overview_pending_parcels_wrap);
        pendingParcels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_parcels_pending", "Pending Parcels"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();
            }
        });
        LinearLayout uninvoicedAmount = view.findViewById(R.id.overview_uninvoiced_amount_wrap);
        uninvoicedAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_amount_uninvoiced", "Uninvoiced Amount"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();
            }
        });
        LinearLayout unsettledAmount = view.findViewById(R.id.overview_unsettled_amount_wrap);
        unsettledAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, OrdersListViewFragment.newInstance("app_amount_unsettled", "Unsettled Amount"))
                        .addToBackStack(OrdersListViewFragment.TAG)
                        .commit();
            }
        });

        // The floating button opens GeneralFragment the same way, also reachable again with Back.
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, GeneralFragment.newInstance())
                        .addToBackStack(GeneralFragment.TAG)
                        .commit();
            }
        });

        // Without a token no request is made, and the list has no adapter until a pull-to-refresh.
        if (mSessionManager.getAccessToken() != null) {
            refreshAdapter();
        }
        return view;
    }

    private void refreshAdapter() {
        // A fresh adapter instance on each refresh is what lets fetch recognise, by identity,
        // replies meant for an earlier list.
        mAdapter = new OrderAdapter(getContext(), new ArrayList<Order>());
        vListView.setAdapter(mAdapter);
        // Page 1 makes fetch send the URL without a page parameter.
        pagination = 1;
        fetch();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setTitle("Dashboard");
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void fetch() {
        String endpoint = "/merchants/overall";
        Uri.Builder reqBuilder = Uri.parse(getString(R.string.api_base) + endpoint).buildUpon();
        // For pagination 1 the URL is just the endpoint; for 3 it becomes the endpoint with page=3
        // appended.
        if (pagination > 1) {
            reqBuilder.appendQueryParameter(QUERY_KEY_PAGNIATION, "" + pagination);
        }
        String request_uri = reqBuilder.build().toString();
        Log.i(TAG, "Fetch request URI:" + request_uri);
        // A refresh swaps the adapter, and an answer meant for the one it replaced is dropped.
        final OrderAdapter adapter = mAdapter;
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET,
                request_uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Fetch response:" + response.toString());
                        // Compares by reference: if a refresh installed a new adapter meanwhile,
                        // this reply is ignored entirely, including its overview and pagination.
                        if (adapter != mAdapter) return;
                        try {
                            // The overview block is optional; the totals keep their old text when
                            // it is absent.
                            if (response.has("overview")) {
                                JSONObject overview = response.getJSONObject("overview");
                                updateOverview(overview);
                            }
                            // Unlike the overview, consignments and pagination are required. A
                            // missing key throws into the catch below, which only logs and stops
                            // the spinner.
                            JSONArray jsonConsignments = response.getJSONArray("consignments");
                            ArrayList<Order> items = new ArrayList<Order>();
                            for (int i = 0; i < jsonConsignments.length(); i++) {
                                // Each consignment is turned into an Order through the builder's
                                // fetch-JSON parser and appended in server order.
                                Order order = new Order.Builder().fromFetchJSON(jsonConsignments.getJSONObject(i)).build();
                                items.add(order);
                            }
                            refreshAdapterItems(items);
                            // Stops the pull-to-refresh spinner only after the new items are in
                            // the list.
                            if (mSwipeLayout.isRefreshing()) {
                                mSwipeLayout.setRefreshing(false);
                            }
                            // Read last, so if pagination is missing the items are already shown
                            // but pagination keeps its old value.
                            updatePagination(response.getJSONObject("pagination"));
                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            mSwipeLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // pagination is left as it was, and the header text shows the failure instead of
                // the item count state.
                mSwipeLayout.setRefreshing(false);
                tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return params;
            }
        };
        // GET replies may be stored in Volley's cache under this URL.
        authObjRequest.setShouldCache(true);
        queue.add(authObjRequest);
    }

    /**
     * current_page 2 with last_page 3 gives next 3 ≤ 3, so pagination becomes 3. current_page 3
     * with last_page 3 gives 4 > 3, so it becomes -1. A missing key throws JSONException to the
     * caller.
     */
    private void updatePagination(JSONObject pagination) throws JSONException {
        int current = pagination.getInt("current_page");
        int next = current + 1;
        int last = pagination.getInt("last_page");
        if (next > last) {
            this.pagination = -1;
        } else {
            this.pagination = next;
        }
    }


    /**
     * Builds its URL by concatenation with a page_id parameter and updates pagination before
     * parsing items. Unlike fetch, it does not compare adapters or touch the spinner.
     */
    private void fetchMore() {
        String endpoint = "/merchants/overall?page_id=" + pagination;
        Log.e(TAG, endpoint);
        String request_uri = getString(R.string.api_base) + endpoint;
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET,
                request_uri, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            // Pagination advances here even if the consignments array below turns
                            // out to be missing.
                            updatePagination(response.getJSONObject("pagination"));
                            JSONArray jsonConsignments = response.getJSONArray("consignments");
                            ArrayList<Order> items = new ArrayList<Order>();
                            for (int i = 0; i < jsonConsignments.length(); i++) {
                                Order order = new Order.Builder().fromFetchJSON(jsonConsignments.getJSONObject(i)).build();
                                items.add(order);
                            }
                            refreshAdapterItems(items);
                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return params;
            }
        };

        queue.add(authObjRequest);
    }

    /**
     * Every key must be present: a missing one throws JSONException out of this method, after the
     * earlier text views were already set. Values are shown exactly as the server formats them.
     */
    private void updateOverview(JSONObject overview) throws JSONException {
        try {
            tvTotalSales.setText(overview.getString("total_sales"));
            tvTotalShippingCost.setText(overview.getString("total_shipping_cost"));
            tvUninvoicedAmount.setText(overview.getString("amount_uninvoiced"));
            tvUnsettledAmount.setText(overview.getString("amount_unsettled"));
            tvDeliveredParcels.setText(overview.getString("parcels_delivered"));
            tvPendingParcels.setText(overview.getString("parcels_pending"));
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Appends to the current adapter rather than replacing its contents; refreshAdapter is what
     * clears the list.
     */
    private void refreshAdapterItems(ArrayList<Order> items) {
        if (items.size() > 0) {
            // Taken before adding, so the insert notification covers exactly the new positions.
            // With 10 existing and 5 new items, positions 10 to 14 are announced.
            int count = mAdapter.getItemCount();
            for (int i = 0; i < items.size(); i++) {
                mAdapter.add(items.get(i));
            }
            mAdapter.notifyItemRangeInserted(count, items.size());
            tvEmptyView.setText("Recent Activity");
        } else {
            // An empty batch changes only the header text; items already listed stay.
            tvEmptyView.setText("No recent activities found.");
        }
    }

}
