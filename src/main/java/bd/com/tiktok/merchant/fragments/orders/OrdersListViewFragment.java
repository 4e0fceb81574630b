/*
 * Shows a paged list of consignments filtered by one status, fetched as JSON with a bearer token
 * from the session. onCreateView builds the list, pull-to-refresh and a scroll listener on the
 * parent NestedScrollView, then loads page one if a token exists. refreshAdapter resets the
 * adapter and page, and fetch sends a GET through the application's Volley queue. Each answer is
 * parsed into Order objects, appended by refreshAdapterItems, and updatePagination stores the next
 * page or -1. The pagination field is shared between the scroll listener and fetch, and the
 * identity of mAdapter lets fetch ignore answers meant for an adapter that a refresh has replaced.
 */
package bd.com.tiktok.merchant.fragments.orders;

import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.adapters.OrderAdapter;
import bd.com.tiktok.merchant.common.EndlessParentScrollListener;
import bd.com.tiktok.merchant.common.SessionManager;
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

public class OrdersListViewFragment extends Fragment {

    public static final String TAG = OrdersListViewFragment.class.getSimpleName();
    private static final String ARG_TITLE = "OrderListFragment.title";
    private static final String ARG_TYPE = "OrderListFragment.type";
    /**
     * Query parameter name carrying the page number; it is only added for pages after the first.
     */
    private static final String QUERY_KEY_PAGNIATION = "page";

    /**
     * Used as the action bar title; onCreate replaces it with the title argument, or with the type
     * when no title was passed.
     */
    private String title = "Order History";
    /**
     * Status sent to the API, lowercased in fetch; it is Completed when arguments exist but hold
     * no type.
     */
    private String mType;
    /**
     * Next page to request, where -1 means there is no further page and load-more does nothing.
     * refreshAdapter sets it to 1, and updatePagination moves it after each answer.
     */
    private int pagination = -1;

    /**
     * A new instance is made on every refresh; fetch captures the current one so that later
     * answers can be matched against it.
     */
    private OrderAdapter mAdapter;
    private TextView tvEmptyView;
    private LinearLayoutManager mLayoutManager;
    private TextView tvForgotPassword, tvRedeemCode, tvSignIn;
    private RecyclerView vListView;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Set in onCreate, which runs before onCreateView reads the access token from it.
     */
    private SessionManager mSessionManager;

