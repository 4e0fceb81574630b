/*
 * Lists the merchant's payments page by page from the merchant API, with pull-to-refresh and
 * loading of more pages as the enclosing NestedScrollView nears its end. onCreateView starts the
 * first fetch, then binds the list, the empty-text view and the swipe layout. fetch builds the URL
 * from the pagination field, sends an authenticated GET on the shared Volley queue, and passes the
 * parsed payments to refreshAdapterItems. After each successful page, updatePagination stores the
 * next page number or -1, and that value gates both load-more and the page_id parameter. Refresh
 * swaps in an empty adapter and resets pagination to 1 before fetching again.
 */
package bd.com.tiktok.merchant.fragments.invoices;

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
import bd.com.tiktok.merchant.adapters.PaymentAdapter;
import bd.com.tiktok.merchant.common.EndlessParentScrollListener;
import bd.com.tiktok.merchant.common.SessionManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicesListViewFragment extends Fragment {
    public static final String TAG = InvoicesListViewFragment.class.getSimpleName();
    /**
     * Name of the query parameter that carries the page number.
     */
    private static final String QUERY_KEY_PAGNIATION = "page_id";
    private final String title = "Invoice History";
    private RecyclerView vListView;
    private SwipeRefreshLayout mSwipeLayout;
    private PaymentAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SessionManager mSessionManager;
    private TextView tvEmptyView;
    /**
     * -1 means no further page can be loaded (before the first response, or after the last page);
     * otherwise it holds the next page to request.
     */
    private int pagination = -1;

    public InvoicesListViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment InvoicesListViewFragment.
     */
    public static InvoicesListViewFragment newInstance() {
        InvoicesListViewFragment fragment = new InvoicesListViewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(title);
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set in onCreate and again here, so it is restored when the screen returns
        // from another one.
        getActionBar().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires the host activity to be an AppCompatActivity.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and Bind
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        // The request goes out before the views below are bound. Its callbacks run later on the
        // main thread, after this method has returned and set mSwipeLayout, tvEmptyView and
        // mAdapter. Because pagination is still -1 here, no page_id is sent.
        fetch();
        vListView = view.findViewById(R.id.listview_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);
        mAdapter = new PaymentAdapter(getContext(), new ArrayList<Payment>());
        tvEmptyView = view.findViewById(R.id.listview_items_text);
        vListView.setAdapter(mAdapter);

        mSwipeLayout = view.findViewById(R.id.listview_swipeRefreshLayout);
        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Replacing the adapter drops every loaded row; pagination 1 is below the
                        // page_id threshold, so the first page is fetched again without the
                        // parameter.
                        mAdapter = new PaymentAdapter(getContext(), new ArrayList<Payment>());
                        vListView.setAdapter(mAdapter);
                        pagination = 1;
                        fetch();
                    }
                }
        );

        // The list sits inside a NestedScrollView, which does the scrolling and feeds the
        // load-more listener below.
        ViewCompat.setNestedScrollingEnabled(vListView, false);
        // This second layout manager replaces the one set above, and it is the one the scroll
        // listener is given to track.
        LinearLayoutManager _layoutManager = new LinearLayoutManager(this.getContext());
        vListView.setLayoutManager(_layoutManager);

        NestedScrollView scrollView = view.findViewById(R.id.listview_nested_scrollview);
        scrollView.setOnScrollChangeListener(new EndlessParentScrollListener(_layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page and count passed in are ignored; fetch uses the stored pagination, and
                // -1 (last page reached or no response yet) stops further requests.
                if (pagination > 0) {
                    fetch();
                }
            }
        });

        return view;
    }

    private void fetch() {
        String endpoint = "/merchants/payments";

        Uri.Builder reqBuilder = Uri.parse(getString(R.string.api_base) + endpoint).buildUpon();
        // page_id is only sent when pagination is above 1, e.g. pagination 2 gives page_id=2.
        if (pagination > 1) {
            reqBuilder.appendQueryParameter(QUERY_KEY_PAGNIATION, "" + pagination);
        }
        String request_uri = reqBuilder.build().toString();

        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET, request_uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                try {
                    // Each element of "payments" becomes a Payment. A missing array or a bad
                    // element jumps to the catch, so no rows are added and pagination is not
                    // updated for that response.
                    JSONArray feedData = response.getJSONArray("payments");
                    Log.e(TAG, feedData.toString());
                    ArrayList<Payment> items = new ArrayList<Payment>();
                    for (int i = 0; i < feedData.length(); i++) {
                        Payment payment = new Payment.Builder().fromFetchJSON(feedData.getJSONObject(i)).build();
                        items.add(payment);
                    }
                    // Rows are added before updatePagination runs, so a response lacking a
                    // "pagination" object still shows its rows but keeps the previous page value.
                    refreshAdapterItems(items);
                    // Clears the spinner only when a pull-to-refresh started this request.
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    updatePagination(response.getJSONObject("pagination"));
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request stops the spinner and shows the error text even if rows from
                // earlier pages are on screen. Pagination is left unchanged, so the next scroll to
                // the end requests the same page again.
                mSwipeLayout.setRefreshing(false);
                tvEmptyView.setVisibility(View.VISIBLE);
                tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is read from the session manager each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return headers;
            }

        };
        queue.add(authObjRequest);
    }

    /**
     * Equal current and last page sets -1 and stops load-more; e.g. current 2 and last 5 give 3.
     */
    private void updatePagination(JSONObject pagination) throws JSONException {
        // Both keys must be present in the response's "pagination" object; a missing one throws to
        // the catch in fetch.
        int current = pagination.getInt("current_page");
        int last = pagination.getInt("last_page");
        if (current == last) {
            this.pagination = -1;
        } else {
            this.pagination = current + 1;
        }
    }

    /**
     * An empty page shows the no-history text even when rows from earlier pages are already
     * listed.
     */
    private void refreshAdapterItems(ArrayList<Payment> items) {
        if (items.size() > 0) {
            // add puts each item at the top, so the new rows are announced at position 0.
            for (int i = 0; i < items.size(); i++) {
                mAdapter.add(items.get(i));
            }
            mAdapter.notifyItemRangeInserted(0, items.size());
            tvEmptyView.setVisibility(View.GONE);
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setText("Sorry, you don't have any payment history.");
        }
    }
}