    public OrdersListViewFragment()
    {

    }
    /**
     * With no title argument, onCreate falls back to the type as the action bar title.
     */
    public static OrdersListViewFragment newInstance(String type)
    {
        OrdersListViewFragment fragment = new OrdersListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public static OrdersListViewFragment newInstance(String type, String title)
    {
        OrdersListViewFragment fragment = new OrdersListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only newInstance supplies arguments; the defaults cover keys missing from them.
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE, "Completed");
            title = getArguments().getString(ARG_TITLE, mType);
            getActionBar().setTitle(title);
        }
        mSessionManager = ((TiktokMerchantApplication)getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The action bar belongs to the activity, so the title is applied again each time this
        // fragment resumes.
        getActionBar().setTitle(title);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        vListView = view.findViewById(R.id.listview_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);

        mAdapter = new OrderAdapter(getContext(), new ArrayList<Order>());
        tvEmptyView = view.findViewById(R.id.listview_items_text);
        vListView.setAdapter(mAdapter);

        mSwipeLayout = view.findViewById(R.id.listview_swipeRefreshLayout);

        // A pull to refresh throws away the loaded rows and starts again from page one.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAdapter();
            }
        });

        // Force the nested layout not to use nested scroll view.
        ViewCompat.setNestedScrollingEnabled(vListView, false);
        // This second manager replaces the first one and is the one given to the scroll listener,
        // so the listener reads positions from the layout the list actually uses.
        LinearLayoutManager _layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(_layoutManager);

        NestedScrollView scrollView = view.findViewById(R.id.listview_nested_scrollview);
        // The list sits inside a NestedScrollView with its own nested scrolling off, so loading
        // more is driven by the parent's scroll.
        scrollView.setOnScrollChangeListener(new EndlessParentScrollListener(_layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // The listener's own page count is ignored and the field decides; -1 after the
                // last page stops further requests.
                if (pagination > 0) {
                    fetch();
                }
            }
        });

        // Page one is only requested when the session holds a token; otherwise the list stays
        // empty.
        if (mSessionManager.getAccessToken() != null) {
            refreshAdapter();
        }

        return view;
    }

    /**
     * Starts over with a fresh empty adapter, page 1, then a fetch. Swapping the adapter also
     * causes onResponse to ignore any answer still on its way for the old one.
     */
    private void refreshAdapter()
    {
        mAdapter = new OrderAdapter(getContext(), new ArrayList<Order>());

        vListView.setAdapter(mAdapter);
        pagination = 1;
        fetch();
    }

    private void fetch() {

        // Example: type Pending gives the consignments path with status=pending appended to the
        // api_base string.
        String endpoint = "/merchants/consignments?status="+mType.toLowerCase();
        Uri.Builder reqBuilder = Uri.parse(getString(R.string.api_base) + endpoint).buildUpon();

        // Page 1 goes out without a page parameter; page 3 adds page=3 after the status.
        if (pagination > 1) {
            reqBuilder.appendQueryParameter(QUERY_KEY_PAGNIATION, ""+pagination);
        }

        String request_uri = reqBuilder.build().toString();

        Log.i(TAG, "Fetch request URI:" + request_uri);

        // A refresh swaps the adapter, and an answer meant for the one it replaced is dropped.
        final OrderAdapter adapter = mAdapter;
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(
            Request.Method.GET,
            request_uri,
            null,
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, "Fetch response:"+response.toString());
                    if (adapter != mAdapter) return;

                    try {
                        // Each entry of the consignments array becomes one Order. A malformed
                        // entry throws, and the whole page goes to showErrorView while rows from
                        // earlier pages stay.
                        JSONArray feedData = response.getJSONArray("consignments");

                        ArrayList<Order> items = new ArrayList<>();

                        for (int i = 0; i < feedData.length(); i++) {
                            Order cons = new Order.Builder()
                                .fromFetchJSON(feedData.getJSONObject(i))
                                .build();
                            items.add(cons);
                        }
                        refreshAdapterItems(items);

                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }

                        // Pagination is read after the rows are added, so a missing pagination
                        // object still leaves this page's rows on screen but also shows the error
                        // text.
                        updatePagination(response.getJSONObject("pagination"));

                    }
                    catch(JSONException e)
                    {
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                        showErrorView();
                    }


                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures leave the pagination field and the rows already
                    // shown as they are.
                    showErrorView();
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

    private void updatePagination(JSONObject pagination) throws JSONException
    {
        // Example: current_page 2 and last_page 3 give next 3. current_page 3 and last_page 3 give
        // 4, which passes last_page, so pagination becomes -1.
        int current = pagination.getInt("current_page");
        int next = current + 1;
        int last = pagination.getInt("last_page");
        if (next > last) {
            this.pagination = -1;
        }
        else {
            this.pagination = next;
        }
    }

    /**
     * Shared by parse and network failures; it stops the refresh spinner so it does not keep
     * turning.
     */
    private void showErrorView() {
        mSwipeLayout.setRefreshing(false);
        tvEmptyView.setVisibility(View.VISIBLE);
        tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
    }

    private void refreshAdapterItems(ArrayList<Order> items) {

        if (items.size() > 0) {

            // Example: with 10 rows shown and 5 new ones, the insert notice covers positions 10 to
            // 14, so existing rows are not bound again.
            int count = mAdapter.getItemCount();

            for (int i = 0; i < items.size(); i++) {
                // Add them to the mAdapter
                mAdapter.add(items.get(i));
            }
            mAdapter.notifyItemRangeInserted(count, items.size());
            tvEmptyView.setVisibility(View.GONE);
        }
        else
        {
            // An empty answer only shows the message; nothing is removed from the adapter.
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setText("Sorry, there are no consignments to view.");
        }
    }
}
